/*
 * Robolectric tests that drive AddBackgroundActivity through its UI: tabs, background tiles,
 * stickers, image and text layers, the colour sliders, saving and the gallery of saved cut-outs.
 * setUp grants the media permissions before each test, and start() launches the activity with the
 * fromMain extra, then idles the main looper. The package-visible static helpers advance the
 * shadow main looper's clock, because the activity's work is posted, delayed or guarded by time.
 * Results from the activities it starts are faked with ShadowActivity.receiveResult.
 */
package com.dalsarix.cutpasteframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsarix.video.ExtractBGFromVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.common.AdjustableImageView;
import app.common.ErrorReporter;
import app.common.TextInfo;
import billing.BillingManager;
import component.ComponentView;
import util.BitmapSaver;

/**
 * AddBackgroundActivity started from home ("fromMain", media permission granted): backgrounds,
 * stickers, image layers, text layers and saving.
 */
@RunWith(RobolectricTestRunner.class)
public class AddBackgroundActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These are the two permissions that PermissionType.MEDIA maps to from TIRAMISU on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        FileProviderRoots.forget();
    }

    static AddBackgroundActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddBackgroundActivity.class).putExtra("fromMain", true);
        // setup() runs the lifecycle through resume. The one-second idle then runs tasks posted
        // with delays up to that long.
        AddBackgroundActivity activity = Robolectric.buildActivity(AddBackgroundActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    /** Lets the 1.5 s click guard pass before the click. */
    static void click(View view) {
        // Advancing two seconds clears the 1.5 s guard left by the previous click. The idle
        // afterwards lets work posted by the click run before the caller looks at the result.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // performClick returns true only when a click listener is attached, so this also checks
        // that the view is wired up.
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static View tile(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Scrolling and then idling makes the adapter bind the holder; without that,
        // findViewHolderForAdapterPosition can return null for a position that was off screen.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView1);
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the worker threads behind the progress dialogs. */
    static void awaitDialogs() throws InterruptedException {
        // Polls up to 400 times at 25 ms, about 10 s in total, idling the looper each time so
        // results posted from worker threads get handled. It returns as soon as the latest dialog
        // is gone or hidden, and after the limit it just returns without failing.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                return;
            }
            Thread.sleep(25);
        }
    }

    static int pixel(ImageView view, int x, int y) {
        // Assumes the view holds a BitmapDrawable. The coordinates are bitmap pixels, not view
        // pixels.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y);
    }

    static Uri imageFile(String name, int left, int right, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        // Columns from width/2 onward get the right colour; for 40 x 20, columns 0-19 are left and
        // 20-39 are right.
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, right);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Names ending in .png are written lossless, and everything else as JPEG at quality
            // 100, which is why the JPEG checks allow a tolerance.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static void assertColor(int expected, int actual, int tolerance) {
        // Each RGB channel must be within the tolerance, and alpha is ignored, so JPEG and
        // colour-matrix rounding don't fail the check.
        assertTrue(String.format("%08x vs %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                        && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance);
    }

    @Test
    public void theGalleryTabOpensWhileTheCutOutsStillLoad() throws Exception {
        // Registers SavedPhotos.PicturesStore as the MediaStore provider. Its latch is left closed
        // so the tab is clicked while the saved cut-outs are still being listed.
        Robolectric.setupContentProvider(SavedPhotos.PicturesStore.class, MediaStore.AUTHORITY);
        SavedPhotos.PicturesStore.listed = new CountDownLatch(1);
        AddBackgroundActivity activity = Robolectric.buildActivity(AddBackgroundActivity.class,
                new Intent(app, AddBackgroundActivity.class)).setup().get();
        // The activity was started without fromMain and without idling. performClick is called
        // directly, bypassing the click helper's idle, so the tab opens before the loading
        // finishes.
        assertTrue(activity.findViewById(R.id.tabGalleryLayout).performClick());
        // Opening the latch lets the listing complete, and waitFor then polls until the gallery
        // has an adapter.
        SavedPhotos.PicturesStore.listed.countDown();
        RecyclerView gallery = activity.findViewById(R.id.galleryRecyclerView);
        SavedPhotos.waitFor(() -> gallery.getAdapter() != null);
        assertEquals(View.VISIBLE, gallery.getVisibility());
    }

    @Test
    public void bundledBackgroundAndStickersFromTheTabs() {
        AddBackgroundActivity activity = start();
        click(activity.findViewById(R.id.tabBackgroundLayout));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backgroundRecyclerView).getVisibility());

        // Tile 4 sets bg_1. The expected colour is read from that resource itself, so the check
        // holds whatever the artwork looks like.
        click(tile(activity, R.id.backgroundRecyclerView, 4));
        ImageView preview = activity.findViewById(R.id.previewImage);
        int bg1 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_1).getPixel(48, 48);
        assertEquals(bg1, pixel(preview, 10, 10));
        // 96 x 96 fitted into the 320 x 365 canvas.
        ViewGroup.LayoutParams container = activity.findViewById(R.id.relativeImageContainer).getLayoutParams();
        // The square image is limited by the 320 width, which gives 320 x 320, below the 365
        // height.
        assertEquals(320, container.width);
        assertEquals(320, container.height);

        click(activity.findViewById(R.id.tabStickerLayout));
        click(tile(activity, R.id.stickerListLayout, 2));
        RelativeLayout canvas = activity.findViewById(R.id.canvasLayout);
        ComponentView sticker = (ComponentView) canvas.getChildAt(0);
        assertEquals(140, sticker.getLayoutParams().width);
        // Dragging from (70, 70) to (100, 110) moves the sticker by the delta (30, 40), which ends
        // up in its translation.
        touch(sticker, MotionEvent.ACTION_DOWN, 70, 70);
        touch(sticker, MotionEvent.ACTION_MOVE, 100, 110);
        touch(sticker, MotionEvent.ACTION_UP, 100, 110);
        assertEquals(30f, sticker.getTranslationX(), 0.01f);
        assertEquals(40f, sticker.getTranslationY(), 0.01f);
        // Child 1 is the delete handle, which is visible after the touch.
        View delete = sticker.getChildAt(1);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals(0, canvas.getChildCount());

        activity.onBackPressed();
        // Back asks for confirmation, and btnYes in that dialog finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageLayerIsAdjustedFlippedCopiedAndDeleted() throws Exception {
        AddBackgroundActivity activity = start();
        int red = Color.rgb(200, 100, 50);
        int blue = Color.rgb(50, 100, 200);
        // A 40 x 20 PNG, reddish on the left and bluish on the right, so a flip shows up as a swap
        // of which colour sits at x = 5. The layer is built behind a progress dialog, hence the
        // wait.
        activity.addImageLayer(imageFile("cut.png", red, blue, 40, 20));
        awaitDialogs();
        RelativeLayout canvas = activity.findViewById(R.id.canvasLayout);
        AdjustableImageView layer = (AdjustableImageView) canvas.getChildAt(0);
        // Scaled so the longer side is the canvas width.
        assertEquals(320, layer.getOrgBit().getWidth());

        // A tap without movement selects the layer and shows the adjust panel, with saturation at
        // its neutral 50.
        touch(layer, MotionEvent.ACTION_DOWN, 10, 10);
        touch(layer, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adjustLayout).getVisibility());
        SeekBar saturation = activity.findViewById(R.id.saturationID);
        assertEquals(50, saturation.getProgress());

        click(activity.findViewById(R.id.itemFlipButton));
        awaitDialogs();
        // After the flip, the blue half is on the left.
        assertColor(blue, pixel(layer, 5, 5), 2);

        saturation.setProgress(0);
        // setProgress alone doesn't change the pixels here. onStopTrackingTouch is called by hand
        // because no real drag takes place.
        activity.onStopTrackingTouch(saturation);
        awaitDialogs();
        // Saturation 0 leaves the luminance: 0.213 * 50 + 0.715 * 100 + 0.072 * 200.
        assertColor(Color.rgb(97, 97, 97), pixel(layer, 5, 5), 2);
        // The red half's luminance is 0.213 * 200 + 0.715 * 100 + 0.072 * 50 = 117.7, so about
        // 118, and after the flip it sits at x = 315.
        assertColor(Color.rgb(118, 118, 118), pixel(layer, 315, 5), 2);

        click(activity.findViewById(R.id.itemCopyButton));
        awaitDialogs();
        // The copy is added as a second child and keeps both the saturation value 0 and the
        // adjusted pixels.
        assertEquals(2, canvas.getChildCount());
        AdjustableImageView copy = (AdjustableImageView) canvas.getChildAt(1);
        assertEquals(0, copy.getSaSeekVal());
        assertColor(Color.rgb(97, 97, 97), pixel(copy, 5, 5), 2);

        click(activity.findViewById(R.id.itemDeleteButton));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Delete removes the copy, leaving the original as the only child.
        assertEquals(1, canvas.getChildCount());
        assertEquals(layer, canvas.getChildAt(0));
    }

    @Test
    public void sliderValuesMapToContrastBrightnessAndSaturation() throws Exception {
        AddBackgroundActivity activity = start();
        // A view that is never added to the canvas tests the slider-to-colour mapping on its own.
        AdjustableImageView view = new AdjustableImageView(activity);
        Bitmap source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(200, 100, 50));
        view.setOrgBit(source);
        // {contrast, brightness, saturation} slider values, then the expected pixel.
        int[][] cases = {
                {50, 25, 50, 200, 100, 50},   // neutral
                {100, 25, 50, 255, 72, 0},    // contrast x2 around 128
                {0, 25, 50, 128, 128, 128},   // contrast 0: flat grey
                {50, 50, 50, 255, 228, 178},  // brightness +0.5 of 255
                {50, 0, 50, 73, 0, 0},        // brightness -0.5 of 255
                {50, 25, 100, 255, 83, 0},    // saturation x2 away from the luminance 118
        };
        // The cases imply a contrast factor of c/50 about 128, a brightness offset of (b - 25)/50
        // of 255 and a saturation factor of s/50 about the luminance. For example, brightness 0
        // gives 200 - 127.5 = 72.5, read as 73, while 100 and 50 clamp to 0.
        for (int[] c : cases) {
            view.setCoSeekVal(c[0]);
            view.setBrSeekVal(c[1]);
            view.setSaSeekVal(c[2]);
            view.applyAdjustments();
            // Waiting here lets any work shown behind a dialog finish before the pixel is read.
            awaitDialogs();
            assertColor(Color.rgb(c[3], c[4], c[5]), pixel(view, 1, 1), 2);
        }
        // The source bitmap is left untouched, so each case starts from the original colour, not
        // from the previous result.
        assertEquals(Color.rgb(200, 100, 50), source.getPixel(1, 1));
    }

    @Test
    public void textLayerIsAddedFromTextActivityAndEditedInPlace() {
        AddBackgroundActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        click(activity.findViewById(R.id.addTextLayout));
        // The add-text button starts TextActivity for a result with request code 234. The start
        // extras carry the defaults, such as background "0" and width 200.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(TextActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(234, request.requestCode);
        Bundle start = request.intent.getExtras();
        assertEquals("0", start.getString("bgDrawable"));
        assertEquals(200, start.getInt("wi"));

        // The reply is built from the start extras, so keys not set here, such as the position and
        // the height "he", go back unchanged.
        Bundle done = new Bundle(start);
        done.putString("text", "Hi there");
        done.putString("fontName", "font3.ttf");
        done.putInt("tColor", Color.YELLOW);
        // tAlpha is out of 100 and becomes the text child's alpha of 0.6, while bgAlpha 128 is out
        // of 255 and becomes the background child's alpha of 128/255.
        done.putInt("tAlpha", 60);
        done.putInt("shadowColor", Color.RED);
        done.putInt("shadowProg", 7);
        done.putString("bgDrawable", "btxt13");
        done.putInt("bgColor", Color.GREEN);
        done.putInt("bgAlpha", 128);
        done.putFloat("rotation", 30f);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtras(done));
        ShadowLooper.idleMainLooper();
        RelativeLayout canvas = activity.findViewById(R.id.canvasLayout);
        TextStickerView layer = (TextStickerView) canvas.getChildAt(0);
        TextInfo info = layer.getTextInfo();
        assertEquals("Hi there", info.getText());
        assertEquals(30f, layer.getRotation(), 0.01f);
        ImageView background = (ImageView) layer.getChildAt(0);
        assertEquals(128 / 255f, background.getAlpha(), 0.01f);
        assertEquals(0.6f, layer.getChildAt(1).getAlpha(), 0.01f);

        // Touching the layer selects it; its edit button sends the current values to TextActivity.
        touch(layer, MotionEvent.ACTION_DOWN, 100, 100);
        touch(layer, MotionEvent.ACTION_MOVE, 110, 120);
        touch(layer, MotionEvent.ACTION_UP, 110, 120);
        // Child 3 is the edit button, visible once the layer is selected.
        View edit = layer.getChildAt(3);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        Intent again = shadow.getNextStartedActivityForResult().intent;
        Bundle sent = again.getExtras();
        // Every value must be sent back as it was received, including the untouched width "wi" and
        // height "he".
        for (String key : new String[]{"text", "fontName", "bgDrawable"}) {
            assertEquals(key, done.getString(key), sent.getString(key));
        }
        for (String key : new String[]{"tColor", "tAlpha", "shadowColor", "shadowProg", "bgColor", "bgAlpha", "wi", "he"}) {
            assertEquals(key, done.getInt(key), sent.getInt(key));
        }
        // The drag, turned by the layer's 30 degrees, moved it by (-1.3, 22.3); X and Y are whole pixels.
        assertEquals(start.getInt("X") - 2, sent.getInt("X"));
        assertEquals(start.getInt("Y") + 22, sent.getInt("Y"));
        assertEquals(30f, sent.getFloat("rotation"), 0.01f);

        sent.putString("text", "Changed");
        // The edited result updates the same layer instead of adding a new one, and the dragged X
        // position is kept.
        shadow.receiveResult(again, Activity.RESULT_OK, new Intent().putExtras(sent));
        assertEquals(1, canvas.getChildCount());
        assertEquals("Changed", layer.getTextInfo().getText());
        assertEquals(start.getInt("X") - 2, (int) layer.getTextInfo().getPosX());
    }

    @Test
    public void colourCameraImageAndVideoTilesSetTheBackground() throws Exception {
        // With CAMERA granted as well, the camera tile goes straight to the capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AddBackgroundActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        ImageView preview = activity.findViewById(R.id.previewImage);
        click(activity.findViewById(R.id.tabBackgroundLayout));

        // Tile 1 is the camera. The test writes a JPEG to the EXTRA_OUTPUT URI the activity
        // passed, as a camera app would, then returns RESULT_OK with no data intent.
        click(tile(activity, R.id.backgroundRecyclerView, 1));
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(20, 160, 90));
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertColor(Color.rgb(20, 160, 90), pixel(preview, 5, 5), 3);
        // The 60 px wide photo comes out scaled to the 320 px canvas width.
        assertEquals(320, preview.getDrawable().getIntrinsicWidth());

        click(tile(activity, R.id.backgroundRecyclerView, 2));
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(imageFile("back.png", Color.BLUE, Color.BLUE, 50, 30)));
        assertEquals(Color.BLUE, pixel(preview, 5, 5));
        // The 50 x 30 image is fitted up to the 320 px wide canvas.
        assertEquals(320, preview.getDrawable().getIntrinsicWidth());
        assertEquals(320, activity.findViewById(R.id.relativeImageContainer).getLayoutParams().width);

        click(tile(activity, R.id.backgroundRecyclerView, 3));
        picker = shadow.getNextStartedActivityForResult();
        assertEquals("video/*", picker.intent.getType());
        File video = new File(app.getCacheDir(), "clip.mp4");
        // An empty file is enough because ExtractBGFromVideo is only started here, never run. Its
        // result is faked with a JPEG frame.
        new FileOutputStream(video).close();
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        ShadowActivity.IntentForResult frames = shadow.getNextStartedActivityForResult();
        assertEquals(ExtractBGFromVideo.class.getName(), frames.intent.getComponent().getClassName());
        // The frame picker is started with request code 9082 and comingActivity "background", and
        // it receives the video URI as its data.
        assertEquals(9082, frames.requestCode);
        assertEquals("background", frames.intent.getStringExtra("comingActivity"));
        assertEquals(Uri.fromFile(video), frames.intent.getData());
        shadow.receiveResult(frames.intent, Activity.RESULT_OK,
                new Intent().setData(imageFile("frame.jpg", Color.rgb(200, 40, 40), Color.rgb(200, 40, 40), 64, 36)));
        assertColor(Color.rgb(200, 40, 40), pixel(preview, 5, 5), 3);

        click(tile(activity, R.id.backgroundRecyclerView, 0));
        // Tile 0 is the colour choice. Confirming the dialog gives the container a white
        // background and leaves the preview with no bitmap.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        View container = activity.findViewById(R.id.relativeImageContainer);
        assertEquals(Color.WHITE, ((android.graphics.drawable.ColorDrawable) container.getBackground()).getColor());
        assertEquals(null, ((BitmapDrawable) preview.getDrawable()).getBitmap());
    }

    private Bitmap saveAndOpenShare(boolean premium) throws Exception {
        CutPasteApplication cutPaste = (CutPasteApplication) app;
        // The private premium field on the application's BillingManager is set by reflection, so
        // saving sees the chosen status without any billing flow.
        Field paid = BillingManager.class.getDeclaredField("premium");
        paid.setAccessible(true);
        paid.set(cutPaste.billingManager, premium);
        AddBackgroundActivity activity = start();
        click(activity.findViewById(R.id.tabBackgroundLayout));
        click(tile(activity, R.id.backgroundRecyclerView, 4));
        click(activity.findViewById(R.id.saveButton));
        awaitDialogs();
        awaitDialogs();
        // The saved image is read back from the URI passed to ShareActivity, which is started with
        // fromAddBackground set.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("fromAddBackground", false));
        try (InputStream in = app.getContentResolver().openInputStream(share.getData())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void saveAddsTheWatermarkOnlyForNonPremiumUsersThenOpensShare() throws Exception {
        int bg1 = BitmapFactory.decodeResource(app.getResources(), R.drawable.bg_1).getPixel(48, 48);
        Bitmap free = saveAndOpenShare(false);
        assertEquals(320, free.getWidth());
        assertColor(bg1, free.getPixel(10, 10), 4);
        int corner = free.getPixel(free.getWidth() - 12, free.getHeight() - 12);
        // The watermark is checked only as darkening: 12 px in from the bottom-right corner, a
        // free save must have at least 40 less red than bg1.
        assertTrue(Color.red(corner) < Color.red(bg1) - 40);

        Bitmap paid = saveAndOpenShare(true);
        // A premium save keeps bg1 at that corner within a tolerance of 4.
        assertColor(bg1, paid.getPixel(paid.getWidth() - 12, paid.getHeight() - 12), 4);
    }

    @Test
    public void galleryTabOpensFromHomeWithTheSavedCutOuts() throws Exception {
        AddBackgroundActivity empty = start();
        // With nothing saved yet, the empty text is shown.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyText).getVisibility());

        String folder = app.getString(R.string.app_name);
        Bitmap cut = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.MAGENTA);
        BitmapSaver.saveBitmap(app, cut, "cut_1.png", folder, new ErrorReporter());
        BitmapSaver.saveBitmap(app, cut, "cut_2.png", folder, new ErrorReporter());
        // Two PNG cut-outs and one JPEG photo go into the folder named after the app. The gallery
        // then counts 2, so Photo_1.jpg is not listed.
        BitmapSaver.saveBitmap(app, cut, "Photo_1.jpg", folder, new ErrorReporter());
        AddBackgroundActivity activity = start();
        // Started from home with saved cut-outs, the activity opens with the tool panel showing
        // the gallery.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolLayout).getVisibility());
        RecyclerView gallery = activity.findViewById(R.id.galleryRecyclerView);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(2, gallery.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyText).getVisibility());

        // Tapping the first cut-out adds it as an image layer whose original bitmap keeps the
        // magenta.
        click(tile(activity, R.id.galleryRecyclerView, 0));
        awaitDialogs();
        AdjustableImageView layer = (AdjustableImageView) ((RelativeLayout) activity.findViewById(R.id.canvasLayout)).getChildAt(0);
        assertEquals(Color.MAGENTA, layer.getOrgBit().getPixel(5, 5));
    }
}
