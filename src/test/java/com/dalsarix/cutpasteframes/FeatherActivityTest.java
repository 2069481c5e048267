/*
 * Runs FeatherActivity under Robolectric after setUp has called SavedPhotos.eraserHandsOn and
 * pastClickGuard, then drives the feather slider and the save dialogs behind the Done button.
 * choose presses Done, taps one option in the first dialog and returns the newest dialog
 * afterwards: the size dialog for the edited and fit-to-screen choices, a progress dialog for the
 * original. nextStarted polls until a next screen is started and consumes its intent. Saved images
 * are read back through the started intent's URI, or through BitmapSaver.listImages on the folder
 * named by app_name. They are checked for size, transparency, the watermark corner and the smaller
 * retries after refused writes.
 */
package com.dalsarix.cutpasteframes;

import static com.dalsarix.cutpasteframes.SavedPhotos.ORANGE;
import static com.dalsarix.cutpasteframes.SavedPhotos.near;
import static com.dalsarix.cutpasteframes.SavedPhotos.pastClickGuard;
import static com.dalsarix.cutpasteframes.SavedPhotos.read;
import static com.dalsarix.cutpasteframes.SavedPhotos.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

import app.common.ErrorReporter;
import util.BitmapSaver;

/**
 * FeatherActivity started as EraserActivity's Next starts it: feather slider, the three save
 * choices, the watermark for non-premium JPGs.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatherActivityTest {

    /**
     * Set in setUp, before any activity is built.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SavedPhotos.eraserHandsOn(app);
        pastClickGuard();
    }

    private FeatherActivity start() {
        FeatherActivity activity = Robolectric.buildActivity(FeatherActivity.class,
                new Intent(app, FeatherActivity.class)).setup().get();
        // Runs what setup posted to the main thread before the test looks at the views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Done, then the first dialog's choice; returns that choice's next dialog, if any. */
    private Dialog choose(FeatherActivity activity, int choice) {
        // Called again before each Done press, since a test may press Done more than once.
        pastClickGuard();
        assertTrue(activity.findViewById(R.id.btnDone).performClick());
        Dialog source = ShadowDialog.getLatestDialog();
        // performClick returns true only when the option has a listener.
        assertTrue(source.findViewById(choice).performClick());
        return ShadowDialog.getLatestDialog();
    }

    private Intent nextStarted(FeatherActivity activity) throws InterruptedException {
        // peek leaves the intent in place and get removes it, so a later call waits for the next
        // start instead of finding this one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void originalPngKeepsItsTransparencyAndGoesOnToAddBackground() throws Exception {
        FeatherActivity activity = start();
        // The preview: the cut-out over texture 3, scaled to the preview area.
        Bitmap background = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.backgroundImageView)).getDrawable()).getBitmap();
        Bitmap tile = BitmapFactory.decodeResource(activity.getResources(), R.drawable.texture_03);
        // The background view holds a bitmap as wide as the screen, and its centre pixel must
        // equal pixel (48, 48) of texture_03.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, background.getWidth());
        assertEquals(tile.getPixel(48, 48), background.getPixel(background.getWidth() / 2, background.getHeight() / 2));
        // app_name and folderName give the same text, so listing the app_name folder finds what
        // the activity saves.
        assertEquals(activity.getString(R.string.app_name), activity.getString(R.string.folderName));

        // rbTopPhoto in the first dialog saves the original PNG and opens AddBackgroundActivity.
        choose(activity, R.id.rbTopPhoto);
        Intent next = nextStarted(activity);
        assertEquals(AddBackgroundActivity.class.getName(), next.getComponent().getClassName());

        // Saved at the original's size into the folder AddBackground lists its cut-outs from.
        List<Uri> cutOuts = BitmapSaver.listImages(app, app.getString(R.string.app_name),
                new String[]{"png", "PNG"}, BitmapSaver.SortOrder.DATE_DESC, new ErrorReporter());
        // Expects exactly one PNG: 200 x 160, ORANGE at (80, 80), and clear pixels at (5, 5) and
        // (100, 20).
        assertEquals(1, cutOuts.size());
        Bitmap saved = read(app, cutOuts.get(0));
        assertEquals(200, saved.getWidth());
        assertEquals(160, saved.getHeight());
        assertEquals(ORANGE, saved.getPixel(80, 80));
        assertEquals(0, Color.alpha(saved.getPixel(5, 5)));
        assertEquals(0, Color.alpha(saved.getPixel(100, 20)));
    }

    @Test
    public void featherSliderSoftensTheEdgeAndZeroRestoresIt() throws Exception {
        FeatherActivity activity = start();
        SeekBar slider = activity.findViewById(R.id.skBlur);
        ImageView preview = activity.findViewById(R.id.imgFrame);
        // Sets the slider to 6, then sends a release, since setProgress reports none. The preview
        // is polled until its bitmap is a new object rather than the eraser's result.
        slider.setProgress(6);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        waitFor(() -> preview.getDrawable() != null
                && ((BitmapDrawable) preview.getDrawable()).getBitmap() != EraserActivity.resultBitmap);
        Bitmap feathered = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // (50, 40) stays opaque; (50, 17), opaque in the eraser's result, comes out partly
        // transparent; the corner stays clear.
        assertEquals(255, Color.alpha(feathered.getPixel(50, 40)));
        // Two pixels inside the disc's edge: solid before, soft after.
        assertEquals(255, Color.alpha(EraserActivity.resultBitmap.getPixel(50, 17)));
        int edge = Color.alpha(feathered.getPixel(50, 17));
        assertTrue("edge alpha " + edge, edge > 0 && edge < 255);
        assertEquals(0, Color.alpha(feathered.getPixel(2, 2)));
        // Identity checks: the feathered bitmap becomes FeatherActivity.resultBitmap, and progress
        // 0 hands back the eraser's own bitmap without any wait.
        assertTrue(FeatherActivity.resultBitmap == feathered);

        slider.setProgress(0);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertTrue(FeatherActivity.resultBitmap == EraserActivity.resultBitmap);
    }

    @Test
    public void editedPngAtReducedSizeGoesThroughTheInterstitialToShare() throws Exception {
        FeatherActivity activity = start();
        Dialog sizes = choose(activity, R.id.rbEditedPhoto);
        // The edited choice opens a size dialog that reuses the id rbEditedPhoto for one of its
        // own options.
        assertTrue(sizes.findViewById(R.id.rbEditedPhoto).performClick());

        Intent share = nextStarted(activity);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("showTbg", false));
        Bitmap saved = read(app, share.getData());
        // 120 x 96 is 0.6 of 200 x 160. The PNG keeps its clear corner and opaque centre, and
        // showTbg is true for it.
        assertEquals(120, saved.getWidth());
        assertEquals(96, saved.getHeight());
        assertEquals(0, Color.alpha(saved.getPixel(3, 3)));
        assertEquals(255, Color.alpha(saved.getPixel(60, 48)));
    }

    @Test
    public void jpgHasTheWatermarkOnlyForNonPremiumUsers() throws Exception {
        FeatherActivity activity = start();
        Dialog sizes = choose(activity, R.id.rbFitToScreen);
        // Fit-to-screen, then rbTopPhoto in the size dialog, gives a 200-pixel-wide JPG with
        // showTbg false.
        assertTrue(sizes.findViewById(R.id.rbTopPhoto).performClick());
        Intent first = nextStarted(activity);
        assertFalse(first.getBooleanExtra("showTbg", true));
        Bitmap free = read(app, first.getData());

        // Sets the private premium field of the application's BillingManager through reflection,
        // so the second save runs as premium.
        Field premium = billing.BillingManager.class.getDeclaredField("premium");
        premium.setAccessible(true);
        premium.setBoolean(((CutPasteApplication) app).billingManager, true);
        sizes = choose(activity, R.id.rbFitToScreen);
        assertTrue(sizes.findViewById(R.id.rbTopPhoto).performClick());
        Intent second = nextStarted(activity);
        assertNotNull(second.getData());
        Bitmap paid = read(app, second.getData());

        // In both JPGs the clear background comes out white, and ORANGE stays within the JPEG
        // tolerance.
        for (Bitmap jpg : new Bitmap[]{free, paid}) {
            assertEquals(200, jpg.getWidth());
            assertTrue(near(Color.WHITE, jpg.getPixel(3, 3), 8));
            assertTrue(near(ORANGE, jpg.getPixel(80, 80), 12));
        }
        // The watermark sits in the bottom-right corner, over the white.
        assertFalse(near(Color.WHITE, free.getPixel(197, 157), 40));
        assertTrue(near(Color.WHITE, paid.getPixel(197, 157), 8));
        assertEquals(2, BitmapSaver.listImages(app, app.getString(R.string.app_name), new String[]{"jpg"},
                BitmapSaver.SortOrder.DATE_DESC, new ErrorReporter()).size());
    }

    @Test
    public void aRefusedSaveRetriesSmallerUntilItIsSavedOrTheSizeRunsOut() throws Exception {
        // Registers SavedPhotos.PicturesStore under MediaStore's authority, so the activity's
        // MediaStore writes reach it and its refusals take effect.
        Robolectric.setupContentProvider(SavedPhotos.PicturesStore.class, MediaStore.AUTHORITY);
        FeatherActivity activity = start();
        // Refused once: the fit-to-screen JPG (120 px) is saved at 90 %, watermark and all.
        SavedPhotos.PicturesStore.refusals = 1;
        Dialog sizes = choose(activity, R.id.rbFitToScreen);
        assertTrue(sizes.findViewById(R.id.rbFitToScreen).performClick());
        Bitmap jpg = read(app, nextStarted(activity).getData());
        // 108 is 90 % of 120, which puts the height near 86 (96 × 0.9 = 86.4), so (105, 83) lies
        // in the watermark's corner.
        assertEquals(108, jpg.getWidth());
        assertFalse(near(Color.WHITE, jpg.getPixel(105, 83), 40));

        // Refused for good: the retries end, the JPG with the error, the original PNG quietly.
        SavedPhotos.PicturesStore.refusals = Integer.MAX_VALUE;
        sizes = choose(activity, R.id.rbFitToScreen);
        assertTrue(sizes.findViewById(R.id.rbFitToScreen).performClick());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The give-up shows as an AlertDialog whose message is replyQue3.
        assertEquals(app.getString(R.string.replyQue3), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Dialog progress = choose(activity, R.id.rbTopPhoto);
        // The original PNG's progress dialog closes, and no screen is started after it.
        waitFor(() -> !progress.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
