package imagefilter;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Applies an adjustment chain to bitmaps.
 */
public class ImageHelper {

    public ImageHelper(Context context) {
    }

    public void setAdjustmentChain(AdjustmentChain chain) {
        throw new UnsupportedOperationException("setAdjustmentChain");
    }

    public void initialize() {
        throw new UnsupportedOperationException("initialize");
    }

    public Bitmap processBitmap(Bitmap bitmap) {
        throw new UnsupportedOperationException("processBitmap");
    }
}
