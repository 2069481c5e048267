/*
 * Serves as the app's home screen, sending each button to the editor, gallery, background, premium
 * or video screens, and gating each action behind its runtime permission. A click first passes the
 * shared isClickAllowed debounce, then either runs the action, shows a permission dialog, or
 * launches a permission request. The launcher callbacks registered in onCreate check the
 * permission again and either run the same action or show the dialog. Picked images go to
 * CropActivity under request code 5, and onActivityResult forwards the cropped result to
 * EraserActivity. On API 35 and above, a window-insets listener pads the root layout and logs how
 * the insets arrived.
 */
package com.dalsarix.cutpasteframes;

import util.BitmapLoader;
import util.DensityUtils;
import util.PermissionUtils;
import util.PermissionUtils.PermissionType;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.ads.AdPlacement;
import app.common.BitmapUtils;
import app.common.ErrorReporter;

import com.dalsarix.video.ExtractBGFromVideo;

import java.util.Map;

/**
 * Also implements ImageResultListener, so onImagePicked can receive a URI from outside the
 * launcher flow and feed it into the same crop step.
 */
public class MainActivity extends AppCompatActivity implements callback.ImageResultListener {

    /**
     * Stays null when the Application object is not a CutPasteApplication; every use in this class
     * checks for null first, so premium and ad features are simply skipped in that case.
     */
    private CutPasteApplication app;
    Typeface fontMedium;
    RelativeLayout mainLayout;
    /**
     * Loaded from the "needForTut" preference in onCreate and read only by showTutorial.
     */
    private boolean firstRun = true;

    SharedPreferences preferences;
    private ActivityResultLauncher<String> imagePickerLauncher, videoPickerLauncher;
    private ActivityResultLauncher<String[]> imagePermissionLauncher, videoPermissionLauncher, mediaPermissionLauncher, mediaPickerLauncher;
    private ActivityResultLauncher<String[]> cameraPermissionLauncher;
    /**
     * A single flag shared by all permission types: once any dialog or denial path sets it to
     * true, later showPermissionDialog calls receive true for camera, image, video and media
     * alike.
     */
    private boolean permissionRequested = false;
    /**
     * Time on the elapsedRealtime clock of the last accepted click; it starts at 0, so the first
     * click is accepted.
     */
    private long lastClickTime = 0;
    private TextView statusText;
    TextView linkView;
    /**
     * Set by the insets listener on its first call; checkInsetsListener and the zero-insets log
     * both use it to tell whether the listener has run.
     */
    private boolean insetsApplied = false;


    /**
     * Attached to the main layout; opens PremiumActivity under request code 1923, which
     * onActivityResult checks to refresh the premium label.
     */
    View.OnClickListener premiumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isClickAllowed()) {
                Intent i = new Intent(MainActivity.this, PremiumActivity.class);
                i.putExtra("showRewardVideoDialog", false);
                startActivityForResult(i, 1923);
            }
        }
    };

    /**
     * Shown from onCreate only when media permission is already granted and the preference says
     * the tutorial is still needed; it offers only an open action, which loads a bundled sample
     * image into the eraser.
     */
    private void showTutorial() {
        if (firstRun) {
            final Dialog dialog = new Dialog(MainActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_unsaved_changes);
            TextView title = ( TextView ) dialog.findViewById( R.id.dialog_title );
            TextView msg = ( TextView ) dialog.findViewById( R.id.dialog_message );
            title.setText( getResources().getString(R.string.lbl_tutorial_tut) );
            msg.setText( getResources().getString(R.string.lbl_tutorial_des_tut ) );
            title.setTypeface( fontMedium );
            msg.setTypeface(  fontMedium  );
            // The unsaved-changes layout is reused here: its "no" button is relabeled as the open
            // action and its "yes" button is hidden below, leaving a single choice.
            Button btnOpen = ( Button ) dialog.findViewById( R.id.btn_no );
            btnOpen.setText( getResources().getString(R.string.open) );
            btnOpen.setTypeface( fontMedium );
            btnOpen.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Builds an android.resource URI from the package name and the
                            // drawable's resource id, so EraserActivity receives the bundled
                            // sample image in the same form as a picked image.
                            Uri imageUri = Uri.parse("android.resource://com.dalsarix.cutpasteframes/" + R.drawable.girl);
                            Intent intent = new Intent(MainActivity.this, EraserActivity.class);
                            intent.setData(imageUri);
                            startActivity(intent);
                        }
                    }
            );
            Button btnCancel = ( Button )dialog.findViewById( R.id.btn_yes );
            btnCancel.setVisibility( View.GONE );
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationForThumbs;
            dialog.show();
        }
    }

    /**
     * Handles three cases. When both top and bottom insets are 0, it logs once, and only if the
     * listener has never run. When both are positive, it replaces the default 24/16 dp padding
     * with the system-bar insets and logs on every call. When only one is positive (for example
     * top 63 and bottom 0), it changes nothing, so the default padding remains. It returns the
     * insets unconsumed, so child views still receive them.
     */
    private WindowInsetsCompat onApplyInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        int topInset = systemBars.top;
        int bottomInset = systemBars.bottom;

        if (topInset == 0 && bottomInset == 0) {

            if (!insetsApplied) {
                new ErrorReporter().logEvent(this,"insets_zero");
            }

        } else if (topInset > 0 && bottomInset > 0) {

            v.setPadding(systemBars.left, topInset, systemBars.right, bottomInset);
            new ErrorReporter().logEvent(this, "insets_not_zero");
        }

        // Set after either branch, so a second zero-inset pass no longer logs "insets_zero" and
        // the delayed check sees that the listener ran.
        insetsApplied = true;
        return insets;
    }

    // Reports when the insets listener has not run by the time this is posted.
    private void checkInsetsListener() {
        if (!insetsApplied) {
            new ErrorReporter().logEvent(this,"insets_listener_not_called");
        }
    }

    /**
     * Result of the image GetContent launcher; the URI is null when the user backs out of the
     * picker, and then nothing happens. A non-null URI must pass BitmapUtils.isValidImage before
     * cropping; otherwise a toast reports that the image was not found.
     */
    private void handlePickedImage(Uri uri) {
        if (uri != null) {
            if ( BitmapUtils.isValidImage ( MainActivity.this,uri) ) {
                Intent intent = new Intent( MainActivity.this, CropActivity.class );
                intent.setData(uri);
                // Request code 5 is the one onActivityResult matches to pass the cropped image on
                // to EraserActivity.
                startActivityForResult(intent, 5);
            }
            else {
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(R.string.lbl_image_not_found),
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

    /**
     * Video counterpart of handlePickedImage: a null URI is ignored and an invalid one shows a
     * toast. The "comingActivity" extra marks the launch as coming from the main screen.
     */
    private void handlePickedVideo(Uri uri) {
        if (uri != null) {
            if (BitmapUtils.isValidVideo(MainActivity.this, uri)) {
                try {
                    Intent intent = new Intent(MainActivity.this, ExtractBGFromVideo.class );
                    intent.setData(uri);
                    intent.putExtra( "comingActivity" , "main" );
                    startActivity(intent);
                }
                catch (Exception e) {
                    // A failure to start the video screen is logged and swallowed, so the home
                    // screen stays open.
                    new ErrorReporter().logError(e,"Exception");
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(R.string.lbl_video_not_found),
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

    /**
     * Called by the camera permission launcher. It ignores the result map and checks the
     * permission again directly, so the outcome depends only on the current grant. If the
     * permission is still missing, it shows the dialog, passing the current permissionRequested
     * value, and sets the flag afterwards so later calls see true.
     */
    private void onCameraPermissionResult ( Map<String, Boolean> result ) {
        if (PermissionUtils.hasPermission( MainActivity.this, PermissionType.CAMERA) ) {
            openCamera();
        } else {
            PermissionUtils.showPermissionDialog( this, getResources().getString( R.string.permission_required ), permissionRequested, PermissionType.CAMERA,cameraPermissionLauncher );
            permissionRequested = true;
        }
    }

    /**
     * Same re-check pattern as the camera callback, but on success it opens the image picker.
     */
    private void onImagePermissionResult ( Map<String, Boolean> result ) {
        if (PermissionUtils.hasPermission( MainActivity.this, PermissionType.IMAGE) ) {
            pickImage();
        } else {
            PermissionUtils.showPermissionDialog( this, getResources().getString( R.string.permission_required ), permissionRequested, PermissionType.IMAGE,imagePermissionLauncher );
            permissionRequested = true;
        }
    }

    /**
     * Same re-check pattern; on success it opens the video picker.
     */
    private void onVideoPermissionResult ( Map<String, Boolean> result ) {
        if (PermissionUtils.hasPermission( MainActivity.this, PermissionType.VIDEO) ) {
            pickVideo();
        } else {
            PermissionUtils.showPermissionDialog( this, getString( R.string.permission_required ), permissionRequested, PermissionType.VIDEO,videoPermissionLauncher );
            permissionRequested = true;
        }
    }

    /**
     * Media permission callback for the gallery button; on success it opens GalleryActivity and
     * re-prompts through mediaPickerLauncher.
     */
    private void onMediaPickerPermissionResult ( Map<String, Boolean> result ) {
        if (PermissionUtils.hasPermission( MainActivity.this, PermissionType.MEDIA) ) {
            openGallery();
        } else {
            PermissionUtils.showPermissionDialog( this, getString( R.string.permission_required ), permissionRequested, PermissionType.MEDIA,mediaPickerLauncher );
            permissionRequested = true;
        }
    }

    /**
     * Media permission callback for the add-background button; kept separate from the gallery
     * callback so each launcher resumes the action that asked for it.
     */
    private void onMediaPermissionResult ( Map<String, Boolean> result ) {
        if (PermissionUtils.hasPermission( MainActivity.this, PermissionType.MEDIA) ) {
            openAddBackground();
        } else {
            PermissionUtils.showPermissionDialog( this, getString( R.string.permission_required ), permissionRequested, PermissionType.MEDIA,mediaPermissionLauncher );
            permissionRequested = true;
        }
    }

    /**
     * Rejects any click within 1500 ms of the last accepted one. Rejected clicks do not move the
     * timestamp, so the window counts from the last success: after an accepted click at 10,000 ms,
     * a click at 11,000 is refused (1,000 < 1,500) and a click at 11,600 is accepted.
     * elapsedRealtime is used because it keeps running across sleep and ignores wall-clock
     * changes.
     */
    private boolean isClickAllowed() {
        long currentTime = SystemClock.elapsedRealtime();

        if (currentTime - lastClickTime < 1500) {
            return false;
        }

        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * The "fromMain" extra tells AddBackgroundActivity it was opened from this screen; it is
     * called only after media permission is confirmed.
     */
    public void openAddBackground() {
        Intent i = new Intent(MainActivity.this, AddBackgroundActivity.class);
        i.putExtra("fromMain", true);
        startActivity(i);
    }

    /**
     * Camera capture is handled by BitmapLoader; its result comes back through onActivityResult,
     * which hands every result to BitmapLoader.onCameraResult.
     */
    public void openCamera()
    {
        BitmapLoader.openCamera(this, new ErrorReporter());
    }

    /**
     * Uses the launcher registered in onCreate; handlePickedImage receives the result, limited to
     * image MIME types.
     */
    public void pickImage() {
        imagePickerLauncher.launch("image/*");
    }

    public void openGallery() {
        startActivity(new Intent(MainActivity.this, GalleryActivity.class));
    }

    /**
     * Same as pickImage but limited to video types, with handlePickedVideo receiving the result.
     */
    public void pickVideo() {
        videoPickerLauncher.launch("video/*");
    }

    /**
     * Sends a non-null URI straight to CropActivity under request code 5, without the isValidImage
     * check that handlePickedImage applies; a null URI shows the not-found toast.
     */
    @Override
    public void onImagePicked(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent( MainActivity.this, CropActivity.class );
            intent.setData(uri);
            startActivityForResult(intent, 5);
        }
        else {
            Toast.makeText(
                    MainActivity.this,
                    getResources().getString(R.string.lbl_image_not_found),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result, whatever its request code, goes to the BitmapLoader settings and camera
        // handlers before this activity's own request codes are checked.
        BitmapLoader.onSettingsResult(this, requestCode, resultCode, MainActivity.this, new ErrorReporter());
        BitmapLoader.onCameraResult(this, requestCode, resultCode, data, MainActivity.this, new ErrorReporter());

        // Cancelled or failed results skip the crop hand-off entirely, with no toast.
        if ( resultCode == RESULT_OK ) {
            switch ( requestCode ) {
                case 5:
                    // Both a missing result Intent and a missing URI show the same not-found
                    // toast, so the two failure cases look the same to the user.
                    if (data != null) {
                        Uri uri = data.getData();

                        if (uri != null) {
                            Intent intent = new Intent(MainActivity.this, EraserActivity.class);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(
                                    MainActivity.this,
                                    getResources().getString(R.string.lbl_image_not_found),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                    else {
                        Toast.makeText(
                                MainActivity.this,
                                getResources().getString(R.string.lbl_image_not_found),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                    break;
            }
        }

        // Returning from PremiumActivity updates the label only when the user is now premium; a
        // non-premium result leaves the text unchanged.
        if ( requestCode == 1923 && app != null ) {
            boolean isPremium = app.isPremium();
            if ( isPremium ) {
                statusText.setText( getResources().getString( R.string.btn_premium_used ) );
            }
        }
    }

    /**
     * Replaces the default back action with an exit confirmation dialog that can also show a
     * native ad. The default behaviour runs only if building or showing the dialog throws
     * IllegalStateException; any other exception propagates.
     */
    @Override
    public void onBackPressed() {
        try {
            final Dialog dialog = new Dialog(MainActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_exit_confirmation);
            try {
                if ( app != null ) {
                    // The ad placement is read from the remote ad configuration with a default of
                    // 0; any failure while loading the ad is logged, and the dialog is still shown
                    // without it.
                    int adPlacement = app.adConfig.readValue(AdPlacement.MAIN_ACTIVITY_NATIVE,0);
                    app.adManager.showNativeAd((FrameLayout) dialog.findViewById(R.id.admob_native_frame), adPlacement,true );
                }
            } catch (Exception e) {
                e.printStackTrace();
                new ErrorReporter().logError(e,"Exception");
            }
            Button noButton = (Button) dialog.findViewById(R.id.btn_no);
            noButton.setTypeface( fontMedium );
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        new ErrorReporter().logError(e,"Exception");
                    }
                }
            });
            Button yesButton = (Button) dialog.findViewById(R.id.btn_yes);
            yesButton.setTypeface( fontMedium );
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorReporter().logError(e, "Exception");
                    }
                    // Confirming exit ends the whole process rather than only this activity.
                    System.exit(0);
                    MainActivity.this.finish();
                }
            });
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationForThumbs;
            dialog.show();
        }
        catch (IllegalStateException e) {
            new ErrorReporter().logError(e,"Exception");
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features and flags are set before setContentView, because requestWindowFeature
        // throws if the content view is already set. The permission and picker launchers are
        // registered near the end, while still in onCreate, which the Activity Result API
        // requires. The click listeners read those launcher fields only when clicked, after
        // onCreate has finished.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.main_bg_light));
        // On API 35 and above the layout is drawn edge to edge with dark bar icons on a light
        // background; older versions use a full-screen window without a title instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.main_bg_light));
            WindowInsetsControllerCompat insetsController =
                    new WindowInsetsControllerCompat(window, window.getDecorView());
            insetsController.setAppearanceLightStatusBars(true);
            insetsController.setAppearanceLightNavigationBars(true);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View root = findViewById(R.id.root_layout);
            // Starting padding of 24 dp top and 16 dp bottom, converted to pixels; it stays in
            // place unless the insets listener later receives both a positive top and a positive
            // bottom inset.
            root.setPadding(
                    0,
                    DensityUtils.dpToPx(this, 24.0f),
                    0,
                    DensityUtils.dpToPx(this, 16.0f)
            );

            // The listener is attached first and then a pass is requested, so onApplyInsets runs
            // for the current insets; one second later the posted check logs if it still has not
            // been called.
            ViewCompat.setOnApplyWindowInsetsListener(root, this::onApplyInsets);
            ViewCompat.requestApplyInsets(root);
            root.postDelayed(this::checkInsetsListener, 1000);
        }

        if (getApplication() instanceof CutPasteApplication) {
            app = ( CutPasteApplication ) getApplication();
        }

        // Non-premium users get ads loaded here; premium users skip loading.
        if ( app != null ) {
            if ( ! app.isPremium() ) {
                app.adManager.loadAds(this);
            }
            else {
                app.adManager.setAdsEnabled(true);
            }
        }

        preferences = getSharedPreferences( "MyPrefs", Context.MODE_PRIVATE );
        // Defaults to true, so the tutorial is offered on a fresh install or after the preferences
        // have been cleared.
        firstRun=preferences.getBoolean("needForTut", true);
        mainLayout = (RelativeLayout) findViewById( R.id.main_layout );
        fontMedium = Typeface.createFromAsset( getAssets(), "Roboto_Medium.ttf" );
        TextView gallery = ( TextView ) findViewById( R.id.lbl_gallery );
        gallery.setTypeface( fontMedium );
        TextView addframe = ( TextView ) findViewById( R.id.lbl_add_background_image );
        addframe.setTypeface( fontMedium );
        TextView createpost = ( TextView ) findViewById( R.id.lbl_create_post );
        createpost.setTypeface( fontMedium );

        TextView lblTut = ( TextView ) findViewById( R.id.lbl_tut );
        lblTut.setTypeface( fontMedium );

        statusText = ( TextView ) findViewById( R.id.status_text );

        linkView = ( TextView ) findViewById( R.id.furtherinfo );
        linkView.setTypeface( fontMedium );
        linkView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The destination URL comes from a string resource and is opened by whatever app
                // handles ACTION_VIEW for it.
                String url = getResources().getString(R.string.lbl_server_url_further_info);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        findViewById( R.id.createpost ).setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Opens a chooser dialog with camera, library and video buttons. Each button
                    // runs the same three-way permission check as the other actions and then
                    // dismisses the chooser, whichever branch it takes.
                    if (isClickAllowed()) {
                        final Dialog dialog = new Dialog(MainActivity.this);
                        // The no-title feature is requested on the dialog's window before
                        // setContentView, in the required order.
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_create_post);
                        TextView dialog_txt = (TextView) dialog.findViewById(R.id.dialog_txt);
                        dialog_txt.setTypeface(fontMedium);
                        Button camera = (Button) dialog.findViewById(R.id.camera);
                        camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Permission already granted runs the action at once. When the
                                // system says to show a rationale, the app's dialog is shown first
                                // and the flag is set. Otherwise the launcher requests the
                                // permission directly, and the flag is not changed.
                                if (PermissionUtils.hasPermission( MainActivity.this, PermissionType.CAMERA)) {
                                    openCamera();
                                } else if (PermissionUtils.shouldShowRationale( MainActivity.this, PermissionType.CAMERA)) {
                                    PermissionUtils.showPermissionDialog( MainActivity.this, getResources().getString(R.string.permission_required), permissionRequested, PermissionType.CAMERA,cameraPermissionLauncher );
                                    permissionRequested = true;
                                } else {
                                    PermissionUtils.requestPermission( cameraPermissionLauncher, PermissionType.CAMERA);
                                }
                                dialog.dismiss();
                            }
                        });
                        Button libra = (Button) dialog.findViewById(R.id.libra);
                        libra.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (PermissionUtils.hasPermission( MainActivity.this, PermissionType.IMAGE)) {
                                    pickImage();
                                } else if (PermissionUtils.shouldShowRationale( MainActivity.this, PermissionType.IMAGE)) {
                                    PermissionUtils.showPermissionDialog(
                                            MainActivity.this, getResources().getString(R.string.permission_required), permissionRequested, PermissionType.IMAGE,
                                            imagePermissionLauncher
                                    );
                                    permissionRequested = true;
                                } else {
                                    PermissionUtils.requestPermission( imagePermissionLauncher, PermissionType.IMAGE);
                                }
                                dialog.dismiss();
                            }
                        });

                        Button video = (Button) dialog.findViewById(R.id.video);
                        video.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (PermissionUtils.hasPermission( MainActivity.this, PermissionType.VIDEO)) {
                                    pickVideo();
                                } else if (PermissionUtils.shouldShowRationale( MainActivity.this, PermissionType.VIDEO)) {
                                    PermissionUtils.showPermissionDialog(MainActivity.this, getString(R.string.permission_required), permissionRequested, PermissionType.VIDEO,videoPermissionLauncher);
                                    permissionRequested = true;
                                } else {
                                    PermissionUtils.requestPermission( videoPermissionLauncher, PermissionType.VIDEO);
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationForThumbs;
                        dialog.show();
                    }
                }
            }
        );

        findViewById( R.id.addframe ).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    // Uses mediaPermissionLauncher, whose callback opens AddBackgroundActivity;
                    // the gallery button below uses mediaPickerLauncher, even though both check
                    // the same MEDIA permission.
                    if (isClickAllowed()) {
                        if (PermissionUtils.hasPermission( MainActivity.this, PermissionType.MEDIA)) {
                            openAddBackground();
                        } else if (PermissionUtils.shouldShowRationale( MainActivity.this, PermissionType.MEDIA)) {
                            PermissionUtils.showPermissionDialog(
                                    MainActivity.this, getString(R.string.permission_required),
                                    permissionRequested, PermissionType.MEDIA,mediaPermissionLauncher
                            );
                            permissionRequested = true;
                        } else {
                            PermissionUtils.requestPermission( mediaPermissionLauncher,PermissionType.MEDIA);
                        }
                    }
                }
            }
        );

        findViewById( R.id.gallery ).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    // Same flow as add-background, but the granted path and the launcher callback
                    // both lead to GalleryActivity.
                    if (isClickAllowed()) {
                        if (PermissionUtils.hasPermission( MainActivity.this, PermissionType.MEDIA)) {
                            openGallery();
                        } else if (PermissionUtils.shouldShowRationale( MainActivity.this, PermissionType.MEDIA)) {
                            PermissionUtils.showPermissionDialog(
                                    MainActivity.this, getString(R.string.permission_required),
                                    permissionRequested, PermissionType.MEDIA,mediaPickerLauncher
                            );
                            permissionRequested = true;
                        } else {
                            PermissionUtils.requestPermission( mediaPickerLauncher,PermissionType.MEDIA);
                        }
                    }
                }
            }
        );

        findViewById( R.id.tutor ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view){
                        // Manual tutorial entry: unlike showTutorial, it has a cancel button and
                        // does not depend on the first-run flag or on permissions.
                        if (isClickAllowed()) {
                            final Dialog dialog = new Dialog(MainActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(true);
                            dialog.setContentView(R.layout.dialog_unsaved_changes);
                            TextView title = ( TextView ) dialog.findViewById( R.id.dialog_title );
                            TextView msg = ( TextView ) dialog.findViewById( R.id.dialog_message );
                            title.setText( getResources().getString(R.string.lbl_tutorial) );
                            msg.setText( getResources().getString(R.string.lbl_tutorial_des ) );
                            title.setTypeface( fontMedium );
                            msg.setTypeface(  fontMedium  );

                            Button btnCancel = ( Button ) dialog.findViewById( R.id.btn_no );
                            btnCancel.setTypeface( fontMedium );
                            btnCancel.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    }
                            );

                            Button btnOpen = ( Button )dialog.findViewById( R.id.btn_yes );
                            btnOpen.setTypeface( fontMedium );
                            btnOpen.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            // Clearing the preferences makes the editor show its tutorial again.
                                            SharedPreferences.Editor editor = preferences.edit();
                                            // clear() removes every key in "MyPrefs", not just the
                                            // tutorial flag.
                                            editor.clear();
                                            // commit writes the change synchronously, so the
                                            // cleared preferences are on disk before
                                            // EraserActivity starts and reads them.
                                            editor.commit();
                                            Uri imageUri = Uri.parse("android.resource://com.dalsarix.cutpasteframes/" + R.drawable.girl);
                                            Intent intent = new Intent(MainActivity.this, EraserActivity.class);
                                            intent.setData(imageUri);
                                            startActivity(intent);
                                        }
                                    }
                            );

                            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationForThumbs;
                            dialog.show();
                        }
                    }
                }
        );

        // Taps on the main layout background open the premium screen through the debounced
        // listener.
        mainLayout.setOnClickListener(premiumClickListener);

        // Each permission launcher has its own callback, so a grant resumes exactly the action
        // that asked for it; both pickers use GetContent, which returns null on cancel.
        imagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                this::handlePickedImage
        );

        videoPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                this::handlePickedVideo
        );

        cameraPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onCameraPermissionResult
        );

        imagePermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onImagePermissionResult
        );

        videoPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onVideoPermissionResult
        );

        mediaPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onMediaPickerPermissionResult
        );

        mediaPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onMediaPermissionResult
        );

        // The automatic tutorial appears only when media permission is already held at launch;
        // without it, no tutorial is shown until a later launch or the tutorial button.
        if ( PermissionUtils.hasPermission( MainActivity.this, PermissionType.MEDIA) ) {
            showTutorial();
        }
    }

    @Override
    protected void onResume() {
        // Sets the premium label on every resume, so a premium status that changes while the
        // screen is away shows up when it returns; without an app instance the label keeps its
        // layout text.
        super.onResume();
        if ( app != null ) {
            boolean isPremium = app.isPremium();
            if ( isPremium ) {
                statusText.setText( getResources().getString( R.string.btn_premium_used ) );
            }
            else {
                statusText.setText( getResources().getString( R.string.btn_premium ) );
            }
        }
    }
}
