/*
 * Turns touches on a scaled-down view into edits of a full-size bitmap. Each touch point is mapped
 * into bitmap pixels, brush and erase strokes are drawn live into edited, and every finished
 * gesture is stored as an Action in undoList. The read-only source copy is the base for the rest:
 * undo replays the remaining actions onto a fresh copy of it, the brush paints its pixels back,
 * and auto compares against its colours. Auto taps and threshold changes run on a worker thread
 * behind a progress dialog, and edited is swapped on the main thread. setImageBitmap must come
 * first; until then the view draws nothing and takes no touches.
 */
package com.dalsarix.cutpasteframes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.ShaderView;

/**
 * The editing view over the padded image: erase, brush, auto (threshold) and shape tools, with
 * undo and redo. It keeps its own copy of the image and every finished edit, so undo rebuilds the
 * picture from the copy. Modes: 0 none, 1 brush (paints back the image; inverted it erases),
 * 2 erase, 3 auto (a tap clears every pixel within the threshold of the tapped colour), 4 shape (a
 * drawn closed path keeps its inside; inverted, its outside).
 */
public class EraserView extends ImageView {

    /** Told after each completed action and when the hint should show or hide. */
    public interface ActionListener {
        /**
         * Gets the mode of each committed action, or 5 (MODE_MANUAL) when the view is touched
         * while switched off.
         */
        void onModeChanged(int mode);

        /**
         * 1 to show the hint, 0 to hide it.
         */
        void onHintVisibilityChanged(int visible);
    }

    /** Told how many steps can be undone and redone. */
    public interface UndoRedoListener {
        /**
         * isEnabled is simply undoCount > 0; the same holds for redo.
         */
        void onUndoChanged(boolean isEnabled, int undoCount);

        void onRedoChanged(boolean isEnabled, int redoCount);
    }

    /** Reported when the view is touched while the manual (pan/zoom) tool has it switched off. */
    private static final int MODE_MANUAL = 5;

    /** One finished edit, in bitmap pixels. */
    private static class Action {
        final int mode;
        final boolean inverted;
        final float radius;
        /**
         * Not final, because applyThreshold rewrites it on the last auto action so undo and redo
         * keep the new value.
         */
        int threshold;
        /**
         * Flat x,y pairs: one pair for auto, at least three pairs for a shape.
         */
        final float[] points;

        Action(int mode, boolean inverted, float radius, int threshold, float[] points) {
            this.mode = mode;
            this.inverted = inverted;
            this.radius = radius;
            this.threshold = threshold;
            this.points = points;
        }
    }

    /**
     * Created on the first background run and reused after that.
     */
    public Dialog progressDialog;

    /**
     * An immutable copy that never changes after setImageBitmap; it is what undo rebuilds from.
     */
    private Bitmap source;
    /**
     * The mutable bitmap that is shown and drawn into; it is only replaced on the main thread.
     */
    private Bitmap edited;
    private final List<Action> undoList = new ArrayList<>();
    private final List<Action> redoList = new ArrayList<>();
    /**
     * Worker threads post their results here, so edited and the undo list are only changed on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private int mode;
    private boolean interactive;
    /**
     * Stays true once interactive has been set true, so MODE_MANUAL is only reported after a tool
     * was chosen.
     */
    private boolean toolChosen;
    private boolean inverted;
    private int radius = 20;
    /**
     * In screen pixels; the point edited is this far above the finger, so the finger does not
     * cover it.
     */
    private int offset;
    private int threshold = 30;
    private float zoom = 1f;
    private boolean overlayVisible;
    private ShaderView shaderView;
    private ActionListener actionListener;
    private UndoRedoListener undoRedoListener;

    private boolean touching;
    /**
     * Reused for every gesture and doubled when full; strokeLength counts floats, not points.
     */
    private float[] stroke = new float[64];
    private int strokeLength;
    /**
     * Fixed at touch down in bitmap pixels, so changing the radius mid-stroke does not change the
     * stroke already drawn.
     */
    private float strokeRadius;
    /**
     * The finger position in view pixels, kept to draw the line from the finger to the offset
     * cursor.
     */
    private float fingerX;
    private float fingerY;

    private final Rect viewRect = new Rect();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint overlayPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EraserView(Context context) {
        super(context);
        // SRC_ATOP tints only the source's opaque pixels red; drawn under edited, the tint shows
        // where edited has been cleared.
        overlayPaint.setColorFilter(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP));
        overlayPaint.setAlpha(110);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        cursorPaint.setColor(Color.RED);
    }

    /** Keeps a copy of the bitmap; the caller may recycle its own. Earlier edits are dropped. */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The source is kept immutable and edited is made mutable. requestLayout is needed because
        // onMeasure sizes the view from the bitmap.
        source = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        edited = source.copy(Bitmap.Config.ARGB_8888, true);
        undoList.clear();
        redoList.clear();
        requestLayout();
        invalidate();
    }

    public void setMODE(int mode) {
        this.mode = mode;
        // The hint shows for the four tools and hides for mode 0 or any other value.
        showHint(mode >= 1 && mode <= 4);
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        // Sets toolChosen once and never clears it.
        toolChosen |= interactive;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /** Runs the last action again with the current threshold, when it was an auto tap. */
    public void applyThreshold() {
        // Only an auto tap at the end of the list can be retuned; any other last action leaves the
        // call with no effect.
        if (undoList.isEmpty() || undoList.get(undoList.size() - 1).mode != 3) {
            return;
        }
        undoList.get(undoList.size() - 1).threshold = threshold;
        // A snapshot is used because the worker reads it while the main thread may change
        // undoList. The picture is rebuilt from the source rather than from edited: going from
        // threshold 30 to 10, pixels cleared at 30 but not at 10 must come back.
        final List<Action> actions = new ArrayList<>(undoList);
        runWithProgress(new Runnable() {
            @Override
            public void run() {
                final Bitmap rendered = render(actions);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Replaced on the main thread, after the worker is done.
                        edited = rendered;
                        finishProgress();
                    }
                });
            }
        });
    }

    /** The container's scale: radius and offset stay the same size on the screen. */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /** Shows what has been erased as a red tint under the image. */
    public void setOverlayVisible(boolean visible) {
        overlayVisible = visible;
        invalidate();
    }

    public void setShaderView(ShaderView shaderView) {
        this.shaderView = shaderView;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    public void undo() {
        if (undoList.isEmpty()) {
            return;
        }
        // Undo rebuilds the whole picture on the main thread, so its cost grows with the number of
        // actions, and each auto action redoes its full pixel scan.
        redoList.add(undoList.remove(undoList.size() - 1));
        edited = render(undoList);
        reportUndoRedo();
        invalidate();
    }

    public void redo() {
        if (redoList.isEmpty()) {
            return;
        }
        Action action = redoList.remove(redoList.size() - 1);
        undoList.add(action);
        // edited already equals the render of the actions before this one, so applying just this
        // one is enough.
        apply(edited, action);
        reportUndoRedo();
        invalidate();
    }

    /** The edited image at the view's size; erased pixels are transparent. */
    public Bitmap getFinalBitmap() {
        if (edited == null) {
            return null;
        }
        // Before layout, the bitmap's own size is used. A 1000x800 bitmap shown at 500x400 comes
        // back scaled to 500x400.
        int width = getWidth() > 0 ? getWidth() : edited.getWidth();
        int height = getHeight() > 0 ? getHeight() : edited.getHeight();
        if (width == edited.getWidth() && height == edited.getHeight()) {
            return edited.copy(Bitmap.Config.ARGB_8888, false);
        }
        return Bitmap.createScaledBitmap(edited, width, height, true);
    }

    /** The bitmap's size, made smaller with its aspect ratio kept when the parent has less room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (edited == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Starting at 1 means the view never grows past the bitmap. For example, a 2000x1000
        // bitmap with limits of 1080x1500 gives min(1, 0.54, 1.5) = 0.54, so the view is 1080x540;
        // Math.max keeps each side at least 1.
        float scale = 1f;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            scale = Math.min(scale, (float) MeasureSpec.getSize(widthMeasureSpec) / edited.getWidth());
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            scale = Math.min(scale, (float) MeasureSpec.getSize(heightMeasureSpec) / edited.getHeight());
        }
        setMeasuredDimension(Math.max(1, Math.round(edited.getWidth() * scale)),
                Math.max(1, Math.round(edited.getHeight() * scale)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (edited == null) {
            return;
        }
        viewRect.set(0, 0, getWidth(), getHeight());
        // Drawn first, so it shows only where edited is transparent.
        if (overlayVisible) {
            canvas.drawBitmap(source, null, viewRect, overlayPaint);
        }
        canvas.drawBitmap(edited, null, viewRect, bitmapPaint);
        // At least one x,y pair is needed before there is a cursor to draw.
        if (touching && strokeLength >= 2) {
            // Bitmap-to-view factors: the stroke is stored in bitmap pixels but drawn in view
            // pixels.
            float toViewX = (float) getWidth() / edited.getWidth();
            float toViewY = (float) getHeight() / edited.getHeight();
            float x = stroke[strokeLength - 2] * toViewX;
            float y = stroke[strokeLength - 1] * toViewY;
            // A shape in progress shows its open outline; brush and erase show a circle of the
            // stroke's radius.
            if (mode == 4) {
                Path path = new Path();
                path.moveTo(stroke[0] * toViewX, stroke[1] * toViewY);
                for (int i = 2; i < strokeLength; i += 2) {
                    path.lineTo(stroke[i] * toViewX, stroke[i + 1] * toViewY);
                }
                canvas.drawPath(path, cursorPaint);
            } else {
                canvas.drawCircle(x, y, strokeRadius * toViewX, cursorPaint);
            }
            // Joins the finger to the offset point being edited.
            canvas.drawLine(fingerX, fingerY, x, y, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no image, or before layout, the event is not consumed.
        if (edited == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // While switched off, the event is not consumed, so it reaches the parent; only the down
        // of a gesture reports MODE_MANUAL.
        if (!interactive || mode < 1 || mode > 4) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && toolChosen && actionListener != null) {
                actionListener.onModeChanged(MODE_MANUAL);
            }
            return false;
        }
        // Later events of a gesture whose down was not taken here are consumed but ignored.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN && !touching) {
            return true;
        }
        // Finger to bitmap pixels: offset is in screen pixels, so it is divided by zoom first.
        // With fingerY 300, offset 100, zoom 2 and a bitmap twice the view's height, y = (300 -
        // 50) * 2 = 500.
        float toBitmapX = (float) edited.getWidth() / getWidth();
        float toBitmapY = (float) edited.getHeight() / getHeight();
        fingerX = event.getX();
        fingerY = event.getY();
        float x = fingerX * toBitmapX;
        float y = (fingerY - offset / zoom) * toBitmapY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                strokeLength = 0;
                // Screen pixels to view pixels (/zoom) to bitmap pixels (*toBitmapX). Radius 20 at
                // zoom 2 with toBitmapX 3 gives 30.
                strokeRadius = radius / zoom * toBitmapX;
                addPoint(x, y);
                if (mode == 1 || mode == 2) {
                    // A zero-length segment with a round cap marks a dot, so a tap with no
                    // movement still paints or erases.
                    drawSegment(new Canvas(edited), strokePaint(mode, inverted, strokeRadius), x, y, x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Read before addPoint, which appends the new point after it.
                float lastX = stroke[strokeLength - 2];
                float lastY = stroke[strokeLength - 1];
                addPoint(x, y);
                if (mode == 1 || mode == 2) {
                    drawSegment(new Canvas(edited), strokePaint(mode, inverted, strokeRadius), lastX, lastY, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // The up position is not added to the stroke; for auto it is the tapped point, so
                // the finger's release spot is what counts.
                finishStroke(x, y);
                break;
            default:
                // Other actions, such as a second finger, are consumed without effect.
                return true;
        }
        if (shaderView != null) {
            if (touching) {
                shaderView.showLoupe(x, y, strokeRadius, event.getRawX(), event.getRawY());
            } else {
                shaderView.hideLoupe();
            }
        }
        invalidate();
        return true;
    }

    private void addPoint(float x, float y) {
        // Doubles the array, so long strokes cost few copies.
        if (strokeLength + 2 > stroke.length) {
            stroke = Arrays.copyOf(stroke, stroke.length * 2);
        }
        stroke[strokeLength++] = x;
        stroke[strokeLength++] = y;
    }

    /** Turns the finished touch into an action of the current mode. */
    private void finishStroke(float x, float y) {
        if (mode == 1 || mode == 2) {
            // Trimmed to strokeLength because the stroke buffer is reused by the next gesture.
            commit(new Action(mode, inverted, strokeRadius, 0, Arrays.copyOf(stroke, strokeLength)));
        } else if (mode == 3) {
            // The auto action is worked out on a copy, so the picture on screen stays as it was
            // until the worker finishes.
            final Action action = new Action(3, false, 0, threshold, new float[]{x, y});
            final Bitmap work = edited.copy(Bitmap.Config.ARGB_8888, true);
            runWithProgress(new Runnable() {
                @Override
                public void run() {
                    final boolean changed = clearColour(work, action);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A tap outside the image or on a transparent pixel adds no undo step.
                            if (changed) {
                                edited = work;
                                commit(action);
                            }
                            finishProgress();
                        }
                    });
                }
            });
        } else if (mode == 4 && strokeLength >= 6) {
            Action action = new Action(4, inverted, 0, 0, Arrays.copyOf(stroke, strokeLength));
            // The shape only changes pixels when the finger lifts; while dragging, just its
            // outline is drawn.
            apply(edited, action);
            commit(action);
        }
    }

    private void commit(Action action) {
        undoList.add(action);
        // Any new action ends the redo history.
        redoList.clear();
        reportUndoRedo();
        // The hint goes away after the first finished action.
        showHint(false);
        if (actionListener != null) {
            actionListener.onModeChanged(action.mode);
        }
    }

    private void reportUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.onUndoChanged(!undoList.isEmpty(), undoList.size());
            undoRedoListener.onRedoChanged(!redoList.isEmpty(), redoList.size());
        }
    }

    private void showHint(boolean visible) {
        if (actionListener != null) {
            actionListener.onHintVisibilityChanged(visible ? 1 : 0);
        }
    }

    /** The source with the actions applied in order. */
    private Bitmap render(List<Action> actions) {
        // A fresh mutable copy each time, so the source is never written.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        for (Action action : actions) {
            apply(bitmap, action);
        }
        return bitmap;
    }

    /** Applies one action to the bitmap exactly as it was drawn while touching. */
    private void apply(Bitmap bitmap, Action action) {
        Canvas canvas = new Canvas(bitmap);
        float[] p = action.points;
        if (action.mode == 1 || action.mode == 2) {
            Paint paint = strokePaint(action.mode, action.inverted, action.radius);
            // The first dot and the following segments repeat what ACTION_DOWN and ACTION_MOVE
            // drew live, so a replay gives the same pixels.
            drawSegment(canvas, paint, p[0], p[1], p[0], p[1]);
            for (int i = 2; i < p.length; i += 2) {
                drawSegment(canvas, paint, p[i - 2], p[i - 1], p[i], p[i + 1]);
            }
        } else if (action.mode == 3) {
            clearColour(bitmap, action);
        } else if (action.mode == 4) {
            Path path = new Path();
            path.moveTo(p[0], p[1]);
            for (int i = 2; i < p.length; i += 2) {
                path.lineTo(p[i], p[i + 1]);
            }
            path.close();
            // Not inverted, everything outside the path goes; inverted, the inside goes.
            path.setFillType(action.inverted ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(path, paint);
        }
    }

    /** Erasing clears; the brush paints the source's pixels back. Not antialiased, so redrawing gives the same pixels. */
    private Paint strokePaint(int mode, boolean inverted, float radius) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * radius);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Erase always clears, and the inverted brush clears too. The plain brush uses SRC with
        // the source as its shader, so it puts back the original pixels, alpha included.
        if (mode == 2 || inverted) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        return paint;
    }

    private static void drawSegment(Canvas canvas, Paint paint, float x0, float y0, float x1, float y1) {
        Path path = new Path();
        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        canvas.drawPath(path, paint);
    }

    /**
     * Clears every pixel whose source colour (RGB only) lies within the action's threshold
     * of the source colour at its point; false when the point is outside the image or transparent.
     */
    private boolean clearColour(Bitmap bitmap, Action action) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Truncated to whole pixels.
        int px = (int) action.points[0];
        int py = (int) action.points[1];
        if (px < 0 || py < 0 || px >= width || py >= height || Color.alpha(source.getPixel(px, py)) == 0) {
            return false;
        }
        int[] sourcePixels = new int[width * height];
        source.getPixels(sourcePixels, 0, width, 0, 0, width, height);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int tapped = sourcePixels[py * width + px];
        // Squared, so no square root is needed. With threshold 30, limit = 900; tapped
        // (200,100,50) against (220,110,40) gives 400+100+100 = 600, so that pixel is cleared.
        long limit = (long) action.threshold * action.threshold;
        for (int i = 0; i < pixels.length; i++) {
            // Colours are compared in the source, but writes go to the bitmap's own pixels, so
            // earlier edits outside the match are kept and already cleared areas still match.
            int c = sourcePixels[i];
            long dr = Color.red(c) - Color.red(tapped);
            long dg = Color.green(c) - Color.green(tapped);
            long db = Color.blue(c) - Color.blue(tapped);
            if (dr * dr + dg * dg + db * db <= limit) {
                // Fully transparent.
                pixels[i] = 0;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return true;
    }

    /** Shows the progress dialog and runs the work off the main thread; the work ends with finishProgress. */
    private void runWithProgress(Runnable work) {
        // Built once and reused on later runs.
        if (progressDialog == null) {
            progressDialog = new Dialog(getContext());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.progress_dialog);
            progressDialog.setCancelable(false);
            ((TextView) progressDialog.findViewById(R.id.progress)).setText(R.string.erase_auto_progress);
        }
        progressDialog.show();
        // Each run gets a new thread, and the work cannot be cancelled once started.
        new Thread(work).start();
    }

    private void finishProgress() {
        // Skipped when the view has left its window; progressDialog is set because this only
        // follows runWithProgress.
        if (isAttachedToWindow() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Redraws with the new edited even when the dialog was not dismissed.
        invalidate();
    }
}
