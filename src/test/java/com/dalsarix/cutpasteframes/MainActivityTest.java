/*
 * Robolectric tests that start MainActivity from the package's launch intent, so the manifest's
 * application class is in use, and follow each home-screen action to the intent or dialog it
 * produces. Each test grants permissions through the application's shadow. Without those
 * permissions, actions request them instead, and the first-run tutorial appears only once both
 * media permissions are held. setUp clears FileProvider's cached roots and moves the main looper
 * past the click guard, and click repeats that wait before every click so that later clicks in a
 * test are not dropped. Results from pickers, the camera, crop and premium screens are fed back
 * with ShadowActivity.receiveResult, and the next started intent is read from the same shadow.
 */
package com.dalsarix.cutpasteframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import app.ads.AdPlacement;
import app.common.ErrorReporter;

import com.dalsarix.video.ExtractBGFromVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import util.PermissionUtils;

/**
 * The home screen started as the app starts it, with the manifest's CutPasteApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The two media permissions, requested together. The denied-permission test checks that a
     * request holds this many entries and answers every entry as denied.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The camera test builds its output URI through FileProvider, so roots cached from another
        // test's application must be gone first.
        FileProviderRoots.forget();
        // isClickAllowed drops clicks in the first 1.5 s after boot.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private MainActivity start() {
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and assertNotNull reports that. The controller builds MainActivity with this intent
        // either way.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch);
        return controller.setup().get();
    }

    /** Lets the 1.5 s click guard pass before the next click. */
    private static void click(View view) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(view.performClick());
        // The second idle runs whatever the click posted, so the caller can see dialogs and
        // started activities right away.
        ShadowLooper.idleMainLooper();
    }

    private Dialog createPostDialog(MainActivity activity) {
        // Opens the create-post dialog. Its library, camera and video options start the pick
        // tests.
        click(activity.findViewById(R.id.createpost));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Writes raw bytes to the cache folder and returns a file URI. The bytes need not be a valid
     * image, and the broken.png test relies on that.
     */
    private Uri writeImageFile(String name, byte[] bytes) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return Uri.fromFile(file);
    }

    private Uri pngFile() throws Exception {
        // A decodable 8 by 6 PNG, encoded in memory, for the library flow.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return writeImageFile("picked.png", out.toByteArray());
    }

    @Test
    public void startsWithTheApplicationAndStoresTheRemoteConfig() throws Exception {
        MainActivity activity = start();
        assertTrue(activity.getApplication() instanceof CutPasteApplication);
        CutPasteApplication cutPaste = (CutPasteApplication) activity.getApplication();
        assertNotNull(cutPaste.adManager);
        assertFalse(cutPaste.isPremium());
        // The fetch completes on its own executor and writes every placement.
        SharedPreferences prefs = app.getSharedPreferences("AdsPreferences", Context.MODE_PRIVATE);
        // Polls at most 100 times at 20 ms, about two seconds. The fetch runs on its own executor,
        // so idling the looper would not wait for it. The assert after the loop fails if the key
        // never arrives.
        for (int i = 0; i < 100 && !prefs.contains("ads_open_ads"); i++) {
            Thread.sleep(20);
        }
        assertTrue(prefs.contains("ads_open_ads"));
        // The stored value for the home screen's native placement is expected to be 0, not the 7
        // passed alongside it.
        assertEquals(0, cutPaste.adConfig.readValue(AdPlacement.MAIN_ACTIVITY_NATIVE, 7));
        // A user who has not bought premium sees btn_premium in the status text.
        assertEquals(activity.getString(R.string.btn_premium),
                ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void firstRunShowsTheTutorialOnlyWithMediaPermission() {
        // The first start, without permissions, shows no dialog. After both media permissions are
        // granted, a second activity started in the same test shows the tutorial.
        start();
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(app).grantPermissions(MEDIA);
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.lbl_tutorial_tut),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
    }

    @Test
    public void tutorialClearsThePreferencesAndOpensTheEditorOnTheBundledImage() {
        // Marks the tutorial as seen, so start() shows no first-run dialog, and the test can then
        // see the yes button remove the key.
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("needForTut", false).commit();
        MainActivity activity = start();
        click(activity.findViewById(R.id.tutor));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.btn_yes));

        assertFalse(app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).contains("needForTut"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), next.getComponent().getClassName());
        // The editor opens on the bundled girl drawable through an android.resource URI made of
        // the package name and the resource id.
        assertEquals("android.resource://com.dalsarix.cutpasteframes/" + R.drawable.girl, next.getData().toString());
    }

    @Test
    public void libraryImageGoesToCropThenToTheEditor() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("needForTut", false).commit();
        MainActivity activity = start();
        click(createPostDialog(activity).findViewById(R.id.libra));

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri image = pngFile();
        // Sends the picked PNG back with RESULT_OK and the picker's own intent.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop is started for result with request code 5 and the picked URI as data.
        assertEquals(5, crop.requestCode);
        assertEquals(image, crop.intent.getData());

        // The cropped URI does not have to exist. The test only checks that it is passed on
        // unchanged as the editor's data.
        Uri cropped = Uri.parse("file:///cropped.png");
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(cropped));
        Intent eraser = shadow.getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals(cropped, eraser.getData());
    }

    @Test
    public void anImageThatCannotBeDecodedShowsAToast() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity activity = start();
        click(createPostDialog(activity).findViewById(R.id.libra));
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // Three bytes that are not an image. The picked file fails to decode, so no crop starts
        // and lbl_image_not_found is toasted instead.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(writeImageFile("broken.png", new byte[]{1, 2, 3})));

        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.lbl_image_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraCaptureGoesToCrop() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = start();
        click(createPostDialog(activity).findViewById(R.id.camera));

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        // The result intent is null, so the crop's data can only come from the output URI the
        // activity set when it started the capture.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(5, crop.requestCode);
        assertEquals(output, crop.intent.getData());
    }

    @Test
    public void videoGoesToTheFrameScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity activity = start();
        click(createPostDialog(activity).findViewById(R.id.video));

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // Four bytes named .mp4 are enough, because the picked URI is forwarded to
        // ExtractBGFromVideo without being checked as a video first.
        Uri video = writeImageFile("clip.mp4", new byte[]{0, 0, 0, 24});
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(video));

        Intent next = shadow.getNextStartedActivity();
        assertEquals(ExtractBGFromVideo.class.getName(), next.getComponent().getClassName());
        // The extra comingActivity is set to main, naming the home screen as the origin of the
        // frame screen.
        assertEquals("main", next.getStringExtra("comingActivity"));
        assertEquals(video, next.getData());
    }

    @Test
    public void addBackgroundAndGalleryOpenWithMediaPermission() {
        // Both media permissions are granted up front, so add-frame and gallery open their screens
        // directly instead of asking.
        shadowOf(app).grantPermissions(MEDIA);
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("needForTut", false).commit();
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        click(activity.findViewById(R.id.addframe));
        Intent background = shadow.getNextStartedActivity();
        assertEquals(AddBackgroundActivity.class.getName(), background.getComponent().getClassName());
        // getBooleanExtra defaults to false here, so the assert fails if the fromMain extra is
        // missing.
        assertTrue(background.getBooleanExtra("fromMain", false));

        click(activity.findViewById(R.id.gallery));
        assertEquals(GalleryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionAsksAgainThenOpensTheSettings() {
        // No permissions are granted, so tapping the gallery requests both media permissions
        // instead of opening it.
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        click(activity.findViewById(R.id.gallery));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(MEDIA.length, request.requestedPermissions.length);

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Permission results are delivered by calling onRequestPermissionsResult directly with
        // both entries denied. The first denial shows an alert whose positive button, labelled
        // permission_allow, asks again.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        ShadowLooper.idleMainLooper();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_allow),
                first.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        request = shadow.getLastRequestedPermission();

        // The second denial shows another alert, and this time its positive button leads to the
        // app's settings page.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        ShadowLooper.idleMainLooper();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        // Permission requests go onto the same started-for-result queue, so earlier entries are
        // skipped until the settings intent turns up.
        while (!android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.intent.getAction())) {
            settings = shadow.getNextStartedActivityForResult(); // the permission requests before it
        }
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings request code is SETTINGS_REQUEST plus the MEDIA type's ordinal, so each
        // permission type gets its own code. For example, ordinal 0 gives SETTINGS_REQUEST itself.
        assertEquals(PermissionUtils.SETTINGS_REQUEST + PermissionUtils.PermissionType.MEDIA.ordinal(), settings.requestCode);
    }

    @Test
    public void mainLayoutOpensThePremiumScreen() throws Exception {
        MainActivity activity = start();
        click(activity.findViewById(R.id.main_layout));
        ShadowActivity.IntentForResult premium = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        assertEquals(1923, premium.requestCode);
        // The default of true passed to getBooleanExtra makes a missing extra fail this check, so
        // showRewardVideoDialog must be sent as false.
        assertFalse(premium.intent.getBooleanExtra("showRewardVideoDialog", true));

        // Back from the premium screen after a paid purchase (set here by reflection: the billing
        // stand-in never pays), the status text says so.
        java.lang.reflect.Field paid = billing.BillingManager.class.getDeclaredField("premium");
        paid.setAccessible(true);
        // The flag is set on the billingManager held by the activity's application, before the
        // result comes back.
        paid.setBoolean(((CutPasteApplication) activity.getApplication()).billingManager, true);
        // Even a canceled result refreshes the status text, which then reads btn_premium_used.
        shadowOf(activity).receiveResult(premium.intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.btn_premium_used),
                ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void errorsAndEventsGoToTheReporters() {
        start();
        // On SDK 35 the insets listener reports whether the system bars gave insets.
        boolean insetEvent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            insetEvent |= item.msg.startsWith("insets_");
        }
        // At least one Analytics entry must start with insets_. The loop ORs together the result
        // for every logged item.
        assertTrue(insetEvent);
        new ErrorReporter().logError(new IllegalStateException("boom"), "Exception");
        java.util.List<ShadowLog.LogItem> crashes = ShadowLog.getLogsForTag("Crashlytics");
        // ErrorReporter logs the message before the throwable, so they are the second-to-last and
        // last Crashlytics entries.
        assertEquals("Exception", crashes.get(crashes.size() - 2).msg);
        assertEquals("boom", crashes.get(crashes.size() - 1).throwable.getMessage());
    }

    @Test
    public void infoLinkOpensTheBrowser() {
        MainActivity activity = start();
        // Clicked without click()'s extra wait. The ACTION_VIEW intent must carry the further-info
        // URL string as its data.
        activity.findViewById(R.id.furtherinfo).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(activity.getString(R.string.lbl_server_url_further_info), view.getData().toString());
    }

    @Test
    public void backShowsTheExitDialogAndNoKeepsTheAppOpen() {
        MainActivity activity = start();
        // Back does not finish the activity but shows the exit dialog. Pressing no dismisses the
        // dialog and the activity stays open.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
