package imagefilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Applies an adjustment chain to bitmaps through a ColorMatrix filter.
 */
public class ImageHelper {
    private AdjustmentChain chain;
    private Paint paint;

    public ImageHelper(Context context) {
    }

    public void setAdjustmentChain(AdjustmentChain chain) {
        this.chain = chain;
    }

    /** Builds the filter from the chain's current values; call again after they change. */
    public void initialize() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(chain.toColorMatrix()));
    }

    /** A new bitmap of the same size with the chain applied; the source is left as it is. */
    public Bitmap processBitmap(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
