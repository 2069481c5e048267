package callbacks;

import android.graphics.Bitmap;

/**
 * Receives a bitmap once it has been loaded.
 */
public interface BitmapCallbackHolder {
    void onBitmapReady(Bitmap bitmap);
}
