/*
 * Hosts a video picker inside a screen: onCreate styles the system bars, inflates the layout, then
 * builds a single-selection VideoPicker that hands its root view back through
 * setDisplayMediaPickerView into the display_view frame, and finally loads a top banner when the
 * application object is CutPasteApplication. Back presses and activity results go from this
 * activity to the picker, and the picker calls back into goBack and showErrorDialog. setupLayout
 * has to run before the picker is built, because the picker's constructor already looks up
 * display_view and the banner code needs cutPasteApp. The lifecycle methods pause, resume, remove
 * or destroy the banner and let the picker drop its references.
 */
package com.dalsarix.video_picker;

import com.dalsarix.cutpasteframes.R;

import ads.AdBannerHolder;

import util.DensityUtils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.ads.AdPlacement;

import com.dalsarix.cutpasteframes.CutPasteApplication;

import picker.PickerController;
import picker.PickerView;

public class SelectVideoActivity extends AppCompatActivity implements PickerView {

    /**
     * Banner holder; it stays null when the application is not CutPasteApplication, and is set
     * back to null once a premium user is seen in onResume.
     */
    private AdBannerHolder adView;
    private CutPasteApplication cutPasteApp;
    private PickerController picker;
    /**
     * Replaced in onCreate by the "comingActivity" intent extra, which the picker uses to decide
     * how the next screen is started.
     */
    private String comingActivity = "";

    /**
     * Pads the toolbar with the system-bar insets only when both top and bottom are positive. With
     * top 80px and bottom 0, for example, the 24dp/16dp padding from onCreate stays. The insets
     * are returned unconsumed, so child views still receive them.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        int top = insets.top;
        int bottom = insets.bottom;
        if (top > 0 && bottom > 0) {
            view.setPadding(insets.left, top, insets.right, bottom);
        }
        return windowInsets;
    }

    /**
     * Calls the superclass directly because this class's onBackPressed forwards to the picker, and
     * the picker ends up calling goBack. Calling the override here would loop.
     */
    @Override
    public void goBack() {
        super.onBackPressed();
    }

    @Override
    public void showErrorDialog(String error_txt, final boolean finish_activity) {
        // The dialog cannot be cancelled and its retry button is hidden, so OK is the only way
        // out. OK also finishes the activity when finish_activity is true.
        Dialog reject_file_dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        reject_file_dialog.setContentView(R.layout.reject_file_dialog);
        reject_file_dialog.setCancelable(false);

        TextView title_txt = reject_file_dialog.findViewById(R.id.rjct_title_txt);
        TextView descrpition_txt = reject_file_dialog.findViewById(R.id.rjct_descrpition_txt);

        descrpition_txt.setText(error_txt);

        title_txt.setText(getResources().getString(R.string.oops));

        Button okButton = reject_file_dialog.findViewById(R.id.ok_btn);
        Button retry_btn = reject_file_dialog.findViewById(R.id.button_retry);
        retry_btn.setVisibility(View.GONE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reject_file_dialog.dismiss();
                if (finish_activity) finish();
            }
        });

        reject_file_dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker is null until onCreate has built it.
        if (picker != null) {
            picker.handleResult(requestCode, resultCode, data);
        }
    }

    /**
     * Deliberately skips super, so the screen closes only when the picker asks for it through
     * goBack.
     */
    @Override
    public void onBackPressed() {
        if (picker != null) {
            picker.back();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Navigation bar Color*/
        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.background_color));

        // On API 35 and above the window is drawn edge-to-edge with dark icons on light bars.
        // Older versions use fullscreen without a title instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);

            /** Status bar Color*/
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.background_color));

            WindowInsetsControllerCompat controller =
                    new WindowInsetsControllerCompat(window, window.getDecorView());
            controller.setAppearanceLightStatusBars(true);
            controller.setAppearanceLightNavigationBars(true);

        } else {
            // This has to happen before setContentView in setupLayout, because Android rejects
            // window features requested after content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setupLayout();

        // Gives the toolbar a default top and bottom padding, which the insets listener overrides
        // when both bar insets are present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View toolbar = findViewById(R.id.app_bar_main);
            toolbar.setPadding(0, DensityUtils.dpToPx(this, 24), 0, DensityUtils.dpToPx(this, 16));
            ViewCompat.setOnApplyWindowInsetsListener(toolbar, SelectVideoActivity::applyWindowInsets);
            ViewCompat.requestApplyInsets(toolbar);
        }

        comingActivity = getIntent().getStringExtra("comingActivity");

        picker = VideoPicker.builder(this)
                .setMaxSelection(1)
                .setComingFrom(comingActivity)
                .build();

        if (cutPasteApp != null) {
            // The banner id comes from the ad config and falls back to 0.
            int bannerId = cutPasteApp.adConfig.readValue(AdPlacement.SELECT_VIDEO_ACTIVITY_TOP_BANNER, 0);
            adView = cutPasteApp.adManager.loadBanner((ViewGroup) findViewById(R.id.adView), bannerId, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (picker != null) {
            picker.onDestroy();
        }
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // For a premium user the banner is removed and nulled for good in this instance, so later
        // pause and destroy calls skip it.
        if (cutPasteApp != null && cutPasteApp.isPremium()) {
            if (adView != null) {
                adView.remove();
                adView = null;
            }
        } else if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void setDisplayMediaPickerView(View view) {
        FrameLayout frameLayout = findViewById(R.id.display_view);
        frameLayout.addView(view);
    }

    /**
     * Sets the content view and caches the application object, and both must be done before the
     * picker and banner setup in onCreate.
     */
    public void setupLayout() {
        setContentView(R.layout.activity_select_video);

        if (getApplication() instanceof CutPasteApplication) {
            cutPasteApp = (CutPasteApplication) getApplication();
        }
    }

}
