/*
 * Shows the JPEG images saved under the app's name in a grid, newest first, and lets the user
 * share or delete them. A tap, or Share in the long-press menu, stores pendingPosition and runs an
 * interstitial when the application object is available; the ad flow or the premium screen then
 * calls onShareReady, which opens ShareActivity for that image. Delete stores pendingUri before
 * BitmapSaver.deleteImage, which is given this activity as its listener; onPhotoDeleted then drops
 * the image from the grid. The bottom banner follows the activity lifecycle and is removed on
 * resume once the user is premium.
 */
package com.dalsarix.cutpasteframes;

import util.DensityUtils;
import util.BitmapSaver;
import callbacks.AdCallback;
import a0.AdFlowListener;
import ads.AdBannerHolder;
import app.common.ErrorReporter;
import app.common.ImageAdapter;
import app.ads.AdPlacement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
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

import java.util.List;

/**
 * The activity passes itself as the listener both to showInterstitial and to
 * BitmapSaver.deleteImage, and handles the callbacks through the overrides below.
 */
public class GalleryActivity extends AppCompatActivity implements AdCallback, AdFlowListener {

    /**
     * This is the same list handed to the adapter, and onPhotoDeleted reads its size after the
     * adapter removal to choose the empty view.
     */
    List<Uri>        photos;
    Typeface typeface;

    private ActivityResultLauncher<Intent> premiumLauncher;

    /**
     * Only RESULT_OK continues the share that was waiting, using the pendingPosition stored
     * earlier; any other result drops it.
     */
    private void onPremiumResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            onShareReady();
        }
    }

    /**
     * Padding is replaced only when both the top and bottom bar insets are nonzero; for example,
     * top 63 with bottom 0 keeps the 24dp/16dp padding set in onCreate. The insets are returned
     * unchanged rather than consumed.
     */
    private static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat windowInsets) {
        Insets systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        int top = systemInsets.top;
        int bottom = systemInsets.bottom;
        if (top > 0 && bottom > 0) {
            view.setPadding(systemInsets.left, top, systemInsets.right, bottom);
        }
        return windowInsets;
    }

    ImageAdapter adapter;
    SharedPreferences preferences;

    /**
     * Index into the adapter that onShareReady() opens; it must be set before onShareReady() runs by any route.
     */
    private int pendingPosition = -1;
    /**
     * Set in the delete dialog just before deleteImage so that onPhotoDeleted knows which entry to
     * remove.
     */
    private Uri pendingUri      = null;

    private long lastClickTime = 0;
    private static final long CLICK_DELAY = 1500; // 1.5 секунды

    /**
     * A click within 1500 ms of the last accepted one is rejected without moving the timer. If a
     * click is accepted at 10000 ms, one at 11200 gives 1200 < 1500 and is refused, and one at
     * 11500 is accepted.
     */
    private boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < CLICK_DELAY) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * The launcher routes PremiumActivity's result to onPremiumResult, so a successful purchase
     * still finishes the pending share.
     */
    @Override
    public void openPremium() {
        Intent intent = new Intent(this, PremiumActivity.class);
        intent.putExtra("showRewardVideoDialog", false);
        premiumLauncher.launch(intent);
    }

    @Override
    public void onPhotoDeleted() {
        // Removal uses pendingUri, so this callback relies on the delete dialog having stored it
        // first.
        adapter.remove(pendingUri);
        adapter.notifyDataSetChanged();
        if (photos.size() == 0)
            findViewById(R.id.empty_list_view).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.empty_list_view).setVisibility(View.GONE);
    }

    @Override
    public void onError(String reason) {
        // The reason text is ignored and the same connection-error toast is always shown.
        Toast.makeText(this, getResources().getString(R.string.error_connecting_to_google), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShareReady() {
        // Reads pendingPosition as set by shareAfterInterstitial; it is still -1 if no share was
        // started.
        Uri item = (Uri) adapter.getItem(pendingPosition);
        Intent intent = new Intent(this, ShareActivity.class);
        intent.setData(item);
        intent.putExtra("shareOnly",true);
        startActivity(intent);
    }

    /**
     * Cancel only closes the dialog. OK records the uri, requests the delete with this activity as
     * the callback, and then dismisses.
     */
    private void showDeleteConfirm(Uri uri){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_delete_picture);


        TextView titleText = dialog.findViewById(R.id.dialog_title);
        TextView messageText = dialog.findViewById(R.id.dialog_info);
        titleText.setText(getResources().getString(R.string.dialog_delete_image_title));
        messageText.setText(getResources().getString(R.string.dialog_delete_image_message));

        titleText.setTypeface(typeface);
        messageText.setTypeface(typeface);

        Button closeDialog = dialog.findViewById(R.id.btn_dialog_cancel);
        closeDialog.setTypeface(typeface);

        closeDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });

        Button choose = dialog.findViewById(R.id.btn_dialog_ok);
        choose.setTypeface(typeface);

        choose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingUri = uri;
                BitmapSaver.deleteImage(GalleryActivity.this,uri,GalleryActivity.this,new ErrorReporter());
                dialog.dismiss();

            }
        });

        // The animation style goes into the window attributes before show() so that it applies to
        // the opening transition.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    /**
     * The position is stored first because the interstitial path reaches onShareReady only through
     * a callback. Without the application object, the share runs at once with no ad.
     */
    private void shareAfterInterstitial(int position) {
        pendingPosition = position;
        if (app != null) {
            int placementId = app.adConfig.readValue(AdPlacement.GALLERY_ACTIVITY_INTERSTITIAL, 0);
            app.adManager.showInterstitial(this, placementId, this);
        } else {
            onShareReady();
        }
    }

    /**
     * The long-press menu bypasses isClickAllowed, so Share here is not throttled, and Delete
     * reads the Uri at this position when it is tapped.
     */
    private void showPhotoOptions(int position) {
        final Dialog dialog = new Dialog(this);

        // Window features must be requested before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_photo_options);

        TextView tvShare = dialog.findViewById(R.id.dialog_option_share);
        TextView tvDelete = dialog.findViewById(R.id.dialog_option_delete);
        TextView tvCancel = dialog.findViewById(R.id.dialog_option_cancel);

        tvShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAfterInterstitial(position);
                dialog.dismiss();
            }
        });

        tvDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri         imageUri = (Uri) adapter.getItem(position);
                showDeleteConfirm(imageUri);
                dialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Null when the application is not a CutPasteApplication, and every ad path checks for that
     * before use.
     */
    private CutPasteApplication          app;
    private AdBannerHolder               bannerAd;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to BitmapSaver with a new ErrorReporter, whatever its request
        // code.
        BitmapSaver.handleActivityResult(requestCode,resultCode,data,new ErrorReporter());
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.bar_color));

        // On Android 15 and later the window draws behind the system bars, which get dark icons on
        // bar_color. Older versions use a full-screen window with no title, which must also be
        // requested before setContentView.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.bar_color));
            WindowInsetsControllerCompat insetsController =
                    new WindowInsetsControllerCompat(window, window.getDecorView());
            insetsController.setAppearanceLightStatusBars(true);
            insetsController.setAppearanceLightNavigationBars(true);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_gallery);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View toolbar = findViewById(R.id.toolbar);
            // These paddings are the fallback; applyInsets replaces them once both bar insets are
            // known.
            toolbar.setPadding(0, DensityUtils.dpToPx(this, 24.0F), 0, DensityUtils.dpToPx(this, 16.0F));

            ViewCompat.setOnApplyWindowInsetsListener(toolbar, GalleryActivity::applyInsets);
            ViewCompat.requestApplyInsets(toolbar);
        }

        if (getApplication() instanceof CutPasteApplication) {
            app = (CutPasteApplication) getApplication();
        }
        // registerForActivityResult must run before the activity reaches STARTED, which is why it
        // is in onCreate.
        premiumLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onPremiumResult);

        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        typeface = Typeface.createFromAsset(getAssets(), "Roboto_Medium.ttf");

        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(typeface, Typeface.BOLD);

        TextView emptyView = findViewById(R.id.empty_list_view);
        emptyView.setTypeface(typeface, Typeface.BOLD);

        findViewById(R.id.toolbar_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Collects jpg and jpeg files in either case from the app-name location, sorted by date,
        // newest first.
        photos = BitmapSaver.listImages(this, getResources().getString(R.string.app_name), new String[]{"jpg", "jpeg", "JPG", "JPEG"}, BitmapSaver.SortOrder.DATE_DESC,new ErrorReporter());

        // The empty view is only hidden here; with no photos it keeps the visibility set in the
        // layout.
        if (photos.size() > 0) {
            emptyView.setVisibility(View.GONE);
        }

        GridView gallery = findViewById(R.id.gallery_grid);
        adapter = new ImageAdapter(this, photos);
        gallery.setAdapter(adapter);

        gallery.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isClickAllowed()) {
                    shareAfterInterstitial(position);
                }
            }
        });

        gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true keeps the long press from also firing the item click and its
                // share.
                showPhotoOptions(position);
                return true; // consume the event
            }
        });

        if (app != null) {
            // The placement id comes from the ad config, with 0 passed as the fallback value to
            // readValue.
            int placementId = app.adConfig.readValue(AdPlacement.GALLERY_ACTIVITY_BOTTOM_BANNER, 0);
            bannerAd = app.adManager.loadBanner(findViewById(R.id.banner_layout), placementId, false);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no banner was loaded or it was removed for premium, so the guard skips
        // destroy.
        if (bannerAd != null) bannerAd.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAd != null) bannerAd.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A premium user loses the banner on the next resume, and nulling the field makes the
        // later pause and destroy calls skip it.
        if (app != null && app.isPremium()) {
            if (bannerAd != null) {
                bannerAd.remove();
                bannerAd = null;
            }
        } else if (bannerAd != null) {
            bannerAd.resume();
        }
    }

}
