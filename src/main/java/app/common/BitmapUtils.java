package app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Size;

import java.io.InputStream;

import util.BitmapLoader;

/**
 * Static bitmap and Uri helpers of the editing screens.
 */
public class BitmapUtils {

    /** True when the Uri holds an image that can be decoded. */
    public static boolean isValidImage(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return false;
        }
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /** True when the Uri can be opened and its type is a video type. */
    public static boolean isValidVideo(Context context, Uri uri) {
        String type = BitmapLoader.getMimeType(context, uri, new ErrorReporter());
        if (type == null || !type.startsWith("video/")) {
            return false;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static Size getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    public static Bitmap loadResource(Context context, int resId) {
        throw new UnsupportedOperationException("loadResource");
    }

    public static Bitmap loadScaledResource(Context context, int resId, int width, int height) {
        throw new UnsupportedOperationException("loadScaledResource");
    }

    public static Bitmap loadBitmap(Context context, int resId, int width, int height) {
        throw new UnsupportedOperationException("loadBitmap");
    }

    public static Bitmap maskBitmap(Bitmap source, Bitmap mask) {
        throw new UnsupportedOperationException("maskBitmap");
    }

    public static Bitmap createBackground(Context context, int index, int width, int height) {
        throw new UnsupportedOperationException("createBackground");
    }

    public static Bitmap createTiledBitmap(Context context, int resId, int width, int height) {
        throw new UnsupportedOperationException("createTiledBitmap");
    }

    public static Bitmap mergeBitmaps(Bitmap base, Bitmap top) {
        throw new UnsupportedOperationException("mergeBitmaps");
    }
}
