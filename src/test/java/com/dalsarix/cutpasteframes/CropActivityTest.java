/*
 * Runs CropActivity under Robolectric on image files written into the app cache: a PNG passed as a
 * file URI, a JPEG whose EXIF tag asks for a 90° turn passed as a FileProvider content URI, and a
 * three-byte file that cannot be decoded. picture and write build and store each source. crop
 * starts the screen with the URI as intent data, records the view's crop rectangle before the crop
 * button is tapped, and pumps the main looper until the screen finishes with RESULT_OK. The checks
 * map that rectangle back to source pixels through the ratio of upright source width to view
 * width, then compare the saved result's size and pixels.
 */
package com.dalsarix.cutpasteframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * CropActivity started as MainActivity starts it (request 5) on real image files: the result is
 * the chosen region of the upright source at full resolution.
 */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    /**
     * Set before every test; its cache directory holds all the source files the tests write.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // isClickAllowed drops clicks in the first 1.5 s after boot.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        FileProviderRoots.forget();
    }

    /** Blue with a red rectangle from (left, top) to (right, bottom). */
    private static Bitmap picture(int width, int height, int left, int top, int right, int bottom) {
        // ARGB_8888 keeps each pixel's exact colour, so PNG pixels read back later can be compared
        // with source.getPixel for equality.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // The rectangle covers pixels from left up to right - 1 and from top up to bottom - 1. For
        // picture(1000, 800, 300, 200, 700, 600), pixel (699, 599) is red and (700, 600) is blue.
        canvas.drawRect(left, top, right, bottom, paint);
        return bitmap;
    }

    private File write(String name, Bitmap bitmap, Bitmap.CompressFormat format) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 does not matter for PNG, which is lossless. JPEG stays lossy even at
            // 100, which is why the JPEG test checks colours against thresholds instead of exact
            // values.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /** Starts the crop, taps the button and waits for the worker to finish the screen. */
    private Activity crop(Uri uri, RectF[] cropRect) throws Exception {
        // The URI travels as the intent's data, and setup() takes the activity through create,
        // start, resume and visible, so the view exists before its rectangle is read.
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, new Intent().setData(uri)).setup().get();
        // The rectangle is in view pixels and is taken before the click; the tests scale it
        // themselves to predict the saved size. The one-element array carries it out because the
        // method already returns the activity.
        cropRect[0] = activity.cropImageView.getActualCropRect();
        assertTrue(activity.findViewById(R.id.crop_btn).performClick());
        // Runs up to 200 rounds of 20 ms, about four seconds. The sleep gives background work time
        // to run, and idleMainLooper runs whatever it posts back, such as the finish. If time runs
        // out, the assertion below fails.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return activity;
    }

    @Test
    public void libraryPngIsCroppedToTheChosenRegionAtFullResolution() throws Exception {
        Bitmap source = picture(1000, 800, 300, 200, 700, 600);
        Uri uri = Uri.fromFile(write("picked.png", source, Bitmap.CompressFormat.PNG));
        RectF[] rect = new RectF[1];
        Activity activity = crop(uri, rect);

        Uri result = shadowOf(activity).getResultIntent().getData();
        // The saved file keeps the source's kind: a PNG source gives croped_image.png, while the
        // JPEG test below expects croped_image.jpg.
        assertEquals("croped_image.png", result.getLastPathSegment());
        Bitmap cropped = BitmapFactory.decodeFile(result.getPath());
        // The view shows the image fitted into 320 x 420; its crop rectangle maps to the source.
        float ratio = 1000f / ((CropActivity) activity).cropImageView.getWidthh();
        // Both edges are truncated separately and the expected width is their difference. Scaled
        // edges at 31.9 and 968.2 must give 968 - 31 = 937 pixels, whereas truncating the width
        // 936.3 would give 936.
        int left = (int) (rect[0].left * ratio);
        int top = (int) (rect[0].top * ratio);
        assertEquals((int) (rect[0].right * ratio) - left, cropped.getWidth());
        assertEquals((int) (rect[0].bottom * ratio) - top, cropped.getHeight());
        // With right at most 1000, a width above 700 forces left below 300 and right above 700.
        // Both side edges of the red rectangle therefore fall inside the result.
        assertTrue(cropped.getWidth() > 700);
        // Each probe pair straddles a corner of the red rectangle, one pixel blue and one red, and
        // (150, 500) is blue. Equality at (x - left, y - top) shows the result is an unscaled copy
        // offset by the crop's origin.
        for (int[] p : new int[][]{{299, 199}, {300, 200}, {699, 599}, {700, 600}, {150, 500}}) {
            assertEquals(source.getPixel(p[0], p[1]), cropped.getPixel(p[0] - left, p[1] - top));
        }
    }

    @Test
    public void cameraJpegIsTurnedUprightByItsExifOrientation() throws Exception {
        // Stored 400 x 300 with the red in the left half; orientation 90 shows it 300 x 400, red on top.
        File file = write("camera_1.jpg", picture(400, 300, 0, 0, 200, 300), Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(file.getPath());
        // Only the EXIF tag changes and the stored pixels stay 400 x 300, so an upright result
        // shows the activity applies the orientation itself.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // A content URI with authority package name + ".provider" makes the activity read through
        // the app's FileProvider instead of a plain file path.
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", file);

        RectF[] rect = new RectF[1];
        Activity activity = crop(uri, rect);
        Uri result = shadowOf(activity).getResultIntent().getData();
        assertEquals("croped_image.jpg", result.getLastPathSegment());
        Bitmap cropped = BitmapFactory.decodeFile(result.getPath());
        // The ratio uses 300, the upright width, because the view shows the image after the turn.
        float ratio = 300f / ((CropActivity) activity).cropImageView.getWidthh();
        assertEquals((int) (rect[0].right * ratio) - (int) (rect[0].left * ratio), cropped.getWidth());
        assertEquals((int) (rect[0].bottom * ratio) - (int) (rect[0].top * ratio), cropped.getHeight());
        // The result is taller than wide only if the 90° turn was applied, since the stored image
        // is wider than tall.
        assertTrue(cropped.getHeight() > cropped.getWidth());
        int top = cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 4);
        int bottom = cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() * 3 / 4);
        // Thresholds of 200 and 60 leave room for JPEG colour loss while still telling red from
        // blue.
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 60);
        assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 60);
    }

    @Test
    public void anUndecodableImageShowsThePopupWhichClosesTheScreen() throws Exception {
        File file = new File(app.getCacheDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three bytes carry no image header, so decoding fails while the screen is set up.
            out.write(new byte[]{1, 2, 3});
        }
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, new Intent().setData(Uri.fromFile(file))).setup().get();
        // The popup appears during setup, so it is the latest dialog as soon as the activity is
        // built.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.popup_no_image_title_text),
                ((TextView) dialog.findViewById(R.id.popup_title)).getText().toString());
        // The test expects the popup's OK button, not a back press, to finish the activity.
        dialog.findViewById(R.id.popup_ok_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
