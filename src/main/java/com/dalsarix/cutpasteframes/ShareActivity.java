/*
 * Shows the finished picture, lets the user share it, and offers feedback, premium and ad actions
 * on the same screen. onCreate reads the image URI and the intent flags, loads the preview, fills
 * the three-tab arrays and wires every button. The share path runs through showInterstitialAd,
 * whose AdCallback ends in onShareReady and then shareImage. The premium path runs through
 * showProcessingDialog, which renders and saves the image on a worker thread with
 * prepareSharedImage, then reloads the preview from the saved URI. The "feedBack" preference and
 * request code 100 decide whether the feedback panel or the native ad banner is visible.
 */
package com.dalsarix.cutpasteframes;

import ads.AdBannerHolder;
import ads.NativeAds;

import util.BitmapLoader;
import util.BitmapSaver;
import util.DensityUtils;

import callbacks.AdCallback;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import app.ads.AdPlacement;
import app.common.BitmapUtils;
import app.common.ErrorReporter;

/**
 * Acts as the click listener for the tab rows and the feedback buttons, and as the AdCallback
 * passed to the interstitial, so openPremium and onShareReady are reached from the ad manager.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener, AdCallback {
    /**
     * Zoomable preview, first set from the incoming URI and set again after a successful save.
     */
    SubsamplingScaleImageView photoView;
    RelativeLayout topPanel, previewContainer, adButton, developerButton, premiumButton;
    ImageButton homeButton;
    SharedPreferences prefs;
    LinearLayout feedbackPanel, optionsPanel;
    SharedPreferences.Editor prefsEditor;
    private AdBannerHolder adBanner;

    /**
     * Pads the root view by the system bar insets only when both the top and bottom insets are
     * positive; otherwise the fixed padding set in onCreate stays. The insets are returned
     * unchanged, so child views still receive them.
     */
    private static WindowInsetsCompat applySystemBarPadding(View view, WindowInsetsCompat insets) {
        Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        int topInset = systemBarInsets.top;
        int bottomInset = systemBarInsets.bottom;
        if (topInset > 0 && bottomInset > 0) {
            view.setPadding(systemBarInsets.left, topInset, systemBarInsets.right, bottomInset);
        }
        return insets;
    }
    Typeface font;
    /**
     * The index order is save, share, feedback, matching tabIcons and tabLabels; onCreate fills
     * all three arrays, so showPanel and highlightTab must not run before it.
     */
    RelativeLayout contentPanels[] = new RelativeLayout[3];
    TextView titleText, tabLabels[] = new TextView[3];
    ImageView tabIcons[] = new ImageView[3];
    /**
     * All three flags come from onCreate's intent extras, except processingSucceeded, which the
     * worker thread in showProcessingDialog sets and its dismiss listener reads.
     */
    private boolean showTransparentBg = false, fromAddBackground = false, processingSucceeded = false;
    /**
     * elapsedRealtime time of the last accepted tap; starts at 0, so the first tap passes.
     */
    private long lastClickTime = 0;
    private CutPasteApplication application;
    /**
     * Starts as the intent's data URI and is replaced by whatever BitmapSaver returns, so later
     * previews and shares use the saved file.
     */
    private Uri imageUri;
    /**
     * Registered in onCreate; it carries the PremiumActivity result back to onPremiumResult.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Only RESULT_OK leads on to sharing; a cancelled premium screen does nothing here.
     */
    private void onPremiumResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            onShareReady();
        }
    }

    private void showInterstitialAd() {
        if (application != null) {
            // The ad unit for this placement is read from the app's ad config, with 0 as the
            // fallback value.
            int adUnitId = application.adConfig.readValue(AdPlacement.SHARE_ACTIVITY_INTERSTITIAL, 0);
            // Passing this as the callback lets the ad manager continue into openPremium or
            // onShareReady.
            application.adManager.showInterstitial(this, adUnitId, this);
        } else {
            // Without the app object there is no ad manager, so sharing starts at once.
            onShareReady();
        }
    }

    private void showProcessingDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_layout);
        TextView progressText = (TextView) dialog.findViewById(R.id.progress_text);
        progressText.setText(getResources().getString(R.string.progress_layout_message));
        progressText.setTypeface(font);
        // The dialog cannot be cancelled, so it stays up until the worker thread dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        // Reset before the thread starts, so a true value from an earlier run cannot report
        // success for this one.
        processingSucceeded = false;
        Thread pThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If prepareSharedImage throws, this assignment never happens, the flag stays
                    // false, and the dismiss listener shows the allocation error toast.
                    processingSucceeded = prepareSharedImage();
                    // Keeps the dialog visible for at least one extra second after the work ends.
                    Thread.sleep(1000);
                } catch (Exception | OutOfMemoryError e) {
                    ErrorReporter errorReporter = new ErrorReporter();
                    errorReporter.logError(e, "Exception");
                }
                // Dismissal happens after success and after failure alike; that is what triggers
                // the listener below.
                dialog.dismiss();
            }
        });
        pThread.start();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (processingSucceeded) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.saveImgSuccess) + " " + getResources().getString(R.string.share_label),
                            Toast.LENGTH_SHORT).show();
                    try {
                        // imageUri may now point at the file prepareSharedImage just saved.
                        photoView.setImage(ImageSource.uri(imageUri));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter errorReporter = new ErrorReporter();
                        errorReporter.logError(e, "Exception");
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.bitmap_alloc_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the bitmap to save from one of two sources chosen by fromAddBackground, then saves
     * it. It returns true only when BitmapSaver hands back a non-null URI. Any failure inside the
     * try blocks is logged and gives false.
     */
    private boolean prepareSharedImage() {
        Bitmap saveToFile = null;
        if (fromAddBackground) {
            // Here the background result is saved as a mutable copy. This call is outside the try
            // blocks below, so a failure here, out of memory too, reaches the caller's catch.
            saveToFile = AddBackgroundActivity.bgBitmap.copy(AddBackgroundActivity.bgBitmap.getConfig(), true);
        } else {
            // As in the branch above, this copy sits outside the try, so its errors reach the
            // caller's catch instead of returning false.
            Bitmap frameBmp = FeatherActivity.resultBitmap.copy(FeatherActivity.resultBitmap.getConfig(), true);
            try {
                // The source photo comes from EraserActivity's URI, loaded at FeatherActivity's
                // target size.
                Bitmap photoBitmap = BitmapLoader.loadScaledBitmap(this, EraserActivity.imageUri, FeatherActivity.targetSize, new ErrorReporter());
                // The frame is stretched to the photo's exact size before masking. For example, a
                // 720x720 frame over a 1080x1440 photo becomes 1080x1440.
                Bitmap alignedFrame = Bitmap.createScaledBitmap(frameBmp, photoBitmap.getWidth(), photoBitmap.getHeight(), true);
                Bitmap composite = BitmapUtils.maskBitmap(photoBitmap, alignedFrame);
                // The photo is no longer needed once the composite exists, so its memory is freed
                // before the next allocation.
                photoBitmap.recycle();
                // A new bitmap of the composite's size and config is filled with white first, so
                // transparent pixels of the masked result come out white.
                saveToFile = Bitmap.createBitmap(composite.getWidth(), composite.getHeight(), composite.getConfig());
                Canvas canvas = new Canvas(saveToFile);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(composite, 0, 0, null);
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                ErrorReporter errorReporter = new ErrorReporter();
                errorReporter.logError(oom, "Exception");
                Log.i("texting", "In OutOfMemoryError " + oom.getMessage());
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter errorReporter = new ErrorReporter();
                errorReporter.logError(e, "Exception");
                return false;
            }
        }
        try {
            // The current imageUri is passed in, and the returned URI replaces it; a null result
            // makes this method return false.
            imageUri = BitmapSaver.saveBitmap(this, saveToFile, imageUri, new ErrorReporter());
            return imageUri != null;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter errorReporter = new ErrorReporter();
            errorReporter.logError(e, "Exception");
            return false;
        }
    }

    private void sendFeedbackEmail() {
        // The mailto URI carries the support address, an empty cc, and a subject and body passed
        // through Uri.encode so that spaces and symbols survive as query values.
        String uriText =
                "mailto:" + getResources().getString(R.string.support_email) +
                        "?cc=" + "" +
                        "&subject=" + Uri.encode(getResources().getString(R.string.app_name) + " V2.4 16") +
                        "&body=" + Uri.encode(getResources().getString(R.string.feedback_text));
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        Uri emailUri = Uri.parse(uriText);
        sendIntent.setData(emailUri);
        try {
            // Request code 100 makes onActivityResult swap the feedback panel for the native ad
            // when the mail app returns.
            startActivityForResult(sendIntent, 100);
            return;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.need_email_accnt),
                    Toast.LENGTH_SHORT).show();
            ErrorReporter errorReporter = new ErrorReporter();
            errorReporter.logError(e, "Exception");
        }
    }

    private void shareImage() {
        String shareMessage = getResources().getString(R.string.share_content1) + " "
                + getResources().getString(R.string.app_name) + ". " +
                getResources().getString(R.string.share_content2) + "\n\n";
        String shareSubject = getResources().getString(R.string.app_name);
        // The premium flag is false when the app object is missing.
        boolean isPremium = application != null && application.isPremium();
        BitmapLoader.shareFile(this, imageUri, shareSubject, shareMessage, isPremium, BitmapSaver.ShareType.IMAGE, new ErrorReporter());
    }

    /**
     * msg is shown only when isError is true; otherwise the text is the save-success string
     * followed by message.
     */
    private void showMessageDialog(String msg, final boolean isError, String message) {
        final Dialog msgDlg = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        msgDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        msgDlg.setCancelable(true);
        msgDlg.setContentView(R.layout.ezy_alert_view);
        TextView msgTxt = (TextView) msgDlg.findViewById(R.id.message_text);
        msgTxt.setTypeface(font);
        if (isError) {
            msgTxt.setText(msg);
        } else {
            msgTxt.setText(getResources().getString(R.string.saveImgSuccess) + " " + message);
        }
        Button got_it_button = (Button) msgDlg.findViewById(R.id.got_it_button);
        got_it_button.setTypeface(font, Typeface.BOLD);
        got_it_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isError) {
                    // An error dialog closes the whole activity, because there is no image to
                    // show.
                    finish();
                }
                msgDlg.dismiss();
            }
        });
        // The slide animation is set on the window before show so it applies to this dialog.
        WindowManager.LayoutParams wmlp = msgDlg.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.DialogSlideAnim;
        msgDlg.show();
    }

    /**
     * Accepts at most one tap per 1500 ms; rejected taps do not move lastClickTime. For example,
     * after an accepted tap at 10000 ms, a tap at 11000 ms gives 1000 < 1500 and is rejected,
     * while one at 11500 ms gives 1500 and is accepted.
     */
    private boolean isClickAllowed() {
        long currentTime = SystemClock.elapsedRealtime();
        if ((currentTime - lastClickTime) < 1500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Shows the panel whose view id matches and sets the rest to GONE, so they take no layout
     * space; an id that matches none hides all three.
     */
    public void showPanel(int panelId) {
        for (int i = 0; i < contentPanels.length; i++)
            if (contentPanels[i].getId() == panelId) {
                contentPanels[i].setVisibility(View.VISIBLE);
            } else contentPanels[i].setVisibility(View.GONE);
    }

    /**
     * Colours the matching label as selected and every other label as unselected.
     */
    public void highlightTab(int tabId) {
        for (int i = 0; i < tabLabels.length; i++) {
            if (tabLabels[i].getId() == tabId) {
                tabLabels[i].setTextColor(ContextCompat.getColor(this, R.color.txt_selected));
            } else {
                tabLabels[i].setTextColor(ContextCompat.getColor(this, R.color.txt_unselected));
            }
        }
    }

    @Override
    public void openPremium() {
        Intent premIntent = new Intent(this, PremiumActivity.class);
        // This path opens PremiumActivity without the reward video dialog, unlike the premium
        // button in onCreate.
        premIntent.putExtra("showRewardVideoDialog", false);
        resultLauncher.launch(premIntent);
    }

    @Override
    public void onShareReady() {
        shareImage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is handled whatever the result code is, because neither the mail app nor the
        // store page reports a useful result.
        if (requestCode == 100) { // returned from the feedback e-mail or store page
            feedbackPanel.setVisibility(View.GONE);
            findViewById(R.id.share_banner).setVisibility(View.VISIBLE);
            NativeAds.BannerStyle style = new NativeAds.BannerStyle();
            style.titleColor = getResources().getColor(R.color.ad_title);
            style.titleFont = "Roboto_Medium.ttf";
            style.buttonColor = getResources().getColor(R.color.app_sel_color);
            style.buttonFont = "Roboto_Medium.ttf";
            style.accentColor = getResources().getColor(R.color.app_sel_color);
            style.bodyColor = getResources().getColor(R.color.ad_title);
            if (application != null)
                application.adManager.showNativeAd(this, (ViewGroup) findViewById(R.id.share_banner), style);
        }
        // Request 1923 comes from the premium button. The image is processed only if the user is
        // now premium or PremiumActivity reported a reward through "isGetRewarded".
        if (resultCode == RESULT_OK && requestCode == 1923) {
            if (application != null) {
                if (application.isPremium()) {
                    findViewById(R.id.premium_button).setVisibility(View.GONE);
                    showProcessingDialog();
                } else if (data != null && data.getBooleanExtra("isGetRewarded", false)) {
                    findViewById(R.id.premium_button).setVisibility(View.GONE);
                    showProcessingDialog();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.google_ply: {
                // commit writes synchronously, so the flag is stored before the store page opens
                // and the next onCreate hides the feedback panel.
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();
                String storeUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(storeUrl));
                startActivityForResult(browserIntent, 100);
                break;
            }
            case R.id.email1:
            case R.id.email: {
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();
                sendFeedbackEmail();
                break;
            }
            // The settings tab shows the feedback panel. In each tab case the selected tab's icon
            // gets its "on" drawable and the other two get their "off" drawables.
            case R.id.setting_bg_clr:
            case R.id.setting_bg_clr_bg: {
                optionsPanel.setVisibility(View.GONE);
                tabIcons[0].setBackgroundResource(R.drawable.save_off);
                tabIcons[1].setBackgroundResource(R.drawable.share_no);
                tabIcons[2].setBackgroundResource(R.drawable.feedback_yes);
                highlightTab(R.id.feedback_text);
                showPanel(R.id.feedback_panel);
                break;
            }
            case R.id.save_bg_clr:
            case R.id.save_bg_clr_bg: {
                optionsPanel.setVisibility(View.GONE);
                tabIcons[0].setBackgroundResource(R.drawable.save);
                tabIcons[1].setBackgroundResource(R.drawable.share_no);
                tabIcons[2].setBackgroundResource(R.drawable.feedback_no);
                highlightTab(R.id.save_bg_clr_txt);
                showPanel(R.id.save_content_panel);
                break;
            }
            // The share tab maps to other_content_panel, index 1 of the panel array.
            case R.id.share_bg_clr:
            case R.id.share_bg_clr_bg: {
                optionsPanel.setVisibility(View.GONE);
                tabIcons[0].setBackgroundResource(R.drawable.save_off);
                tabIcons[1].setBackgroundResource(R.drawable.share);
                tabIcons[2].setBackgroundResource(R.drawable.feedback_no);
                highlightTab(R.id.share_bg_clr_txt);
                showPanel(R.id.other_content_panel);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        win.setNavigationBarColor(ContextCompat.getColor(this, R.color.app_sel_color));
        int sdkVersion = Build.VERSION.SDK_INT;
        // On API 35 and later the window is drawn edge to edge, so the system bar colours and
        // light icons are set here and padding comes from the inset listener below.
        if (sdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(win, false);
            win.setStatusBarColor(ContextCompat.getColor(this, R.color.app_sel_color));
            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(win, win.getDecorView());
            insetsController.setAppearanceLightStatusBars(true);
            insetsController.setAppearanceLightNavigationBars(true);
        } else {
            // requestWindowFeature must run before setContentView, which is why this branch comes
            // before the layout is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_share);
        if (sdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View mainView = findViewById(R.id.keyboard);
            // Fallback padding of 24 dp at the top and 16 dp at the bottom; the inset listener
            // replaces it only when both bars report a size.
            mainView.setPadding(0, DensityUtils.dpToPx(this, 24), 0, DensityUtils.dpToPx(this, 16));
            ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, windowInsets) -> applySystemBarPadding(v, windowInsets));
            ViewCompat.requestApplyInsets(mainView);
        }
        if (getApplication() instanceof CutPasteApplication)
            application = (CutPasteApplication) getApplication();
        // Registration happens in onCreate because result launchers must be registered before the
        // activity is started.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onPremiumResult);
        // This preferences file holds the "feedBack" flag that decides between the feedback panel
        // and the ad banner.
        prefs = getSharedPreferences("WatermarkPrefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        font = Typeface.createFromAsset(getAssets(), "Roboto_Medium.ttf");
        // A null URI here leads to the error dialog in the posted runnable below.
        imageUri = getIntent().getData();
        if (application != null) {
            NativeAds.BannerStyle style = new NativeAds.BannerStyle();
            style.titleColor = getResources().getColor(R.color.ad_title);
            style.titleFont = "Roboto_Medium.ttf";
            style.buttonColor = getResources().getColor(R.color.app_sel_color);
            style.buttonFont = "Roboto_Medium.ttf";
            style.accentColor = getResources().getColor(R.color.app_sel_color);
            style.bodyColor = getResources().getColor(R.color.ad_title);
            application.adManager.showNativeAd(this, (ViewGroup) findViewById(R.id.share_banner), style);
        }
        photoView = (SubsamplingScaleImageView) findViewById(R.id.photo);
        topPanel = (RelativeLayout) findViewById(R.id.toppanel);
        homeButton = (ImageButton) findViewById(R.id.home_button);
        adButton = (RelativeLayout) findViewById(R.id.ad_button);
        developerButton = (RelativeLayout) findViewById(R.id.developer_button);
        premiumButton = (RelativeLayout) findViewById(R.id.premium_button);
        titleText = (TextView) findViewById(R.id.title_text);
        ((TextView) findViewById(R.id.restore_shadow_txt)).setTypeface(this.font, Typeface.BOLD);
        Intent mainIntent = getIntent();
        showTransparentBg = mainIntent.getBooleanExtra("showTbg", false);
        boolean showShareOnly = mainIntent.getBooleanExtra("shareOnly", false);
        fromAddBackground = mainIntent.getBooleanExtra("fromAddBackground", false);
        // The premium button is hidden for transparent-background images, for share-only launches,
        // and for premium users.
        if (showTransparentBg || showShareOnly) {
            findViewById(R.id.premium_button).setVisibility(View.GONE);
        }
        if (application != null && application.isPremium())
            findViewById(R.id.premium_button).setVisibility(View.GONE);
        // Share-only launches skip the save-success dialog.
        if (!showShareOnly)
            showMessageDialog("", false, getResources().getString(R.string.share_label));
        previewContainer = (RelativeLayout) findViewById(R.id.main_share_panel);
        // Posting waits until the view has been laid out before the preview is loaded.
        previewContainer.post(new Runnable() {
            @Override
            public void run() {
                if (imageUri != null) {
                    Log.i("KKViewPager", "fileURI is not Null: ");
                    photoView.setImage(ImageSource.uri(imageUri));
                    if (showTransparentBg) {
                        final ImageView pBGView = (ImageView) findViewById(R.id.main_image);
                        // A second post waits for main_image to be measured, so getWidth and
                        // getHeight give the real size for the tiled transparency pattern.
                        pBGView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    pBGView.setImageBitmap(
                                            BitmapUtils.createTiledBitmap(
                                                    ShareActivity.this, R.drawable.trans_asset,
                                                    pBGView.getWidth(), pBGView.getHeight()
                                            )
                                    );
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ErrorReporter errorReporter = new ErrorReporter();
                                    errorReporter.logError(e, "Exception");
                                }
                            }
                        });
                    }
                } else {
                    Log.i("KKViewPager", "fileURI is Null: ");
                    showMessageDialog(getResources().getString(R.string.error_message), true, "");
                }
            }
        });
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareActivity.this.finish();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to a MainActivity already in the stack and
                // removes the activities above it, instead of opening a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounced so a double tap cannot request two interstitials.
                if (isClickAllowed())
                    showInterstitialAd();
            }
        });
        developerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    String developerPageUrl = "https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.dev_id);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(developerPageUrl));
                    startActivity(browserIntent);
                }
            }
        });
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    Intent premIntent = new Intent(ShareActivity.this, PremiumActivity.class);
                    premIntent.putExtra("showRewardVideoDialog", true);
                    premIntent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.DEFAULT);
                    // Request code 1923 sends the result to onActivityResult, which starts
                    // processing for premium or rewarded users.
                    startActivityForResult(premIntent, 1923);
                }
            }
        });
        ((RelativeLayout) findViewById(R.id.share_bg_clr)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.save_bg_clr)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.setting_bg_clr)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.share_bg_clr_bg)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.save_bg_clr_bg)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.setting_bg_clr_bg)).setOnClickListener(this);
        findViewById(R.id.email).setOnClickListener(this);
        findViewById(R.id.email1).setOnClickListener(this);
        findViewById(R.id.google_ply).setOnClickListener(this);
        // These arrays are filled after the listeners are set; clicks cannot arrive before
        // onCreate returns, so onClick always sees them filled.
        tabIcons[0] = findViewById(R.id.save_bg_clr_icon);
        tabIcons[1] = findViewById(R.id.share_bg_clr_icon);
        tabIcons[2] = findViewById(R.id.feedback_icon);
        tabLabels[0] = findViewById(R.id.save_bg_clr_txt);
        tabLabels[1] = findViewById(R.id.share_bg_clr_txt);
        tabLabels[2] = findViewById(R.id.feedback_text);
        contentPanels[0] = findViewById(R.id.save_content_panel);
        contentPanels[1] = findViewById(R.id.other_content_panel);
        contentPanels[2] = findViewById(R.id.feedback_panel);
        feedbackPanel = findViewById(R.id.feedback_lay);
        optionsPanel = findViewById(R.id.options_panel);
        // Once feedback has been given, the feedback panel is replaced by the native ad container.
        if (prefs.getBoolean("feedBack", false)) {
            feedbackPanel.setVisibility(View.GONE);
            findViewById(R.id.share_banner).setVisibility(View.VISIBLE);
        } else {
            feedbackPanel.setVisibility(View.VISIBLE);
            findViewById(R.id.share_banner).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.share_text)).setTypeface(font);
        ((TextView) findViewById(R.id.share_bg_clr_txt)).setTypeface(font);
        ((TextView) findViewById(R.id.save_bg_clr_txt)).setTypeface(font);
        ((TextView) findViewById(R.id.feedback_text)).setTypeface(font);
        ((TextView) findViewById(R.id.feedback_text2)).setTypeface(font);
        ((TextView) findViewById(R.id.save_text)).setTypeface(font);
        ((TextView) findViewById(R.id.setting_text)).setTypeface(font);
        ((TextView) findViewById(R.id.productsTxt1)).setTypeface(font, Typeface.BOLD);
        ((TextView) findViewById(R.id.appName_text)).setTypeface(font);
        ((TextView) findViewById(R.id.company_name_text)).setTypeface(font, Typeface.BOLD);
        ((TextView) findViewById(R.id.homepage_text)).setTypeface(font, Typeface.BOLD);
        ((TextView) findViewById(R.id.developer_text)).setTypeface(font);
        ((TextView) findViewById(R.id.productsTxt2)).setTypeface(font, Typeface.BOLD);
        ((TextView) findViewById(R.id.productsTxt3)).setTypeface(font, Typeface.BOLD);
        ((TextView) findViewById(R.id.productsTxt4)).setTypeface(font);
        ((TextView) findViewById(R.id.productsTxt5)).setTypeface(font, Typeface.BOLD);
        ((TextView) findViewById(R.id.share_msg_text)).setTypeface(font);
        ((TextView) findViewById(R.id.share_text_text)).setTypeface(font);
        ((TextView) findViewById(R.id.share_email_text)).setTypeface(font);
        ((TextView) findViewById(R.id.rating_text_msg)).setTypeface(font);
        if (application != null) {
            // The bottom banner is kept in adBanner so the lifecycle methods below can pause,
            // resume, remove or destroy it.
            int adUnitId = application.adConfig.readValue(AdPlacement.SHARE_ACTIVITY_BOTTOM_BANNER, 0);
            adBanner = application.adManager.loadBanner((ViewGroup) findViewById(R.id.activity_container), adUnitId, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adBanner != null) adBanner.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adBanner != null)
            adBanner.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user who became premium while away from this screen loses the banner on return.
        // Setting adBanner to null makes onPause and onDestroy skip it.
        if (application == null || !application.isPremium()) {
            if (adBanner != null) adBanner.resume();
        } else {
            if (adBanner != null) {
                adBanner.remove();
                adBanner = null;
            }
        }
    }
}
