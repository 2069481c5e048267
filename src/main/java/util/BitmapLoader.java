package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;

import callback.ImageResultListener;
import callbacks.BitmapCallbackHolder;
import reporting.ExceptionSink;

/**
 * Loads images from Uris, scales them, and runs the camera capture.
 */
public class BitmapLoader {

    /** Request code of the camera capture; it differs from the screens' own codes (5, 1923, ...). */
    public static final int CAMERA_REQUEST = 7100;

    /** Where the running capture writes its photo. */
    private static Uri cameraUri;

    /**
     * Starts the camera app, which writes the photo into a file of this app's cache. The result
     * comes back through onCameraResult or handleCameraResult.
     */
    public static void openCamera(Activity activity, ExceptionSink sink) {
        try {
            File file = BitmapSaver.createFile(activity, "camera_" + System.currentTimeMillis() + ".jpg", sink);
            cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, CAMERA_REQUEST);
        } catch (Exception e) {
            sink.logError(e, "Exception");
        }
    }

    /** A finished capture is handed on as the Uri of its file. */
    public static void onCameraResult(Activity activity, int requestCode, int resultCode, Intent data,
                                      ImageResultListener listener, ExceptionSink sink) {
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK && cameraUri != null) {
            listener.onImagePicked(cameraUri);
        }
    }

    /** Back from the app settings that the camera permission dialog opened: capture once granted. */
    public static void onSettingsResult(Activity activity, int requestCode, int resultCode,
                                        ImageResultListener listener, ExceptionSink sink) {
        if (requestCode == PermissionUtils.SETTINGS_REQUEST + PermissionUtils.PermissionType.CAMERA.ordinal()
                && PermissionUtils.hasPermission(activity, PermissionUtils.PermissionType.CAMERA)) {
            openCamera(activity, sink);
        }
    }

    /** A finished capture is handed on as a bitmap. */
    public static void handleCameraResult(Activity activity, int requestCode, int resultCode,
                                          BitmapCallbackHolder callback, ExceptionSink sink) {
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK && cameraUri != null) {
            callback.onBitmapReady(loadBitmap(activity, cameraUri, 1.0f, sink));
        }
    }

    public static String getMimeType(Context context, Uri uri, ExceptionSink sink) {
        String type = context.getContentResolver().getType(uri);
        if (type == null) {
            type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase());
        }
        return type;
    }

    /** The image's size, without decoding its pixels; null if it cannot be read. */
    public static BitmapFactory.Options readBounds(Context context, Uri uri, ExceptionSink sink) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            sink.logError(e, "Exception");
            return null;
        }
        return options.outWidth > 0 && options.outHeight > 0 ? options : null;
    }

    /**
     * Decodes upright (turned by the EXIF orientation) with the largest power-of-two sample size
     * that keeps both upright sides at least the requested ones; the full image when they are its
     * own upright size.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri, int reqWidth, int reqHeight, ExceptionSink sink) {
        int rotation = ImageRotation.getRotation(context, uri, sink);
        int[] size = uprightSize(context, uri, rotation, sink);
        if (size == null) {
            return null;
        }
        int width = size[0];
        int height = size[1];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= reqWidth
                && height / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            sink.logError(e, "Exception");
            return null;
        }
        if (bitmap == null || rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The image at the given fraction of its size. */
    public static Bitmap loadBitmap(Context context, Uri uri, float scale, ExceptionSink sink) {
        Bitmap bitmap = decodeBitmap(context, uri, Integer.MAX_VALUE, Integer.MAX_VALUE, sink);
        if (bitmap == null || scale == 1.0f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The image at exactly width x height. */
    public static Bitmap loadBitmap(Context context, Uri uri, int width, int height, ExceptionSink sink) {
        Bitmap bitmap = decodeBitmap(context, uri, width, height, sink);
        if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The image scaled so that its longer side is maxSide. */
    public static Bitmap loadScaledBitmap(Context context, Uri uri, int maxSide, ExceptionSink sink) {
        int[] size = uprightSize(context, uri, ImageRotation.getRotation(context, uri, sink), sink);
        if (size == null) {
            return null;
        }
        float scale = (float) maxSide / Math.max(size[0], size[1]);
        return loadBitmap(context, uri, Math.max(1, Math.round(size[0] * scale)),
                Math.max(1, Math.round(size[1] * scale)), sink);
    }

    /** The image's width and height once turned upright by that rotation; null if it cannot be read. */
    private static int[] uprightSize(Context context, Uri uri, int rotation, ExceptionSink sink) {
        BitmapFactory.Options bounds = readBounds(context, uri, sink);
        if (bounds == null) {
            return null;
        }
        boolean turned = rotation == 90 || rotation == 270;
        return turned ? new int[]{bounds.outHeight, bounds.outWidth} : new int[]{bounds.outWidth, bounds.outHeight};
    }

    /** The bitmap scaled, keeping its aspect ratio, to fit inside width x height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, ExceptionSink sink) {
        float[] size = calculateFitSize(bitmap.getWidth(), bitmap.getHeight(), width, height, sink);
        int w = Math.max(1, Math.round(size[0]));
        int h = Math.max(1, Math.round(size[1]));
        if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** The largest size with the aspect ratio of width x height that fits inside maxWidth x maxHeight. */
    public static float[] calculateFitSize(int width, int height, int maxWidth, int maxHeight, ExceptionSink sink) {
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        return new float[]{width * scale, height * scale};
    }

    /**
     * A capture made ready to be saved as a JPEG, which keeps no alpha: an ARGB_8888 copy in
     * which the transparent parts show white instead of turning black.
     */
    public static Bitmap processBitmap(Bitmap bitmap, ExceptionSink sink) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(result);
        canvas.drawColor(android.graphics.Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }

    /**
     * A file path to read the Uri's content from: the path of a file Uri, otherwise a copy of the
     * content in the cache; null if it cannot be read.
     */
    public static String getPathFromUri(Context context, Uri uri, ExceptionSink sink) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = BitmapSaver.createFile(context, "picked_media", sink);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            sink.logError(e, "Exception");
            return null;
        }
        return file.getPath();
    }

    /**
     * Offers the image to other apps through a chooser; the app picked may read it. Shares of
     * non-premium users carry the message with the app's store link.
     */
    public static void shareFile(Activity activity, Uri uri, String subject, String message, boolean isPremium,
                                 BitmapSaver.ShareType type, ExceptionSink sink) {
        try {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
            if (!isPremium) {
                send.putExtra(Intent.EXTRA_TEXT, message + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            }
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(send, subject));
        } catch (Exception e) {
            sink.logError(e, "Exception");
        }
    }
}
