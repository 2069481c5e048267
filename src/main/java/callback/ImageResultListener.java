package callback;

import android.net.Uri;

/**
 * Receives the Uri of an image that was picked or captured.
 */
public interface ImageResultListener {
    void onImagePicked(Uri uri);
}
