/*
 * Builds a sticker layer as a RelativeLayout that holds an image and a round delete button in its
 * top-left corner. A TouchListenerBuilder lets the user move, rotate and scale the layer, with 0.1
 * as the minimum scale. setComponentInfo sizes and places the layer. A touch down tells the
 * listener and then shows the border and the delete button; a touch up only tells the listener.
 * Hiding the border again is left to callers through setBorderVisibility.
 */
package component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarix.cutpasteframes.TouchListenerBuilder;

import util.DensityUtils;

/**
 * A sticker layer on the canvas that can be moved, scaled and rotated by touch. A touched sticker
 * shows its border and a delete button.
 */
public class ComponentView extends RelativeLayout implements TouchListenerBuilder.TouchListener {

    /** Told about touches on the sticker and its delete button. */
    public interface ComponentListener {
        void onTouchDown(View v);

        void onTouchUp(View v);

        void onDelete();
    }

    private final ImageView imageView;
    private final TextView deleteButton;
    private final GradientDrawable border = new GradientDrawable();
    private ComponentListener listener;

    public ComponentView(Context context) {
        super(context);
        // The image is inset by this margin on every side. The delete button is twice the margin
        // square, so it covers the margin and the image's corner in equal halves (0 to 24 dp over
        // an image starting at 12 dp).
        int margin = DensityUtils.dpToPx(context, 12);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageParams.setMargins(margin, margin, margin, margin);
        addView(imageView, imageParams);
        // Built once here and swapped in as the image's background by setBorderVisibility.
        border.setStroke(DensityUtils.dpToPx(context, 1), Color.WHITE);

        deleteButton = cornerButton(context, "X", Color.RED);
        deleteButton.setOnClickListener(v -> {
            ((ViewGroup) getParent()).removeView(this);
            if (listener != null) {
                listener.onDelete();
            }
        });
        addView(deleteButton, new LayoutParams(2 * margin, 2 * margin));
        // This view is the listener, so touches come back through onTouchCallback and
        // onTouchUpCallback.
        setOnTouchListener(new TouchListenerBuilder().enableRotation(true).setMinScale(0.1f).setListener(this));
    }

    /** A small round button with a word on it, for the corners of a selected layer. */
    public static TextView cornerButton(Context context, String word, int color) {
        TextView button = new TextView(context);
        button.setText(word);
        button.setTextColor(Color.WHITE);
        button.setTextSize(9);
        button.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        button.setBackground(circle);
        return button;
    }

    /** Places the sticker at posX/posY with the info's size and rotation, showing its drawable. */
    public void setComponentInfo(ComponentInfo info) {
        // These are RelativeLayout params, so the parent is expected to be a RelativeLayout. A new
        // instance replaces any earlier size and placement.
        LayoutParams params = new LayoutParams(info.getWidth(), info.getHeight());
        params.leftMargin = (int) info.getPosX();
        params.topMargin = (int) info.getPosY();
        setLayoutParams(params);
        setRotation(info.getRotation());
        imageView.setImageResource(info.getResId());
    }

    public void setComponentListener(ComponentListener listener) {
        this.listener = listener;
    }

    public void setBorderVisibility(boolean visible) {
        imageView.setBackground(visible ? border : null);
        deleteButton.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onTouchCallback(View view) {
        if (listener != null) {
            listener.onTouchDown(this);
        }
        // The listener hears of the touch before this layer shows its own border and delete
        // button.
        setBorderVisibility(true);
    }

    @Override
    public void onTouchUpCallback(View view) {
        if (listener != null) {
            listener.onTouchUp(this);
        }
    }
}
