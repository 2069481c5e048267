/*
 * Drives ShareActivity under Robolectric along the paths by which FeatherActivity, GalleryActivity
 * and AddBackgroundActivity reach it. setUp leaves EraserActivity's and FeatherActivity's static
 * fields as a finished cut-out would, and each test saves a JPG through BitmapSaver and starts the
 * activity on that Uri, with at most one boolean extra. Every click goes through click, which
 * first moves the clock past the double-tap guard and afterwards drains the main looper, so
 * dialogs, panel changes and started intents are in place before the asserts. Premium offers are
 * answered by returnToSender. Re-saves finish off the main thread, so those tests poll until the
 * latest dialog stops showing and only then read the Uri back.
 */
package com.dalsarix.cutpasteframes;

import static com.dalsarix.cutpasteframes.SavedPhotos.ORANGE;
import static com.dalsarix.cutpasteframes.SavedPhotos.near;
import static com.dalsarix.cutpasteframes.SavedPhotos.pastClickGuard;
import static com.dalsarix.cutpasteframes.SavedPhotos.read;
import static com.dalsarix.cutpasteframes.SavedPhotos.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import app.common.ErrorReporter;
import util.BitmapSaver;

/**
 * ShareActivity started as FeatherActivity, GalleryActivity ("shareOnly") and AddBackgroundActivity
 * ("fromAddBackground") start it: preview, share, watermark-free re-save, feedback, home, tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Writes cropped.png to the cache and sets EraserActivity's statics. The cut-out is
        // 100x80: a disc of radius 25 at (50,40) taken from the orange-and-teal photo, transparent
        // elsewhere.
        SavedPhotos.eraserHandsOn(app);
        // Feather's result is the same cut-out. targetSize 200 matches the width the premium test
        // expects from a watermark-free re-save.
        FeatherActivity.resultBitmap = EraserActivity.resultBitmap;
        FeatherActivity.targetSize = 200;
        // Moves the main looper clock 2 s ahead, so the first click in a test falls outside the
        // 1.5 s guard.
        pastClickGuard();
    }

    /** A JPG as Feather saves it for a non-premium user: white, a dark watermark bottom right. */
    private Uri watermarkedJpg() {
        Bitmap jpg = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        jpg.eraseColor(Color.WHITE);
        // A default Paint is opaque black, so the rectangle fills x 150..200 and y 140..160. The
        // sample pixel (195,155) lies inside it, which is how the tests tell a watermarked image
        // from a clean one.
        new android.graphics.Canvas(jpg).drawRect(150, 140, 200, 160, new android.graphics.Paint());
        // The returned uri is the one ShareActivity gets and the one a re-save is expected to
        // overwrite, so the tests read it back after the offer.
        return BitmapSaver.saveBitmap(app, jpg, "Photo_1.jpg", app.getString(R.string.folderName), new ErrorReporter()).uri;
    }

    /**
     * A null flag starts the activity as Feather does, with no extra at all. Otherwise the named
     * extra is set to true.
     */
    private ShareActivity start(Uri uri, String flag) {
        Intent intent = new Intent(app, ShareActivity.class).setData(uri);
        if (flag != null) {
            intent.putExtra(flag, true);
        }
        // setup() runs create, start and resume. Idling the looper afterwards lets posted work,
        // such as the "saved" dialog, appear before the test looks for it.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void click(View view) {
        // Each click first waits out the guard, because two clicks in a row inside 1.5 s would let
        // the second one be ignored.
        pastClickGuard();
        // performClick returns false when the view has no click listener, so a wrongly wired
        // button fails here rather than at a later assert.
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    private static Intent returnToSender(ShareActivity activity, Intent data) {
        // Expects the premium offer to be the last activity started for a result, with request
        // code 1923 and the reward-video flag on.
        ShadowActivity.IntentForResult premium = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        assertEquals(1923, premium.requestCode);
        assertTrue(premium.intent.getBooleanExtra("showRewardVideoDialog", false));
        // Delivers RESULT_OK with the given data. An empty Intent means the user came back without
        // a reward; isGetRewarded set to true means a reward was earned.
        shadowOf(activity).receiveResult(premium.intent, Activity.RESULT_OK, data);
        return premium.intent;
    }

    @Test
    public void fromFeatherSharesTheSavedUriWithAReadGrant() {
        Uri saved = watermarkedJpg();
        ShareActivity activity = start(saved, null);
        Dialog saidSaved = ShadowDialog.getLatestDialog();
        // The message only has to start with saveImgSuccess, so any text appended after it does
        // not matter.
        assertTrue(((TextView) saidSaved.findViewById(R.id.message_text)).getText().toString()
                .startsWith(activity.getString(R.string.saveImgSuccess)));
        click(saidSaved.findViewById(R.id.got_it_button));
        assertFalse(activity.isFinishing());
        // Coming from Feather with a watermarked JPG, the premium (watermark removal) button is
        // offered.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premium_button).getVisibility());

        // The share tab swaps the options panel for the other content panel. ad_button is the send
        // action inside that panel.
        click(activity.findViewById(R.id.share_bg_clr));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.other_content_panel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.options_panel).getVisibility());
        click(activity.findViewById(R.id.ad_button));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The chooser wraps an ACTION_SEND of the saved Uri with a read grant, so the receiving
        // app can open the content Uri. The text ends in the package's store details id.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void premiumButtonResavesWithoutTheWatermarkOnlyWhenRewarded() throws Exception {
        Uri saved = watermarkedJpg();
        ShareActivity activity = start(saved, null);
        click(activity.findViewById(R.id.premium_button));
        // Back from the offer without a reward or a purchase: nothing changes.
        returnToSender(activity, new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premium_button).getVisibility());
        // Tolerance 40 on each channel. The pixel is still the black watermark, far from white, so
        // the file was not rewritten.
        assertFalse(near(Color.WHITE, read(app, saved).getPixel(195, 155), 40));

        click(activity.findViewById(R.id.premium_button));
        returnToSender(activity, new Intent().putExtra("isGetRewarded", true));
        assertEquals(View.GONE, activity.findViewById(R.id.premium_button).getVisibility());
        // Polls up to 400 times at 10 ms intervals, idling the main looper each time, until the
        // re-save's dialog closes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Written over the same Uri: the cut-out at the saved size on white, no watermark.
        Bitmap resaved = read(app, saved);
        // The width of 200 comes from targetSize, not from the 100-px cut-out.
        assertEquals(200, resaved.getWidth());
        assertTrue(near(Color.WHITE, resaved.getPixel(195, 155), 8));
        assertTrue(near(Color.WHITE, resaved.getPixel(3, 3), 8));
        // At twice the cut-out's 100-px width, (80,80) maps back to (40,40). That point is 10 px
        // left of the disc centre (50,40), inside the disc and in the orange half, so it reads
        // ORANGE within 12.
        assertTrue(near(ORANGE, resaved.getPixel(80, 80), 12));
    }

    @Test
    public void fromAddBackgroundAPremiumUserGetsTheCleanBackgroundImage() throws Exception {
        Uri saved = watermarkedJpg();
        // The green background is as large as the saved JPG, so the sample pixel (195,155) falls
        // on it.
        AddBackgroundActivity.bgBitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        AddBackgroundActivity.bgBitmap.eraseColor(Color.GREEN);
        ShareActivity activity = start(saved, "fromAddBackground");
        click(activity.findViewById(R.id.premium_button));
        // Sets the private premium flag on the application's BillingManager by reflection after
        // the offer has been opened. An empty result from the offer then still leads to a clean
        // re-save.
        Field premium = billing.BillingManager.class.getDeclaredField("premium");
        premium.setAccessible(true);
        premium.setBoolean(((CutPasteApplication) app).billingManager, true);
        returnToSender(activity, new Intent());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The re-saved corner is the plain green background, with no dark rectangle over it.
        assertTrue(near(Color.GREEN, read(app, saved).getPixel(195, 155), 8));
        // A premium user's share carries no store link.
        click(activity.findViewById(R.id.share_bg_clr_bg));
        click(activity.findViewById(R.id.ad_button));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // For a premium user the send carries no EXTRA_TEXT, so there is no store link.
        assertNull(send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareOnlyAndTransparentPngHideThePremiumButton() {
        ShareActivity activity = start(watermarkedJpg(), "shareOnly");
        assertEquals(View.GONE, activity.findViewById(R.id.premium_button).getVisibility());
        // shareOnly shows no "saved" dialog at all. Robolectric resets ShadowDialog between tests,
        // so null means none opened here.
        assertNull(ShadowDialog.getLatestDialog());

        // Reuses the PNG written by setUp, with showTbg set.
        activity = start(EraserActivity.imageUri, "showTbg");
        assertEquals(View.GONE, activity.findViewById(R.id.premium_button).getVisibility());
        ImageView tiles = activity.findViewById(R.id.main_image);
        Bitmap behind = ((BitmapDrawable) tiles.getDrawable()).getBitmap();
        assertEquals(tiles.getWidth(), behind.getWidth());
        int tile = BitmapFactory.decodeResource(activity.getResources(), R.drawable.trans_asset).getPixel(0, 0);
        // The preview bitmap matches the view's width, and its bottom-right pixel equals
        // trans_asset's top-left pixel, as a background tiled from that drawable would.
        assertEquals(tile, behind.getPixel(behind.getWidth() - 1, behind.getHeight() - 1));
    }

    @Test
    public void feedbackLinksHomeAndAMissingImage() {
        ShareActivity activity = start(watermarkedJpg(), "shareOnly");
        // The settings tab shows the feedback panel and hides the share content panel.
        click(activity.findViewById(R.id.setting_bg_clr));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feedback_panel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.other_content_panel).getVisibility());
        click(activity.findViewById(R.id.email));
        Intent mail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Email is started for a result as an ACTION_SENDTO mailto: to the support address.
        assertTrue(mail.getData().toString().startsWith("mailto:" + activity.getString(R.string.support_email)));

        click(activity.findViewById(R.id.google_ply));
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        // The store page opens with request code 100 on the package's details URL.
        assertEquals(100, store.requestCode);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.intent.getDataString());
        // Even a cancelled return from the store hides the feedback row, shows the share banner
        // and stores feedBack=true in WatermarkPrefs.
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, activity.findViewById(R.id.feedback_lay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_banner).getVisibility());
        assertTrue(app.getSharedPreferences("WatermarkPrefs", Context.MODE_PRIVATE).getBoolean("feedBack", false));

        click(activity.findViewById(R.id.home_button));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home starts MainActivity with CLEAR_TOP and finishes this activity.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());

        // With no data Uri, the error dialog shows error_message, and its button closes the
        // activity.
        activity = start(null, "shareOnly");
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_message),
                ((TextView) error.findViewById(R.id.message_text)).getText().toString());
        click(error.findViewById(R.id.got_it_button));
        assertTrue(activity.isFinishing());
    }
}
