/*
 * Image view that keeps its own copy of a source bitmap and shows that bitmap with contrast,
 * brightness and saturation applied through GPUImage. setOrgBit must be called before applyFilters
 * or setFlip, since both read orgBit. applyFilters shows a modal progress dialog and filters on a
 * background thread, storing the result in tempBit. When the dialog is dismissed, the filtered
 * bitmap is displayed. The three values set by the setters are read only when filtering starts, so
 * a change takes effect on the next applyFilters call.
 */
package com.dalsarix.cutpasteframes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Window;
import android.widget.TextView;

import com.coolapps.cyberagent.android.gpuimage.GPUImage;
import com.coolapps.cyberagent.android.gpuimage.GPUImageFilter;
import com.coolapps.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class FilterImageview extends AppCompatImageView {
    Typeface ttf;
    /**
     * Defaults are 50 for contrast, 25 for brightness and 50 for saturation.
     */
    private int coSeekVal = 50;
    private int brSeekVal = 25;
    private int saSeekVal = 50;
    private Bitmap orgBit;
    private int width, height;
    private Bitmap tempBit = null;
    private Context ctx;
    private GPUImage gpuImage;

    public FilterImageview(Context ctx) {
        super(ctx);
        this.ctx = ctx;
        gpuImage = new GPUImage(this.ctx);
        // Only this constructor loads the typeface; with the other two, ttf stays null when the
        // progress text is styled.
        ttf = Typeface.createFromAsset(ctx.getAssets(), "Roboto_Medium.ttf");
    }

    public FilterImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
        gpuImage = new GPUImage(this.ctx);
    }

    public FilterImageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.ctx = context;
        gpuImage = new GPUImage(this.ctx);
    }

    public void applyFilters() {

        final Dialog ringProgressDialog = new Dialog(getContext());
        ringProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ringProgressDialog.setContentView(R.layout.prograss_bar_dialog);
        TextView progressText = (TextView) ringProgressDialog.findViewById(R.id.progress_text);
        progressText.setText(getResources().getString(R.string.processing_image));
        progressText.setTypeface(ttf);
        // The dialog cannot be cancelled, so it closes only when the worker thread calls dismiss.
        ringProgressDialog.setCancelable(false);
        ringProgressDialog.show();

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    GPUImageFilter mFilterAdjuster = GPUImageFilterTools.createFilterForType(ctx, GPUImageFilterTools.FilterType.CONTRAST);
                    GPUImageFilter mFilterAdjuster2 = GPUImageFilterTools.createFilterForType(ctx, GPUImageFilterTools.FilterType.BRIGHTNESS);
                    GPUImageFilter mFilterAdjuster3 = GPUImageFilterTools.createFilterForType(ctx, GPUImageFilterTools.FilterType.SATURATION);

                    new GPUImageFilterTools.FilterAdjuster(mFilterAdjuster).adjust(coSeekVal);
                    // Brightness is offset by 25, so the default slider value of 25 is applied as
                    // 50; the other two values are passed unchanged.
                    new GPUImageFilterTools.FilterAdjuster(mFilterAdjuster2).adjust(brSeekVal + 25);
                    new GPUImageFilterTools.FilterAdjuster(mFilterAdjuster3).adjust(saSeekVal);

                    GPUImageFilterGroup mFilterGroup2 = new GPUImageFilterGroup();
                    mFilterGroup2.addFilter(mFilterAdjuster);
                    mFilterGroup2.addFilter(mFilterAdjuster2);
                    mFilterGroup2.addFilter(mFilterAdjuster3);

                    gpuImage.setFilter(mFilterGroup2);
                    gpuImage.requestRender();

                    // Shrink the source by 10% on each out-of-memory failure until filtering succeeds
                    while (true) {
                        try {
                            tempBit = gpuImage.getBitmapWithFilterApplied(orgBit);
                            break;
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            CrashlyticsTracker.report(e, "Exception");
                            // The scaled copy replaces orgBit for good, so later runs start from
                            // the smaller size. For example, 1000x800 becomes 900x720 and then
                            // 810x648.
                            orgBit = Bitmap.createScaledBitmap(orgBit, (int) (orgBit.getWidth() * 0.9), (int) (orgBit.getHeight() * 0.9), true);
                        }
                    }

                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                    CrashlyticsTracker.report(e, "Exception");
                }
                // Dismissal happens whether filtering succeeded or failed, which fires the dismiss
                // listener below.
                ringProgressDialog.dismiss();
            }
        });
        thread.start();

        // tempBit is not cleared between runs, so if a run fails, the bitmap from an earlier
        // successful run is shown again.
        ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (tempBit != null)
                    setImageBitmap(tempBit);
            }
        });

    }

    public Bitmap getOrgBit() {
        return orgBit;
    }

    public void setOrgBit(Bitmap orgBit) {
        // Keeps a mutable copy, so flips and downscaling replace this view's own bitmap rather
        // than the caller's.
        this.orgBit = orgBit.copy(orgBit.getConfig(),true);
        setImageBitmap(this.orgBit);
    }

    public int getCoSeekVal() {
        return coSeekVal;
    }

    public void setCoSeekVal(int coSeekVal) {
        this.coSeekVal = coSeekVal;
    }

    public int getBrSeekVal() {
        return brSeekVal;
    }

    public void setBrSeekVal(int brSeekVal) {
        this.brSeekVal = brSeekVal;
    }

    public int getSaSeekVal() {
        return saSeekVal;
    }

    public void setSaSeekVal(int saSeekVal) {
        this.saSeekVal = saSeekVal;
    }

    /**
     * Scaling x by -1 mirrors the bitmap horizontally. The mirrored image replaces orgBit and is
     * then filtered again with the current values.
     */
    public void setFlip() {
        Matrix m = new Matrix();
        m.postScale(-1, 1);
        orgBit = Bitmap.createBitmap(orgBit, 0, 0, orgBit.getWidth(), orgBit.getHeight(), m, true);
        setImageBitmap(orgBit);
        applyFilters();
    }

}
