package app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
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

    /** The drawable resource decoded at its own pixel size, as ARGB_8888. */
    public static Bitmap loadResource(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /** The drawable resource scaled, keeping its aspect ratio, to fit inside width x height. */
    public static Bitmap loadScaledResource(Context context, int resId, int width, int height) {
        Bitmap bitmap = loadResource(context, resId);
        return bitmap == null ? null : BitmapLoader.scaleBitmap(bitmap, width, height, new ErrorReporter());
    }

    /** The drawable resource decoded and scaled to exactly width x height. */
    public static Bitmap loadBitmap(Context context, int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The source's pixels where the mask has alpha, transparent elsewhere; the mask is fitted to the source's size. */
    public static Bitmap maskBitmap(Bitmap source, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, null, new Rect(0, 0, source.getWidth(), source.getHeight()), paint);
        return result;
    }

    /** The drawable's bitmap repeated over width x height. */
    public static Bitmap createTiledBitmap(Context context, int resId, int width, int height) {
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(result).drawRect(0, 0, width, height, paint);
        return result;
    }

    /** A new bitmap of the base's size with the top drawn over it, stretched to that size. */
    public static Bitmap overlay(Bitmap base, Bitmap top) {
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(top, null, new Rect(0, 0, base.getWidth(), base.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
