/*
 * Reads the EXIF orientation of the image behind a URI and returns its rotation in degrees. A null
 * stream or any exception gives 0, and exceptions are first logged to the sink.
 */
package util;

import android.content.Context;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;

import reporting.ExceptionSink;

/**
 * The clockwise rotation, in degrees, that an image's EXIF orientation asks for.
 */
public class ImageRotation {

    public static int getRotation(Context context, Uri uri, ExceptionSink sink) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            return new ExifInterface(in).getRotationDegrees();
        } catch (Exception e) {
            sink.logError(e, "Exception");
            return 0;
        }
    }
}
