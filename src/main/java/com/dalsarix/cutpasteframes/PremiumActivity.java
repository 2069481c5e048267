/*
 * Hosts the premium offer screen and returns to the caller whether the user earned a reward.
 * onCreate reads intent extras and ad configuration from the application, then builds the offer
 * presenter inside the main layout and a separate reward offer dialog. If the application object
 * is not a CutPasteApplication, an error dialog is shown instead. Back presses, presenter
 * callbacks, ad callbacks and the email flow all end in closeWithResult, which lets the presenter
 * clean up and returns the rewarded flag. Before the screen closes, a back press may hide the
 * presenter's container and show the reward dialog instead.
 */
package com.dalsarix.cutpasteframes;

import util.DensityUtils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.ads.AdPlacement;
import app.common.ErrorReporter;
import premium.PremiumPresenter;
import premium.OfferDialogBuilder;
import offerdialog.DialogBuilder;
import offerdialog.OfferDialog;
import offerdialog.OfferText;
import adcallback.AdListener;

/**
 * Acts as the presenter's listener and as the ad listener, so both sources route their outcomes
 * back through the same close path.
 */
public class PremiumActivity extends AppCompatActivity implements PremiumPresenter.Listener, AdListener {
    public enum RewardDialogType {
        DEFAULT
    }
    /**
     * Stays null when the application is another type; most later steps check it before touching
     * billing, rewards or ad config.
     */
    private CutPasteApplication app;
    /**
     * Built only when app is non-null, so every use is guarded by a null check.
     */
    private PremiumPresenter presenter;

    /**
     * Comes from the showRewardVideoDialog intent extra and defaults to false; while false, a back
     * press always closes instead of offering the reward dialog.
     */
    private boolean showRewardVideo = false;
    /**
     * Set to true only by onRewardEarned and sent back to the caller as the isGetRewarded extra.
     */
    private boolean rewarded = false;
    private RewardDialogType rewardDialogType = RewardDialogType.DEFAULT;
    /**
     * The reward offer dialog; it is built at the end of onCreate and shown by hideAdContainer, so
     * a back press reaches it only after it exists.
     */
    private OfferDialog dialog = null;
    private OfferDialog.Listener dialogListener;
    /**
     * Tags the email activity so onActivityResult can tell its return apart; the same value is
     * appended to the error text shown when the application is missing.
     */
    private int requestCode = 4444;
    /**
     * Starts at 1 and is replaced by the configured value when app exists, where a missing entry
     * reads as 0; a value of 0 makes a back press close directly.
     */
    int rewardCount = 1;

    /**
     * Every exit path ends here, so the caller always gets RESULT_OK with the isGetRewarded extra,
     * even after an error or cancellation. The presenter is notified before finish so it can clean
     * up while the activity is still alive.
     */
    private void closeWithResult() {
        if (presenter != null) {
            Log.i("KKViewPager", "premiumPresenterInterface is NOT NULL: ");
            presenter.onClosing();
        }
        Intent intent = new Intent();
        intent.putExtra("isGetRewarded", rewarded);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Called through the insets listener on API 35 and above. Padding changes only when both the
     * status bar and navigation bar heights are positive; otherwise the 24dp top and 16dp bottom
     * base padding set in onCreate stays. For example, insets of top 63 and bottom 42 give padding
     * (left, 63, right, 42), which replaces the base padding entirely.
     */
    private static WindowInsetsCompat applySystemBarInsets(View rootView, WindowInsetsCompat insets) {
        // Apply padding only for system bars (status and navigation) on API 35+
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        int statusBarHeight = systemBars.top;
        int navigationBarHeight = systemBars.bottom;

        // Only apply padding if we have valid insets
        if (statusBarHeight > 0 && navigationBarHeight > 0) {
            rootView.setPadding(
                    systemBars.left,
                    statusBarHeight,
                    systemBars.right,
                    navigationBarHeight
            );
        }

        // Do not consume insets, allowing children to process them
        return insets;
    }


    /**
     * Shown when the offer screen cannot be built. It is not cancelable, so the user can leave
     * only through one of its two buttons, and both routes end in closeWithResult, either directly
     * or after the email activity returns.
     */
    private void showErrorDialog(String message, String subject, String emailContent) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.error_dialog);

        // Subject
        TextView subjectTextView = dialog.findViewById(R.id.subjectTextView);
        subjectTextView.setText(subject);

        // Message
        TextView messageTextView = dialog.findViewById(R.id.detailsTextView);
        messageTextView.setText(message);

        // Ok button click-listener
        Button okButton = dialog.findViewById(R.id.okButton);
        okButton.setText(getResources().getString(R.string.ok));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                closeWithResult();
            }
        });

        // sendEmail button click-listener
        Button emailButton = dialog.findViewById(R.id.emailButton);
        emailButton.setText(getResources().getString(R.string.sendEmail));
        emailButton.setVisibility(View.VISIBLE);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // With ACTION_SENDTO and a mailto URI, only email apps match the intent, so the
                // chooser never offers other share targets.
                emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.emailAddress) });
                // set the subject
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " V2.4 16");
                // set the content
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.unableToDisplayAds) + "\n"
                        + "\n" + emailContent + "\n\n"
                        + getResources().getString(R.string.deviceDetails) + "\n"
                        + DensityUtils.getDeviceInfo(PremiumActivity.this));

                try {
                    // Started for result with requestCode so that returning from the email app
                    // triggers onActivityResult, which closes this screen.
                    startActivityForResult(emailIntent, requestCode);
                } catch (ActivityNotFoundException ex) {
                    (new ErrorReporter()).logError(ex, "Exception");
                    ex.printStackTrace();
                    // With no email app installed, the dialog is already dismissed, so closing
                    // here keeps the user from being left on a blank screen.
                    closeWithResult();
                }
            }
        });


        // dialog background and animation
        if (dialog.getWindow() != null) {
            // The transparent background lets the layout's own shape show instead of the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.my_dialog2;
        }

        dialog.show();
    }

    /**
     * Hides the presenter's container before showing the reward dialog, so only the dialog is
     * visible; dialog is non-null here because onCreate builds it.
     */
    private void hideAdContainer() {
        findViewById(R.id.mainRelativeLayout).setVisibility(View.GONE);
        dialog.show();
    }


    /**
     * Sends the presenter's back request through onBackPressed so it gets the same premium and
     * reward check as the system back key.
     */
    @Override
    public void onBackRequested() {
        onBackPressed();
    }

    @Override
    public void onRewardEarned() {
        rewarded = true;
    }

    @Override
    public void onCloseRequested() {
        closeWithResult();
    }

    /**
     * The error text is ignored; any failure just returns to the caller with the current rewarded
     * flag.
     */
    @Override
    public void onFailed(String error) {
        closeWithResult();
    }


    @Override
    public void onCancelled() {

    }

    /**
     * Only the email activity's result is acted on; results tagged with any other request code are
     * passed to super and ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == this.requestCode) {
            closeWithResult();
        }
    }

    @Override
    public void onBackPressed() {
        // Refreshes the reward manager's premium flag before the decision below, so it matches the
        // application's current state.
        if (app != null)
            app.rewardManager.setPremium(app.isPremium());

        // Closes when rewards cannot or should not be offered. For example, a premium user,
        // showRewardVideo false, or rewardCount 0 all close at once; a non-premium user launched
        // with the extra true and a configured count of 1 sees the reward dialog instead.
        if (app == null || app.isPremium() || !showRewardVideo || rewardCount == 0) {
            closeWithResult();
        } else {
            hideAdContainer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // The navigation bar color is set on every API level; the status bar color is set only in
        // the edge-to-edge branch.
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.background50)); // Set navigation bar color

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Enable edge-to-edge
            WindowCompat.setDecorFitsSystemWindows(window, false);

            // Set status bar color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.background50));

            // Configure WindowInsetsController for light bars
            WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(
                    window, window.getDecorView());
            windowInsetsController.setAppearanceLightStatusBars(true); // Dark content for light status bar
            windowInsetsController.setAppearanceLightNavigationBars(true); // Dark content for light navigation bar
        } else {
            // Below API 35: no title bar, fullscreen
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_premium);

        // Apply system bar insets only for API 35+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // The base padding is only a starting value; applySystemBarInsets replaces it once
            // real bar heights arrive.
            View rootView = findViewById(R.id.rootLinearLayout);
            // Set base padding (e.g., 24dp top, 16dp bottom)
            int topPadding = DensityUtils.dpToPx(this, 24);
            int bottomPadding = DensityUtils.dpToPx(this, 16);
            rootView.setPadding(0, topPadding, 0, bottomPadding);

            // Apply insets
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) ->
                    applySystemBarInsets(v, insets));
            // Requests an insets pass now so the listener runs for the first layout instead of
            // waiting for the next change.
            ViewCompat.requestApplyInsets(rootView);
        }

        // The portrait lock applies only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getIntent() != null && getIntent().getExtras() != null) {
            showRewardVideo = getIntent().getBooleanExtra("showRewardVideoDialog", false);

            Serializable s = getIntent().getSerializableExtra("rewardVideoDialogType");
            // The cast assumes the extra holds a RewardDialogType; a Serializable of another type
            // would throw ClassCastException. A missing extra keeps DEFAULT.
            if (s != null && rewardDialogType != null) {
                rewardDialogType = (RewardDialogType) s;
            }
        }


        if (getApplication() instanceof  CutPasteApplication) {
            this.app = ((CutPasteApplication) getApplication());
        }

        if(this.app != null)
            rewardCount = app.adConfig.readValue(AdPlacement.PREMIUM_ACTIVITY_REWARDED, 0);

        List<String> adUnitIdList = new ArrayList<>();

        Resources res = getResources();

        // The banner ID comes first and the test ID second; the list is handed to the presenter in
        // this order.
        adUnitIdList.add(res.getString(R.string.pack4BannerGoldAdId));
        adUnitIdList.add(res.getString(R.string.TestAdUnitId));


        if (this.app != null) {
            Log.i("KKViewPager", "CutPasteApplication is Not Null: ");
            // PREMIUM DIALOG
            presenter = OfferDialogBuilder.create(this, this, app.billingManager)
                    .setTitle(res.getString(R.string.offerDialogTitle))
                    .setRewardedTitle(res.getString(R.string.getRewardedTitle))
                    .setSubtitle(res.getString(R.string.offerDialogSubtitle))
                    .setSupportEmail(res.getString(R.string.emailAddress))
                    .setTitleTextColor(res.getColor(R.color.textColor40))
                    .setTitleFont("Roboto_Medium.ttf")
                    .setHeaderFont("Roboto_Medium.ttf")
                    .setCloseButtonBackgroundColor(res.getColor(R.color.background50))
                    .setCloseButtonScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setHeaderBackgroundColor(res.getColor(R.color.background50))
                    .setHeaderTextColor(res.getColor(R.color.textColor40))
                    .setHeaderTextSize(18)
                    .setCloseButtonImage("clear_bg")
                    .setCloseButtonSize(30, 30)
                    .setCloseButtonMargins(10, 0, 0, 0)
                    .setCloseButtonPadding(0)
                    .setPriceBackgroundColor(res.getColor(R.color.background50))
                    .setListPriceText(res.getString(R.string.offerDialogOneTimeListPriceString))
                    .setListPriceTextColor(res.getColor(R.color.textColor40))
                    .setListPriceTextSize(18)
                    .setBulletImage("dot")
                    .setFeatureTextColor(res.getColor(R.color.textColor40))
                    .setFeatureTextSize(16)
                    .setFeatureMaxLines(3)
                    .setFeatureGravity(Gravity.NO_GRAVITY)
                    .setFeatureLineSpacing(2)
                    .setFeatureMarginStart(0)
                    .setFeatureMarginEnd(0)
                    .setOfferTextColor(res.getColor(R.color.textColor40))
                    .setBannerImage("offer_banner")
                    .setBannerTextColor(res.getColor(R.color.textColor40))
                    .setContentBackgroundColor(res.getColor(R.color.background50))
                    .setCardBackgroundColor(res.getColor(R.color.background50))
                    .setListBackgroundColor(res.getColor(R.color.background50))
                    .setShowRewardedOption(true)
                    .setSelectedTabTextColor(res.getColor(R.color.textColor40))
                    .setTabBackgroundColor(res.getColor(R.color.background50))
                    .setTabTextColor(res.getColor(R.color.textColor40))
                    .setDividerColor(res.getColor(R.color.textColor40))
                    .setBackgroundImage(null)
                    .setPurchaseButtonTextColor(res.getColor(R.color.background50))
                    .setPurchaseButtonBackground("custombuttons")
                    .setPurchaseButtonHeight(35)
                    .setPurchaseButtonPadding(5, 5, 5, 5)
                    .setPriceTextColor(res.getColor(R.color.background50))
                    .setPurchaseButtonTextSize(18)
                    .setRewardButtonBackground("custombuttons")
                    .setRewardButtonTextColor(res.getColor(R.color.textColor40))
                    .setRewardButtonTextSize(20)
                    .setFooterTextColor(res.getColor(R.color.textColor40))
                    .setFooterTextSize(15)
                    .build();

            // Ad unit IDs are set after build, and the presenter's view is then attached inside
            // mainRelativeLayout, the container that hideAdContainer later hides.
            presenter.setAdUnitIds(adUnitIdList);

            ((RelativeLayout) findViewById(R.id.mainRelativeLayout)).addView(presenter.getView());
        } else {
            Log.i("KKViewPager", "CutPasteApplication is Null: ");
            // Without the application object there is no billing manager for the presenter, so the
            // user is offered a support email instead; the subject line carries the ads error
            // text.
            showErrorDialog(getResources().getString(R.string.emailPrompt),
                    getResources().getString(R.string.unableToDisplayAds), "ERROR CODE:" + requestCode);
        }

        // REWARD ADS DIALOG
        this.dialogListener = new OfferDialog.Listener() {
            @Override
            public void onClose() {
                if (dialog != null)
                    dialog.dismiss();

                if (rewardDialogType == RewardDialogType.DEFAULT)
                    closeWithResult();
            }

            @Override
            public void onReward() {
                if (dialog != null)
                    dialog.dismiss();

                if (rewardDialogType == RewardDialogType.DEFAULT && app != null)
                    app.rewardManager.showRewardedAd(PremiumActivity.this, rewardCount, PremiumActivity.this);
                else
                    onCloseRequested();
            }
        };

        // DEFAULT
        dialog = DialogBuilder
                .create(this, dialogListener)
                .setTitleFont("Roboto_Medium.ttf")
                .setMessageFont("Roboto_Medium.ttf")
                .setTitleTextColor(res.getColor(R.color.textColor5))
                .setTitleTypefaceStyle(Typeface.NORMAL)
                .setTitleTextSize(20)
                .setMessageTextColor(res.getColor(R.color.textColor5))
                .setMessageTypefaceStyle(Typeface.NORMAL)
                .setSubtitleTextColor(res.getColor(R.color.textColor5))
                .setMessageTextSize(18)
                .setPositiveButtonTextColor(res.getColor(R.color.background50))
                .setNegativeButtonTextColor(res.getColor(R.color.background50))
                .setButtonTextSize(16)
                .setNegativeButtonBackground("custombuttons")
                .setPositiveButtonBackground("custombuttons")
                .setButtonPadding(DensityUtils.dpToPx(this, 10), DensityUtils.dpToPx(this, 5), DensityUtils.dpToPx(this, 10), DensityUtils.dpToPx(this, 5))
                .setButtonHeight(DensityUtils.dpToPx(this, 30))
                .build();

        OfferText offerText = new OfferText();

        // Text is filled in only for DEFAULT; any other type would leave the OfferText fields
        // unset.
        if (rewardDialogType == RewardDialogType.DEFAULT) {
            // DEFAULT
            offerText.setTitle(res.getString(R.string.rewardAdDialogTitle));
            offerText.setSubtitle(res.getString(R.string.rewardAdDialogSubtitle));
            offerText.setButtonText(res.getString(R.string.rewardAdDialogButton));
            offerText.setAppName(res.getString(R.string.cutPasteAppName));
        }

        // The text is applied after build, so the dialog's content is ready before hideAdContainer
        // first shows it.
        dialog.setOfferText(offerText);
    }

    @Override
    protected void onDestroy() {
        // Lets the presenter release its resources before super.onDestroy runs; it is skipped when
        // the presenter was never built.
        if (presenter != null) {
            presenter.onDestroy();
        }

        super.onDestroy();
    }
}
