/*
 * Runs the editing screen where the user picks a background (solid colour, bundled drawable,
 * camera shot, gallery image or a frame from a video) and stacks saved cutout images, stickers and
 * text layers over it, then saves and shares the result. The background sits in previewImage
 * inside imageContainer, whose size is set to the scaled background bitmap; movable layers are
 * children of canvasLayout. Tapping a layer brings it to the front, so delete, text editing and
 * double-tap all act on the last child. Saving chains three steps through progress-dialog dismiss
 * listeners: draw and process the composition, write it to storage, then show an interstitial
 * whose callback opens the share screen. A HandlerThread lists saved PNG cutouts for the gallery
 * tab and hands them back through a main-thread Handler.
 */
package com.dalsarix.cutpasteframes;

import util.BitmapLoader;
import util.BitmapSaver;
import util.DensityUtils;
import util.PermissionUtils;
import imagefilter.ImageHelper;
import callbacks.AdCallback;
import callbacks.BitmapCallback;
import callbacks.BitmapCallbackHolder;
import component.ComponentInfo;
import component.ComponentView;
import app.ads.AdPlacement;
import app.common.AdjustableImageView;
import app.common.BitmapUtils;
import app.common.ErrorReporter;
import app.common.TextInfo;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsarix.video.ExtractBGFromVideo;

import java.util.List;
import java.util.Map;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Acts as its own click, layer-touch, component, seek bar, premium and ad listener, so all
 * callbacks below share the same fields. selectedView is the image layer that the adjust panel,
 * copy and flip work on, and lastTouchedView remembers the layer from the last touch-down so
 * selection borders are cleared only when a different layer is touched.
 */
public class AddBackgroundActivity extends AppCompatActivity implements View.OnClickListener, TouchListenerBuilder.TouchListener,
        ComponentView.ComponentListener, SeekBar.OnSeekBarChangeListener, TextStickerView.PremiumListener,
        AdCallback {
    RelativeLayout extraLayout;
    /**
     * The three permission launchers are registered at the end of onCreate; each result handler
     * re-checks the permission itself and, when granted, opens the matching source.
     */
    private ActivityResultLauncher imagePermissionLauncher;
    private ActivityResultLauncher videoPermissionLauncher;
    private ActivityResultLauncher cameraPermissionLauncher;
    /**
     * Passed to PermissionUtils.showPermissionDialog and set to true right after each dialog, so
     * every dialog after the first receives true; one flag is shared by the camera, image and
     * video flows.
     */
    private boolean permissionRequested = false;
    private ActivityResultLauncher imagePicker;
    private ActivityResultLauncher videoPicker;
    private ActivityResultLauncher premiumLauncher;
    /**
     * workerHandler posts to imageLoaderThread and mainHandler to the main looper; both stay null
     * until startImageLoaderThread runs, which onCreate does before the first post.
     */
    private Handler workerHandler, mainHandler;
    private ImageHelper imageHelper;
    private RecyclerView galleryRecycler;
    private RecyclerView stickerRecycler;
    private RecyclerView backgroundRecycler;
    private LinearLayout captureLayout;
    private RelativeLayout imageContainer;
    private RelativeLayout canvasLayout;
    private RelativeLayout toolPanel;
    private LinearLayout adjustPanel;
    private ImageButton deleteButton;
    private ImageButton toggleButton;
    private ImageView flipButton;
    private ImageView copyButton;
    /**
     * Image layer that the seek bars, copy and flip act on; set when an image layer is tapped,
     * copied or added, and cleared when the background preview is touched.
     */
    private View selectedView;
    /**
     * Layer from the last onTouchDown; reset to null after each completed tap and on a background
     * touch, so the next touch-down on any layer clears borders again.
     */
    private View lastTouchedView;
    private ImageView previewImage;
    private SeekBar contrastSeek;
    private SeekBar brightnessSeek;
    private SeekBar saturationSeek;
    private TextView emptyText;
    /**
     * Written on the worker thread by loadGalleryItems and read on the main thread only after
     * mainHandler posts initGallery.
     */
    List galleryItems;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private Animation deleteAnim;
    private Animation fadeAnim;
    ScaleAnimation scaleAnim;
    private GestureDetector gestureDetector;
    private CutoutResAdapter galleryAdapter;
    private StickerAdapter stickerAdapter;
    private BackgroundAdapter backgroundAdapter;
    ImageButton backgroundTabIcon, galleryTabIcon, stickerTabIcon;
    TextView backgroundTabLabel, galleryTabLabel, stickerTabLabel;
    SharedPreferences prefs;
    Typeface typeface;
    Dialog progressDialog;
    /**
     * Drawables offered in the sticker tab, in display order; the adapter hands back the chosen
     * resource id, which addSticker stores in the new layer's ComponentInfo.
     */
    private final int[] stickerResIds = new int[]{R.drawable.s1, R.drawable.s2, R.drawable.s3, R.drawable.s4, R.drawable.s5, R.drawable.s6,
            R.drawable.s7, R.drawable.s8, R.drawable.s9, R.drawable.s10, R.drawable.s11, R.drawable.s12, R.drawable.s13, R.drawable.s14,
            R.drawable.s15, R.drawable.s16, R.drawable.s17, R.drawable.s18, R.drawable.s19, R.drawable.s20, R.drawable.s21, R.drawable.s22,
            R.drawable.s23, R.drawable.s24, R.drawable.s25, R.drawable.s26, R.drawable.s27, R.drawable.s28, R.drawable.s29, R.drawable.s30,
            R.drawable.s31, R.drawable.s32, R.drawable.s33, R.drawable.s34, R.drawable.s35, R.drawable.s36, R.drawable.s37, R.drawable.s38,
            R.drawable.s39, R.drawable.s40, R.drawable.s41, R.drawable.s42, R.drawable.s43, R.drawable.s44, R.drawable.s45, R.drawable.s46,
            R.drawable.s47, R.drawable.s48, R.drawable.s49, R.drawable.s50, R.drawable.s51, R.drawable.s52, R.drawable.s53, R.drawable.s54,
            R.drawable.s55, R.drawable.s56, R.drawable.s57, R.drawable.s58, R.drawable.s59,};
    /**
     * Request code marking results from TextActivity, used both for new text and for edits of an
     * existing text layer.
     */
    int textRequestCode = 234;
    /**
     * Last background colour from the picker or from the fallback in applyBackgroundResource;
     * opaque white until then, and passed to the picker as its starting colour.
     */
    private int bgColor = 0xffffffff;
    /**
     * Tab containers indexed like selectedTab: 0 gallery, 1 background, 2 sticker, filled in
     * onCreate.
     */
    private View[] tabViews = new View[3];
    /**
     * True while TextActivity is open for an existing text layer, so its result replaces that
     * layer's TextInfo instead of adding a new layer; reset on both a confirmed and a cancelled
     * result.
     */
    private boolean editingExisting = false;
    private int selectedTab = 0;
    boolean selectDefault = true;
    /**
     * Checked by the save button together with the click debounce; starts true and each background
     * change sets it to true again.
     */
    private boolean editEnabled = true;
    /**
     * Largest size a background may take: the full screen width, and the screen height less 105
     * dp; set in onCreate and used when scaling every background source.
     */
    private int canvasWidth, canvasHeight;
    private Bitmap sourceBitmap, snapshotBitmap;
    /**
     * Static, so it is not tied to this instance; holds the captured composition from
     * saveCapturedBitmap and is recycled and cleared in onDestroy.
     */
    public static Bitmap bgBitmap;
    private Uri imageUri;
    private CutPasteApplication app;
    /**
     * The first four entries are action tiles (colour, camera, image, video) that the background
     * listener handles by positions 0 to 3; every entry from index 4 on is a drawable applied
     * directly as the background.
     */
    private int[] backgroundResIds = new int[]{R.drawable.bg_tile_color, R.drawable.bg_tile_camera, R.drawable.bg_tile_image, R.drawable.bg_tile_video, R.drawable.bg_1,
            R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8,
            R.drawable.bg_9, R.drawable.bg_10, R.drawable.bg_11, R.drawable.bg_12, R.drawable.bg_13, R.drawable.bg_14, R.drawable.bg_15,
            R.drawable.bg_16, R.drawable.bg_17, R.drawable.bg_18, R.drawable.bg_19, R.drawable.bg_20, R.drawable.bg_21, R.drawable.bg_22,
            R.drawable.bg_23, R.drawable.bg_24, R.drawable.bg_25, R.drawable.bg_26, R.drawable.bg_27, R.drawable.bg_28, R.drawable.bg_29,
            R.drawable.bg_30};
    /**
     * Fallback background colours, used when a bundled background cannot be decoded;
     * applyBackgroundResource picks one at random.
     */
    private String[] colorHexes =
            {"#ffffff", "#cccccc", "#999999", "#666666", "#333333", "#000000", "#ffee90", "#ffd700", "#daa520", "#b8860b", "#b8860b",
                    "#ccff66", "#adff2f", "#00fa9a", "#00ff7f", "#00ff00", "#32cd32", "#3cb371", "#99cccc", "#66cccc", "#339999", "#669999",
                    "#006666", "#336666", "#ffcccc", "#ff9999", "#ff6666", "#ff3333", "#ff0033", "#cc0033",};
    /**
     * Composition drawn from imageContainer by captureContainer, replaced on the worker thread by
     * its processed version and then read by saveCapturedBitmap.
     */
    Bitmap captureBitmap = null;
    /**
     * Result of the last save attempt; its message goes into the error dialog when the save
     * produced no uri.
     */
    BitmapSaver.SaveResult saveResult = null;
    /**
     * Receives camera bitmaps; onActivityResult passes it to BitmapLoader.handleCameraResult for
     * every result that comes back.
     */
    private BitmapCallbackHolder bitmapCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black));

        // From API level 35 the window draws edge to edge with light system bar icons; on older
        // levels the title is hidden and the window runs full screen instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));

            WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
            windowInsetsController.setAppearanceLightStatusBars(true);
            windowInsetsController.setAppearanceLightNavigationBars(true);
        } else {
            // requestWindowFeature has to be called before setContentView, which is why this
            // branch sits ahead of it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_add_background);

        // Gives the root layout a fixed 24 dp top and 16 dp bottom padding, then lets
        // applySystemBarInsets replace it with the real bar sizes once insets arrive.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View mainRelative = findViewById(R.id.mainRelativeLayout);
            mainRelative.setPadding(0, DensityUtils.dpToPx(this, 24), 0, DensityUtils.dpToPx(this, 16));

            ViewCompat.setOnApplyWindowInsetsListener(mainRelative, (v, insets) -> applySystemBarInsets(v, insets));
            ViewCompat.requestApplyInsets(mainRelative);
        }

        // app stays null if the application is another class; saving and the ad step test it for
        // null before use.
        if (getApplication() instanceof CutPasteApplication) {
            app = (CutPasteApplication) getApplication();
        }

        // registerForActivityResult must be called before the activity is started, which is why
        // every launcher in this class is registered in onCreate.
        premiumLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPremiumResult);

        // Must come before the workerHandler.post further down, because the handlers are created
        // inside this call.
        startImageLoaderThread();

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        slideInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down);
        slideOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_down);
        scaleAnim = (ScaleAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_animation);
        deleteAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sticker_out);
        fadeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

        imageHelper = new ImageHelper(this);
        adjustPanel = findViewById(R.id.adjustLayout);
        toggleButton = findViewById(R.id.toggleButton);
        toolPanel = findViewById(R.id.toolLayout);
        canvasLayout = findViewById(R.id.canvasLayout);
        captureLayout = findViewById(R.id.captureLayout);
        imageContainer = findViewById(R.id.relativeImageContainer);
        extraLayout = findViewById(R.id.extraLayout);
        previewImage = findViewById(R.id.previewImage);
        deleteButton = findViewById(R.id.itemDeleteButton);
        flipButton = findViewById(R.id.itemFlipButton);
        copyButton = findViewById(R.id.itemCopyButton);
        emptyText = findViewById(R.id.emptyText);

        typeface = Typeface.createFromAsset(getAssets(), "Roboto_Medium.ttf");
        ((TextView) findViewById(R.id.adjustText)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) findViewById(R.id.tabGalleryTv)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tabBackgroundTv)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tabStickerTv)).setTypeface(typeface);
        ((TextView) findViewById(R.id.adjustedText)).setTypeface(typeface);
        emptyText.setTypeface(typeface);

        tabViews[0] = findViewById(R.id.tabGalleryLayout);
        tabViews[1] = findViewById(R.id.tabBackgroundLayout);
        tabViews[2] = findViewById(R.id.tabStickerLayout);

        galleryTabIcon = findViewById(R.id.tabGalleryIcon);
        backgroundTabIcon = findViewById(R.id.tabBackgroundIcon);
        stickerTabIcon = findViewById(R.id.tabStickerIcon);

        galleryTabLabel = findViewById(R.id.tabGalleryTv);
        backgroundTabLabel = findViewById(R.id.tabBackgroundTv);
        stickerTabLabel = findViewById(R.id.tabStickerTv);
        // Touching the background clears the whole selection: borders, layer buttons, adjust panel
        // and both tracked views. Returning false leaves the event to the view's own handling.
        previewImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                clearSelection();
                deleteButton.setVisibility(View.GONE);
                flipButton.setVisibility(View.GONE);
                copyButton.setVisibility(View.GONE);
                hideAdjustPanel();
                lastTouchedView = null;
                selectedView = null;
                return false;
            }
        });
        // Consumes every touch on the adjust panel so it does not fall through to the layers or
        // the background beneath.
        adjustPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        //------------------------------------- CONFIGURE RECYCLERVIEW FOR STICKERS --------------------------------------------------------------------
        stickerRecycler = findViewById(R.id.stickerListLayout);
        // Tapping a sticker adds a new sticker layer right away; unlike gallery and background
        // picks, no click debounce is applied here.
        stickerRecycler.setHasFixedSize(true);
        LinearLayoutManager sticker_llm = new LinearLayoutManager(this);
        sticker_llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerRecycler.setLayoutManager(sticker_llm);
        stickerAdapter = new StickerAdapter(this, stickerResIds);
        stickerRecycler.setAdapter(stickerAdapter);
        stickerAdapter.setOnStickerSelect(new StickerAdapter.OnStickerSelect() {
            @Override
            public void onStickerSelect(int position, int imgResId) {
                addSticker(imgResId);
            }
        });
        //------------------------------------- RECYCLERVIEW ENDS FOR STICKERS -----------------------------------------------------------------------
        galleryRecycler = findViewById(R.id.galleryRecyclerView);
        // Its adapter is set later by initGallery, once the saved cutouts have been listed off the
        // main thread.
        galleryRecycler.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        galleryRecycler.setLayoutManager(llm);

        // Listing saved images reads storage, so it runs on imageLoaderThread; loadGalleryItems
        // posts initGallery back to the main thread when done.
        workerHandler.post(() -> loadGalleryItems());

        // Example: a 1080 x 2340 px screen at density 3 gives a canvas of 1080 x 2025, since 105
        // dp is 315 px.
        Size screenSize = BitmapUtils.getScreenSize(this);
        canvasWidth = screenSize.getWidth();
        canvasHeight = screenSize.getHeight() - DensityUtils.dpToPx(this, 105);

        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Borders are cleared first so they are not drawn into the captured image.
                if (isClickAllowed() && editEnabled) {
                    clearSelection();
                    captureContainer(imageContainer);
                }
            }
        });
        contrastSeek = findViewById(R.id.contrastID);
        brightnessSeek = findViewById(R.id.brightnessID);
        saturationSeek = findViewById(R.id.saturationID);
        setupGestureDetector();

        backgroundRecycler = findViewById(R.id.backgroundRecyclerView);
        backgroundRecycler.setHasFixedSize(true);
        LinearLayoutManager background_llm = new LinearLayoutManager(this);
        background_llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        backgroundRecycler.setLayoutManager(background_llm);
        backgroundAdapter = new BackgroundAdapter(this, backgroundResIds, selectDefault);
        backgroundRecycler.setAdapter(backgroundAdapter);

        backgroundAdapter.setOnBackgroundSelect(new BackgroundAdapter.OnBackgroundSelect() {
            @Override
            public void onBackgroundSelect(int position, int imgResId) {
                // A tap within 1.5 s of the last accepted click is ignored, as with the other
                // picks.
                if (!isClickAllowed()) return;

                if (position == 0) {
                    openColorPicker();
                } else if (position == 1) {//camera
                    // Each media tile follows the same three-way check: act if the permission is
                    // granted, show the explanation dialog if the system reports a rationale is
                    // due, otherwise request it through the matching launcher.
                    if (PermissionUtils.hasPermission(AddBackgroundActivity.this, PermissionUtils.PermissionType.CAMERA)) {
                        openCamera();
                    } else if (PermissionUtils.shouldShowRationale(AddBackgroundActivity.this, PermissionUtils.PermissionType.CAMERA)) {
                        PermissionUtils.showPermissionDialog(
                                AddBackgroundActivity.this,
                                getResources().getString(R.string.permission_denied),
                                permissionRequested,
                                PermissionUtils.PermissionType.CAMERA,
                                cameraPermissionLauncher
                        );
                        permissionRequested = true;
                    } else {
                        PermissionUtils.requestPermission(cameraPermissionLauncher, PermissionUtils.PermissionType.CAMERA);
                    }
                } else if (position == 2) {//gallery
                    if (PermissionUtils.hasPermission(AddBackgroundActivity.this, PermissionUtils.PermissionType.IMAGE)) {
                        pickImage();
                    } else if (PermissionUtils.shouldShowRationale(AddBackgroundActivity.this, PermissionUtils.PermissionType.MEDIA)) {
                        PermissionUtils.showPermissionDialog(
                                AddBackgroundActivity.this,
                                getResources().getString(R.string.permission_denied),
                                permissionRequested,
                                PermissionUtils.PermissionType.IMAGE,
                                imagePermissionLauncher
                        );
                        permissionRequested = true;
                    } else {
                        PermissionUtils.requestPermission(imagePermissionLauncher, PermissionUtils.PermissionType.IMAGE);
                    }
                } else if (position == 3) {//VIDEO
                    if (PermissionUtils.hasPermission(AddBackgroundActivity.this, PermissionUtils.PermissionType.VIDEO)) {
                        pickVideo();
                    } else if (PermissionUtils.shouldShowRationale(AddBackgroundActivity.this, PermissionUtils.PermissionType.MEDIA)) {
                        PermissionUtils.showPermissionDialog(
                                AddBackgroundActivity.this,
                                getString(R.string.permission_denied),
                                permissionRequested,
                                PermissionUtils.PermissionType.VIDEO,
                                videoPermissionLauncher
                        );
                        permissionRequested = true;
                    } else {
                        PermissionUtils.requestPermission(videoPermissionLauncher, PermissionUtils.PermissionType.VIDEO);
                    }
                } else if (position > 3) {
                    applyBackgroundResource(imgResId);
                    editEnabled = true;
                }
            }
        });

        // Handles camera bitmaps: a bitmap is scaled when it is larger than the canvas in either
        // dimension or smaller in both, then shown centred with imageContainer resized to exactly
        // its size so layers are captured over the image only. Example with a 1080 x 2025 canvas:
        // 1000 x 2100 is scaled, while 1080 x 1500 is kept as it is.
        bitmapCallback = new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap finalBit) {
                if (finalBit != null) {
                    if (finalBit.getWidth() > canvasWidth || finalBit.getHeight() > canvasHeight || (finalBit.getWidth() < canvasWidth &&
                            finalBit.getHeight() < canvasHeight)) {
                        finalBit = BitmapLoader.scaleBitmap(finalBit, canvasWidth, canvasHeight, new ErrorReporter());
                    }

                    previewImage.setImageBitmap(finalBit);
                    RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(finalBit.getWidth(), finalBit.getHeight());
                    pp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    imageContainer.setLayoutParams(pp);
                    imageContainer.setBackgroundColor(Color.TRANSPARENT);
                    imageContainer.invalidate();

                    editEnabled = true;
                } else {
                    Toast.makeText(AddBackgroundActivity.this, getResources().getString(R.string.problem_with_media), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // GetContent returns null when the user backs out; onImagePicked and onVideoPicked skip
        // that case.
        imagePicker = registerForActivityResult(new ActivityResultContracts.GetContent(), this::onImagePicked);

        videoPicker = registerForActivityResult(new ActivityResultContracts.GetContent(), this::onVideoPicked);

        cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                results -> {
                    onCameraPermissionResult(results);
                });

        imagePermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                results -> {
                    onImagePermissionResult(results);
                });

        videoPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                results -> {
                    onVideoPermissionResult(results);
                });
    }

    /**
     * Applies the system bar padding only when both the top and bottom bars report a size;
     * otherwise the fixed 24 dp and 16 dp padding set in onCreate stays.
     */
    private static WindowInsetsCompat applySystemBarInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        int topInset = systemBars.top;
        int bottomInset = systemBars.bottom;
        if (topInset > 0 && bottomInset > 0) {
            v.setPadding(systemBars.left, topInset, systemBars.right, bottomInset);
        }
        return insets;
    }

    /**
     * A successful premium result continues to the share step, which openShareScreen only performs
     * once a saved image uri exists.
     */
    private void onPremiumResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            onShareReady();
        }
    }

    /**
     * The detector is handed only to text layers, through the touch listener built for them in
     * onActivityResult.
     */
    private void setupGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Edits the last child of canvasLayout, which is the text layer just tapped,
                // because onTouchCallback brings each tapped layer to the front. editingExisting
                // routes the TextActivity result back to that layer.
                editingExisting = true;
                TextStickerView tv = (TextStickerView) canvasLayout.getChildAt(canvasLayout.getChildCount() - 1);
                TextInfo tInfo = tv.getTextInfo();

                Intent i = new Intent(AddBackgroundActivity.this, TextActivity.class);
                // Keys and value types here must match the ones onActivityResult reads back;
                // rotation is the only float.
                Bundle b = new Bundle();
                b.putInt("X", (int) tInfo.getPosX());
                b.putInt("Y", (int) tInfo.getPosY());
                b.putInt("wi", tInfo.getWidth());
                b.putInt("he", tInfo.getHeight());
                b.putString("text", tInfo.getText());
                b.putString("fontName", tInfo.getFontName());
                b.putInt("tColor", tInfo.getTextColor());
                b.putInt("tAlpha", tInfo.getTextAlpha());
                b.putInt("shadowColor", tInfo.getShadowColor());
                b.putInt("shadowProg", tInfo.getShadowProg());
                b.putString("bgDrawable", tInfo.getBgDrawable());
                b.putInt("bgColor", tInfo.getBgColor());
                b.putInt("bgAlpha", tInfo.getBgAlpha());
                b.putFloat("rotation", tInfo.getRotation());
                i.putExtras(b);
                startActivityForResult(i, textRequestCode);

                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }
        });
    }

    /**
     * Runs on the main thread after loadGalleryItems, since the adapter and RecyclerView may only
     * be touched there.
     */
    private void initGallery() {
        galleryAdapter = new CutoutResAdapter(this, galleryItems);
        galleryRecycler.setAdapter(galleryAdapter);
        //--------------------------------------------- RECYCLERVIEW ITEM LISTENER ------------------------===============================
        galleryAdapter.setListner(new CutoutResAdapter.OnItemClickListener() {
            @Override
            public void onImageClick(int position, Uri uri) {
                // Debounced so a quick second tap on a cutout does not add it twice.
                if (isClickAllowed()) {
                    addImageLayer(uri);
                }
            }
        });
        //--------------------------------------------- RECYCLERVIEW ITEM LISTENER ENDS ------------------------===============================
        boolean fromGallery = getIntent().getBooleanExtra("fromMain", false);
        // Posted instead of run at once, so the tab switch happens on a later main-thread pass
        // after adapter setup.
        imageContainer.post(new Runnable() {
            @Override
            public void run() {
                // coming from the main screen opens the gallery tab
                if (fromGallery) {
                    onClick(tabViews[0]);
                }
            }
        });
    }

    /**
     * Lists the png files saved under the app's own folder name, newest first; runs on
     * imageLoaderThread and hands over to initGallery on the main thread.
     */
    private void loadGalleryItems() {
        galleryItems = BitmapSaver.listImages(
                AddBackgroundActivity.this,
                getResources().getString(R.string.app_name),
                new String[]{"png", "PNG"},
                BitmapSaver.SortOrder.DATE_DESC,
                new ErrorReporter()
        );
        mainHandler.post(() -> initGallery());
    }

    /**
     * Re-checks through PermissionUtils instead of reading the results map, so a grant counts
     * however it was obtained; on refusal the explanation dialog is shown and the shared flag is
     * set.
     */
    private void onCameraPermissionResult(Map<String, Boolean> results) {
        if (PermissionUtils.hasPermission(this, PermissionUtils.PermissionType.CAMERA)) {
            openCamera();
        } else {
            PermissionUtils.showPermissionDialog(
                    this,
                    getResources().getString(R.string.permission_denied),
                    permissionRequested,
                    PermissionUtils.PermissionType.CAMERA,
                    cameraPermissionLauncher
            );
            permissionRequested = true;
        }
    }

    /**
     * Same pattern as the camera handler, leading to the image picker on success.
     */
    private void onImagePermissionResult(Map<String, Boolean> results) {
        if (PermissionUtils.hasPermission(this, PermissionUtils.PermissionType.IMAGE)) {
            pickImage();
        } else {
            PermissionUtils.showPermissionDialog(
                    this,
                    getResources().getString(R.string.permission_denied),
                    permissionRequested,
                    PermissionUtils.PermissionType.IMAGE,
                    imagePermissionLauncher
            );
            permissionRequested = true;
        }
    }

    /**
     * Same pattern again, leading to the video picker on success.
     */
    private void onVideoPermissionResult(Map<String, Boolean> results) {
        if (PermissionUtils.hasPermission(this, PermissionUtils.PermissionType.VIDEO)) {
            pickVideo();
        } else {
            PermissionUtils.showPermissionDialog(
                    this,
                    getString(R.string.permission_denied),
                    permissionRequested,
                    PermissionUtils.PermissionType.VIDEO,
                    videoPermissionLauncher
            );
            permissionRequested = true;
        }
    }

    /**
     * Does nothing until a save has produced a uri; the extra tells ShareActivity which screen
     * opened it.
     */
    private void openShareScreen() {
        if (imageUri != null) {
            Intent intent = new Intent(AddBackgroundActivity.this, ShareActivity.class);
            intent.setData(imageUri);
            intent.putExtra("fromAddBackground", true);
            startActivity(intent);
        }
    }

    private void openCamera() {
        BitmapLoader.openCamera(AddBackgroundActivity.this, new ErrorReporter());
    }

    /**
     * Choosing a colour resizes the container back to full size, removes the background image and
     * fills the container with the colour; cancelling leaves everything unchanged.
     */
    private void openColorPicker() {
        AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(this, bgColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                imageContainer.setBackgroundColor(color);
                bgColor = color;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                imageContainer.setLayoutParams(params);
                previewImage.setImageBitmap(null);
                editEnabled = true;
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        });
        colorPicker.show();
    }

    private void pickImage() {
        imagePicker.launch("image/*");
    }

    private void pickVideo() {
        videoPicker.launch("video/*");
    }

    /**
     * Called when the saving dialog closes. With a saved uri and the application object present,
     * the interstitial is shown with this activity as callback, and onShareReady then opens the
     * share screen. With no uri but a save result, the error dialog shows the result's message for
     * the user to pass on.
     */
    private void showInterstitialAd() {
        if (imageUri != null && app != null) {
            int adId = app.adConfig.readValue(AdPlacement.ADD_BACKGROUND_ACTIVITY_INTERSTITIAL, 0);
            app.adManager.showInterstitial(AddBackgroundActivity.this, adId, AddBackgroundActivity.this);
        } else if (saveResult != null) {
            showErrorDialog(getResources().getString(R.string.saving_problem) + " " + getResources().getString(R.string.saving_path) +
                    " " + getResources().getString(R.string.developer_contact_adv) + ". " + getResources().getString(R.string.saving_adv), saveResult.message);
        }
    }

    /**
     * Runs on the main thread from the capture dialog's dismiss listener. captureLayout is made
     * visible just long enough to draw it into snapshotBitmap, then hidden again.
     */
    private void saveCapturedBitmap() {
        bgBitmap = captureBitmap;
        captureLayout.setVisibility(View.VISIBLE);
        captureLayout.setDrawingCacheEnabled(true);
        snapshotBitmap = Bitmap.createBitmap(captureLayout.getDrawingCache());
        captureLayout.setDrawingCacheEnabled(false);
        captureLayout.setVisibility(View.INVISIBLE);

        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        TextView mesTV = (TextView) progressDialog.findViewById(R.id.progressText);
        mesTV.setText(getResources().getString(R.string.saving));
        mesTV.setTypeface(typeface);
        progressDialog.setCancelable(false);
        progressDialog.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap finalBitmap = bgBitmap;
                    // For non-premium users the snapshot of captureLayout is drawn over the
                    // composition before saving; premium users get the composition alone.
                    // snapshotBitmap is recycled in both cases, since nothing reads it afterwards.
                    if (app != null && !app.isPremium()) {
                        finalBitmap = BitmapUtils.overlay(bgBitmap, snapshotBitmap);
                    }
                    snapshotBitmap.recycle();

                    // The name uses the current time in milliseconds, so two saves a moment apart
                    // still get different names.
                    String imgName = "Photo_" + System.currentTimeMillis() + ".jpg";
                    saveResult = BitmapSaver.saveBitmap(
                            AddBackgroundActivity.this,
                            finalBitmap,
                            imgName,
                            getResources().getString(R.string.app_name),
                            new ErrorReporter()
                    );
                    imageUri = saveResult.uri;
                    // Keeps the saving dialog up for one more second after the write.
                    Thread.sleep(1000);
                } catch (Exception exception) {
                    new ErrorReporter().logError(exception, "Exception");
                    imageUri = null;
                }
                // Dismissing the dialog here, once the work is done, fires the listener set below,
                // which continues on the main thread.
                progressDialog.dismiss();
            }
        });
        thread.start();

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                showInterstitialAd();
            }
        });
    }

    /**
     * Decodes a bundled background, scales it to fit the canvas and sizes imageContainer to the
     * bitmap; a null scale result leaves the old background. If decoding hits a null or runs out
     * of memory, a random colour from colorHexes fills a full-size container instead.
     */
    final void applyBackgroundResource(int resId) {
        try {
            sourceBitmap = BitmapFactory.decodeResource(this.getResources(), resId);
            sourceBitmap = BitmapLoader.scaleBitmap(sourceBitmap, canvasWidth, canvasHeight, new ErrorReporter());
            if (sourceBitmap == null) return;

            previewImage.setImageBitmap(sourceBitmap);
            RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            pp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            imageContainer.setLayoutParams(pp);
            imageContainer.setBackgroundColor(Color.TRANSPARENT);
            editEnabled = true;
        } catch (NullPointerException | OutOfMemoryError exception) {
            exception.printStackTrace();
            new ErrorReporter().logError(exception, "Exception");
            // Math.random() stays below 1, so this yields indexes 1 to 29 of the 30 entries and
            // index 0 is never picked. Example: 0.5 gives 0.5 * 29 + 1 = 15.5, cast to 15.
            int randomNum = (int) (Math.random() * 29 + 1);
            String hex = colorHexes[randomNum];
            int finalBgColor = Color.parseColor(hex);
            imageContainer.setBackgroundColor(finalBgColor);
            bgColor = finalBgColor;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            imageContainer.setLayoutParams(params);
            previewImage.setImageBitmap(null);
            editEnabled = true;
        }
    }

    /**
     * Compares by view id, so an id outside the three tab layouts leaves every tab unselected.
     */
    private void highlightTab(int selectedId) {
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i].getId() == selectedId) {
                tabViews[i].setBackgroundResource(R.drawable.tab_rect_selected);
            } else {
                tabViews[i].setBackgroundResource(R.drawable.tab_rect_unselected);
            }
        }
    }

    /**
     * Slides the panel and toggle in and spins the toggle to -360 degrees; hideToolPanel turns it
     * to 180.
     */
    private void showToolPanel() {
        toolPanel.setVisibility(View.VISIBLE);
        toolPanel.startAnimation(slideInAnim);
        toggleButton.startAnimation(slideInAnim);
        toggleButton.animate().setDuration(500).rotation(-360).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BitmapLoader.handleCameraResult(this, requestCode, resultCode, bitmapCallback, new ErrorReporter());
        if (resultCode == RESULT_OK) {
            // 9082 is the request code onVideoPicked uses for ExtractBGFromVideo; the returned uri
            // is decoded at canvas size and fitted with the same larger-in-one or smaller-in-both
            // rule as the other sources.
            if (requestCode == 9082) {
                if (data != null) {
                    Uri selImage = data.getData();
                    try {
                        sourceBitmap = BitmapLoader.decodeBitmap(this, selImage, canvasWidth, canvasHeight, new ErrorReporter());
                        // Routes a failed decode into the catch below, so the user sees the same
                        // media message as for other failures.
                        if (sourceBitmap == null) throw new Exception();

                        if (sourceBitmap.getWidth() > canvasWidth || sourceBitmap.getHeight() > canvasHeight || (sourceBitmap.getWidth() < canvasWidth &&
                                sourceBitmap.getHeight() < canvasHeight)) {
                            sourceBitmap = BitmapLoader.scaleBitmap(sourceBitmap, canvasWidth, canvasHeight, new ErrorReporter());
                        }
                        previewImage.setImageBitmap(sourceBitmap);
                        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                        pp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        imageContainer.setLayoutParams(pp);
                        imageContainer.setBackgroundColor(Color.TRANSPARENT);
                        imageContainer.invalidate();
                        editEnabled = true;
                    } catch (Exception | OutOfMemoryError exception) {
                        exception.printStackTrace();
                        new ErrorReporter().logError(exception, "Exception");
                        Toast.makeText(this, getResources().getString(R.string.problem_with_media), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.problem_with_media), Toast.LENGTH_SHORT).show();
                }
            }
            //----------------------------------------------- CALLBACK OF TEXT ACTIVITY STARTS HERE ----------------------------------------------------
            if (requestCode == textRequestCode) {
                // Reads the same keys that TextActivity was given; the defaults apply only when a
                // key is missing from the result.
                Bundle b = data.getExtras();
                TextInfo tInfo = new TextInfo();
                tInfo.setPosX(b.getInt("X", 0));
                tInfo.setPosY(b.getInt("Y", 0));
                tInfo.setWidth(b.getInt("wi", DensityUtils.dpToPx(this, 200)));
                tInfo.setHeight(b.getInt("he", DensityUtils.dpToPx(this, 200)));
                tInfo.setText(b.getString("text", ""));
                tInfo.setFontName(b.getString("fontName", ""));
                tInfo.setTextColor(b.getInt("tColor", Color.parseColor("#4149b6")));
                tInfo.setTextAlpha(b.getInt("tAlpha", 100));
                tInfo.setShadowColor(b.getInt("shadowColor", Color.parseColor("#7641b6")));
                tInfo.setShadowProg(b.getInt("shadowProg", 5));
                tInfo.setBgColor(b.getInt("bgColor", Color.TRANSPARENT));
                tInfo.setBgDrawable(b.getString("bgDrawable", "0"));
                tInfo.setBgAlpha(b.getInt("bgAlpha", 255));
                tInfo.setRotation(b.getFloat("rotation", 0));
                //---------------------------------- UPDATING TEXT -------------------------
                if (editingExisting) {
                    // Replaces the info of the last child, the same layer onDoubleTap or
                    // onEditText read from.
                    TextStickerView tv = (TextStickerView) canvasLayout.getChildAt(canvasLayout.getChildCount() - 1);
                    tv.setTextInfo(tInfo);
                    editingExisting = false;
                }
                //---------------------------------- CREATING NEW TEXT -------------------------
                else {
                    // New text layers get the shared gesture detector for double-tap editing and
                    // this activity as their premium listener.
                    TextStickerView tv = new TextStickerView(this);
                    canvasLayout.addView(tv);
                    tv.setTextInfo(tInfo);
                    tv.setOnTouchListener(new TouchListenerBuilder().enableRotation(true).setListener(this).setGestureDetector(gestureDetector));
                    tv.setPremiumListener(this);
                }
                //------------------------------ STATEMENTS FOR CALLBACK STRICTLY RELATED TO TEXT-ACTIVITY ENDS HERE ---------------------------
            }
        } else {
            // A cancelled edit must clear the flag, or the next new text would overwrite the top
            // layer.
            if (requestCode == textRequestCode) {
                editingExisting = false;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Each tab case lists the tab's text, icon and layout ids, so a tap on any part of a tab
     * behaves the same.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabGalleryText:
            case R.id.tabGalleryIcon:
            case R.id.tabGalleryLayout:
                // Acts only when the panel is hidden or another tab is showing; tapping the tab
                // that is already open does nothing.
                if (toolPanel.getVisibility() == View.GONE || selectedTab != 0) {
                    selectedTab = 0;
                    highlightTab(R.id.tabGalleryLayout);
                    galleryRecycler.setVisibility(View.VISIBLE);
                    backgroundRecycler.setVisibility(View.GONE);
                    stickerRecycler.setVisibility(View.GONE);
                    // An empty gallery shows emptyText in place of the list; while it still loads
                    // there is no adapter yet.
                    if (galleryAdapter != null && galleryAdapter.getItemCount() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }
                    galleryTabIcon.setBackgroundResource(R.drawable.gallery_selected);
                    backgroundTabIcon.setBackgroundResource(R.drawable.background_unselected);
                    stickerTabIcon.setBackgroundResource(R.drawable.sticker_unselected);
                    galleryTabLabel.setTextColor(getResources().getColor(R.color.black));
                    backgroundTabLabel.setTextColor(getResources().getColor(R.color.gray));
                    stickerTabLabel.setTextColor(getResources().getColor(R.color.gray));
                    hideAdjustPanel();
                    showToolPanel();
                }
                break;
            case R.id.tabBackgroundLayout:
            case R.id.tabBackgroundIcon:
            case R.id.tabBackgroundText:
                if (toolPanel.getVisibility() == View.GONE || selectedTab != 1) {
                    selectedTab = 1;
                    highlightTab(R.id.tabBackgroundLayout);
                    galleryRecycler.setVisibility(View.GONE);
                    backgroundRecycler.setVisibility(View.VISIBLE);
                    stickerRecycler.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    galleryTabIcon.setBackgroundResource(R.drawable.gallery_unselected);
                    backgroundTabIcon.setBackgroundResource(R.drawable.background_selected);
                    stickerTabIcon.setBackgroundResource(R.drawable.sticker_unselected);
                    galleryTabLabel.setTextColor(getResources().getColor(R.color.gray));
                    backgroundTabLabel.setTextColor(getResources().getColor(R.color.black));
                    stickerTabLabel.setTextColor(getResources().getColor(R.color.gray));
                    hideAdjustPanel();
                    showToolPanel();
                }
                break;
            case R.id.tabStickerLayout:
            case R.id.tabStickerIcon:
            case R.id.tabStickerText:
                if (toolPanel.getVisibility() == View.GONE || selectedTab != 2) {
                    selectedTab = 2;
                    highlightTab(R.id.tabStickerLayout);
                    galleryRecycler.setVisibility(View.GONE);
                    backgroundRecycler.setVisibility(View.GONE);
                    stickerRecycler.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    galleryTabIcon.setBackgroundResource(R.drawable.gallery_unselected);
                    backgroundTabIcon.setBackgroundResource(R.drawable.background_unselected);
                    stickerTabIcon.setBackgroundResource(R.drawable.sticker_selected);
                    galleryTabLabel.setTextColor(getResources().getColor(R.color.gray));
                    backgroundTabLabel.setTextColor(getResources().getColor(R.color.gray));
                    stickerTabLabel.setTextColor(getResources().getColor(R.color.black));
                    hideAdjustPanel();
                    showToolPanel();
                }
                break;
            // Hides the layer buttons and adjust panel and clears borders before opening the text
            // editor for a new layer.
            case R.id.addTextTv:
            case R.id.addTextIcon:
            case R.id.addTextLayout:
                deleteButton.setVisibility(View.GONE);
                flipButton.setVisibility(View.GONE);
                copyButton.setVisibility(View.GONE);
                adjustPanel.setVisibility(View.GONE);
                clearSelection();
                openTextEditor();
                break;
            // The adjust panel is hidden whenever the tool panel comes back, so the two are not
            // open together.
            case R.id.toggleButton:
                if (toolPanel.getVisibility() == View.VISIBLE) {
                    hideToolPanel();
                } else {
                    showToolPanel();
                    hideAdjustPanel();
                }
                break;
            // Removes the last child of canvasLayout, which onTouchCallback brought to the front
            // when the layer was tapped; with three layers, index 2 goes. The view is removed only
            // when the delete animation ends.
            case R.id.itemDeleteButton:
                deleteButton.setVisibility(View.GONE);
                flipButton.setVisibility(View.GONE);
                copyButton.setVisibility(View.GONE);
                hideAdjustPanel();
                int lastIndex = canvasLayout.getChildCount() - 1;
                View lastChild = canvasLayout.getChildAt(lastIndex);
                lastChild.startAnimation(deleteAnim);
                deleteAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        canvasLayout.removeView(lastChild);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                break;
            case R.id.itemFlipButton:
                // Only image layers can flip; any other selection is left unchanged.
                if (selectedView != null) {
                    Log.i("width_height", (selectedView.getWidth() / 2) + ".." + (selectedView.getHeight() / 2));
                    if (selectedView instanceof AdjustableImageView) {
                        AdjustableImageView aIv = (AdjustableImageView) selectedView;
                        aIv.flipHorizontal();
                    }
                }
                break;
            case R.id.itemCopyButton:
                // Builds a new image layer from the selected one, reusing its layout params and
                // bitmap and copying pivot, scale, rotation and translation, so it appears over
                // the original. It takes the adjust values now on the seek bars, which
                // onTouchCallback loaded from the selected layer, and becomes the new selection.
                if (selectedView != null) {
                    AdjustableImageView dulImage = new AdjustableImageView(this);
                    dulImage.setLayoutParams((RelativeLayout.LayoutParams) selectedView.getLayoutParams());
                    dulImage.setOrgBit(((AdjustableImageView) selectedView).getOrgBit());
                    dulImage.setPivotX(selectedView.getPivotX());
                    dulImage.setPivotY(selectedView.getPivotY());
                    dulImage.setScaleX(selectedView.getScaleX());
                    dulImage.setScaleY(selectedView.getScaleY());
                    dulImage.setRotation(selectedView.getRotation());
                    dulImage.setRotationY(selectedView.getRotationY());
                    dulImage.setTranslationX(selectedView.getTranslationX());
                    dulImage.setTranslationY(selectedView.getTranslationY());

                    // Same touch setup as layers made by addImageLayer, with scaling limited to no
                    // less than 0.1.
                    dulImage.setOnTouchListener(new TouchListenerBuilder().enableRotation(true).setMinScale(0.1f).enableTranslation(true).setListener(this).enableScale(true));
                    canvasLayout.addView(dulImage);
                    dulImage.startAnimation(scaleAnim);

                    dulImage.setCoSeekVal(contrastSeek.getProgress());
                    dulImage.setBrSeekVal(brightnessSeek.getProgress());
                    dulImage.setSaSeekVal(saturationSeek.getProgress());
                    dulImage.applyAdjustments();
                    selectedView = dulImage;
                }
                break;
        }
    }

    /**
     * The panel becomes GONE only when the slide-out ends, so visibility checks during the
     * animation still see VISIBLE.
     */
    private void hideToolPanel() {
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        toolPanel.startAnimation(slideOutAnim);
        toggleButton.startAnimation(slideOutAnim);
        toggleButton.animate().setDuration(500).rotation(180).start();
    }

    /**
     * Does nothing if the adjust panel is already hidden; otherwise slides it out and hides it
     * when the animation ends. slideOutAnim and its listener are shared with hideToolPanel, so the
     * listener set last decides what the ending hides.
     */
    private void hideAdjustPanel() {
        if (adjustPanel.getVisibility() == View.VISIBLE) {
            adjustPanel.startAnimation(slideOutAnim);
            slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    adjustPanel.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Hides the selection border on every text and component layer; image layers have no border
     * handled here.
     */
    public void clearSelection() {
        int childCount = canvasLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = canvasLayout.getChildAt(i);
            if (childAt instanceof TextStickerView) {
                TextStickerView tv = (TextStickerView) childAt;
                tv.setBorderVisibility(false);
            }

            if (childAt instanceof ComponentView) {
                ComponentView iv = (ComponentView) childAt;
                iv.setBorderVisibility(false);
            }
        }
    }

    /**
     * Releases every bitmap this screen holds, including the static bgBitmap, and stops the loader
     * thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bgBitmap != null) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (snapshotBitmap != null) {
            snapshotBitmap.recycle();
            snapshotBitmap = null;
        }
        if (captureBitmap != null) {
            captureBitmap.recycle();
            captureBitmap = null;
        }
        stopImageLoaderThread();
    }

    /**
     * Called from a text layer to edit it; like onDoubleTap it reads the last child, the layer
     * brought to the front by its last tap, and sends that layer's info to TextActivity.
     */
    @Override
    public void onEditText(View v) {
        editingExisting = true;
        TextStickerView tv = (TextStickerView) canvasLayout.getChildAt(canvasLayout.getChildCount() - 1);
        TextInfo tInfo = tv.getTextInfo();

        Intent i = new Intent(AddBackgroundActivity.this, TextActivity.class);
        Bundle b = new Bundle();
        b.putInt("X", (int) tInfo.getPosX());
        b.putInt("Y", (int) tInfo.getPosY());
        b.putInt("wi", tInfo.getWidth());
        b.putInt("he", tInfo.getHeight());
        b.putString("text", tInfo.getText());
        b.putString("fontName", tInfo.getFontName());
        b.putInt("tColor", tInfo.getTextColor());
        b.putInt("tAlpha", tInfo.getTextAlpha());
        b.putInt("shadowColor", tInfo.getShadowColor());
        b.putInt("shadowProg", tInfo.getShadowProg());
        b.putString("bgDrawable", tInfo.getBgDrawable());
        b.putInt("bgColor", tInfo.getBgColor());
        b.putInt("bgAlpha", tInfo.getBgAlpha());
        b.putFloat("rotation", tInfo.getRotation());
        i.putExtras(b);
        startActivityForResult(i, textRequestCode);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snaps a released bar to its neutral point when close to it. Brightness: 24, 25 or 26
        // become 25. Contrast and saturation: 46 to 54 become 50, so 53 snaps while 55 stays.
        int pro = seekBar.getProgress();
        if (seekBar.getId() == R.id.brightnessID) {
            if (pro > 23 && pro < 27) {
                // The listener is removed around setProgress so the snap itself raises no change
                // callbacks to this activity.
                seekBar.setOnSeekBarChangeListener(null);
                seekBar.setProgress(25);
                seekBar.setOnSeekBarChangeListener(this);
            }
        } else {
            if (pro > 45 && pro < 55) {
                seekBar.setOnSeekBarChangeListener(null);
                seekBar.setProgress(50);
                seekBar.setOnSeekBarChangeListener(this);
            }
        }

        // All three current values are pushed to the selected image layer together, whichever bar
        // was moved.
        if (selectedView != null) {
            ((AdjustableImageView) selectedView).setCoSeekVal(contrastSeek.getProgress());
            ((AdjustableImageView) selectedView).setBrSeekVal(brightnessSeek.getProgress());
            ((AdjustableImageView) selectedView).setSaSeekVal(saturationSeek.getProgress());
            ((AdjustableImageView) selectedView).applyAdjustments();
        }
    }

    @Override
    public void onTouchDown(View v) {
        if (v != lastTouchedView) {
            clearSelection();
            lastTouchedView = v;
        }
        deleteButton.setVisibility(View.GONE);
        flipButton.setVisibility(View.GONE);
        copyButton.setVisibility(View.GONE);
        hideAdjustPanel();
    }

    @Override
    public void onTouchUpCallback(View v) {
    }

    @Override
    public void onTouchUp(View v) {
    }

    @Override
    public void onTouchCallback(View v_up) {
        clearSelection();
        v_up.bringToFront();
        if (v_up instanceof TextStickerView) {
            deleteButton.setVisibility(View.GONE);
            flipButton.setVisibility(View.GONE);
            copyButton.setVisibility(View.GONE);
            hideAdjustPanel();
        } else {
            // Reloads the bars and buttons unless the same layer is tapped while the panel is
            // already open. Listeners are detached while the bars take the layer's stored values,
            // then attached again.
            if (selectedView != v_up || adjustPanel.getVisibility() != View.VISIBLE) {
                deleteButton.setVisibility(View.VISIBLE);
                flipButton.setVisibility(View.VISIBLE);
                copyButton.setVisibility(View.VISIBLE);
                contrastSeek.setOnSeekBarChangeListener(null);
                brightnessSeek.setOnSeekBarChangeListener(null);
                saturationSeek.setOnSeekBarChangeListener(null);
                contrastSeek.setProgress(((AdjustableImageView) v_up).getCoSeekVal());
                brightnessSeek.setProgress(((AdjustableImageView) v_up).getBrSeekVal());
                saturationSeek.setProgress(((AdjustableImageView) v_up).getSaSeekVal());
                contrastSeek.setOnSeekBarChangeListener(this);
                brightnessSeek.setOnSeekBarChangeListener(this);
                saturationSeek.setOnSeekBarChangeListener(this);
                adjustPanel.setVisibility(View.VISIBLE);
                adjustPanel.startAnimation(slideInAnim);

                deleteButton.startAnimation(scaleAnim);
                flipButton.startAnimation(scaleAnim);
                copyButton.startAnimation(scaleAnim);
                selectedView = v_up;
                adjustPanel.setVisibility(View.VISIBLE);
                adjustPanel.startAnimation(slideInAnim);
            }
            // The tool panel is put away so it and the adjust panel are not open at the same time.
            if (toolPanel.getVisibility() == View.VISIBLE) {
                hideToolPanel();
            }
        }
        // Reset so the next touch-down on any layer clears borders again.
        lastTouchedView = null;
    }

    @Override
    public void onDelete() {
    }

    /**
     * Shows the user-facing message and offers to mail the developer, with devMessage and the
     * device info in the body. If no app can handle ACTION_SENDTO, the failure is only logged.
     */
    private void showErrorDialog(String errorMessage, String devMessage) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.error_layout);
        dialog.setCancelable(true);
        TextView shareTv = (TextView) dialog.findViewById(R.id.shareTv);
        TextView errorMessageTv = (TextView) dialog.findViewById(R.id.msgTxt);
        Button negativeButton = (Button) dialog.findViewById(R.id.btnNo);
        Button positiveButton = (Button) dialog.findViewById(R.id.btnYes);

        shareTv.setText(getResources().getString(R.string.share_to));
        positiveButton.setText(getResources().getString(R.string.developer));
        negativeButton.setText(getResources().getString(R.string.cancel));
        errorMessageTv.setText(errorMessage);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                String subject = getResources().getString(R.string.permission_denied) + " V2.4 16";
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.developer_email_id)});
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.hello_developer) + " " + getResources().getString(R.string.developer_contact_adv)
                        + ".\n\n" + devMessage + "\n\n" + getResources().getString(R.string.auth_phone_details) + "\n" + DensityUtils.getDeviceInfo(AddBackgroundActivity.this));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    new ErrorReporter().logError(exception, "Exception");
                    exception.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * Yes finishes the activity and No just closes the dialog; the dialog is only shown while the
     * activity is still alive.
     */
    private void showExitDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.exit_custom_dialog);
        TextView titleTxt = (TextView) dialog.findViewById(R.id.titleTxt);
        TextView msgTxt = (TextView) dialog.findViewById(R.id.msgTxt);
        titleTxt.setTypeface(typeface);
        msgTxt.setTypeface(typeface);

        Button noBtn = (Button) dialog.findViewById(R.id.btnNo);
        noBtn.setTypeface(typeface);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        Button yesBtn = (Button) dialog.findViewById(R.id.btnYes);
        yesBtn.setTypeface(typeface);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }

    private long lastClickTime = 0;

    /**
     * Accepts at most one click per 1.5 s of elapsed real time, which does not follow wall-clock
     * changes. Example: accepted at 10000 ms, a click at 11000 ms is refused and leaves the stamp
     * at 10000, so one at 11600 ms is accepted. Refused clicks never move the window.
     */
    private boolean isClickAllowed() {
        final long clickInverval = 1500;
        if (SystemClock.elapsedRealtime() - lastClickTime < clickInverval) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Loads a saved cutout at canvas width on a new thread while a non-cancelable dialog shows.
     * The worker only fills origBit, a one-slot array the inner classes can write to; the dismiss
     * listener, on the main thread, builds the layer. On failure origBit stays null, so only the
     * toast appears.
     */
    final void addImageLayer(Uri selectedImageUri) {
        // A local dialog, separate from the progressDialog field used by capture and save.
        Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        TextView mesTV = (TextView) progressDialog.findViewById(R.id.progressText);
        mesTV.setText(getResources().getString(R.string.loading));
        mesTV.setTypeface(typeface);
        progressDialog.setCancelable(false);
        progressDialog.show();

        final Bitmap[] origBit = {null};
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    origBit[0] = BitmapLoader.loadScaledBitmap(AddBackgroundActivity.this, selectedImageUri, canvasWidth, new ErrorReporter());
                } catch (Exception | OutOfMemoryError exception) {
                    exception.printStackTrace();
                    new ErrorReporter().logError(exception, "Exception");
                    runOnUiThread(() -> Toast.makeText(AddBackgroundActivity.this, getResources().getString(R.string.problem_with_media), Toast.LENGTH_SHORT).show());
                }
                progressDialog.dismiss();
            }
        });
        thread.start();

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (origBit[0] != null) {
                    AdjustableImageView v = new AdjustableImageView(AddBackgroundActivity.this);
                    v.setOrgBit(origBit[0]);
                    // Image layers get rotation, translation and scaling down to 0.1, with this
                    // activity receiving their touch callbacks.
                    v.setOnTouchListener(new TouchListenerBuilder().enableRotation(true).setMinScale(0.1f).enableTranslation(true).setListener(AddBackgroundActivity.this).enableScale(true));
                    RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    pp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    v.setLayoutParams(pp);
                    canvasLayout.addView(v);
                    v.startAnimation(scaleAnim);
                    // The new layer becomes the selection for the seek bars, copy and flip.
                    selectedView = null;
                    selectedView = v;
                }
            }
        });
    }

    /**
     * Adds a 140 dp sticker centred on canvasLayout. Example: a 1080 px wide canvas at density 3
     * gives 540 - 210 = 330 px for X, so the 420 px box spans 330 to 750. Sticker layers report
     * through ComponentListener, not the layer touch callbacks.
     */
    private void addSticker(int imgResId) {
        deleteButton.setVisibility(View.GONE);
        flipButton.setVisibility(View.GONE);
        copyButton.setVisibility(View.GONE);
        adjustPanel.setVisibility(View.GONE);
        ComponentView compView = new ComponentView(this);
        ComponentInfo cInfo = new ComponentInfo();
        cInfo.setPosX(canvasLayout.getWidth() / 2 - DensityUtils.dpToPx(this, 70));
        cInfo.setPosY(canvasLayout.getHeight() / 2 - DensityUtils.dpToPx(this, 70));
        cInfo.setWidth(DensityUtils.dpToPx(this, 140));
        cInfo.setHeight(DensityUtils.dpToPx(this, 140));
        cInfo.setRotation(0);
        cInfo.setResId(imgResId);
        cInfo.setType("STICKER");
        compView.setComponentInfo(cInfo);
        canvasLayout.addView(compView);
        compView.setComponentListener(this);
        clearSelection();
    }

    /**
     * Opens TextActivity for a new layer with a 200 dp box centred on the canvas, white text with
     * a black shadow and a transparent background; editingExisting stays false, so the result adds
     * a layer.
     */
    private void openTextEditor() {
        Intent i = new Intent(AddBackgroundActivity.this, TextActivity.class);
        Bundle b = new Bundle();
        b.putInt("X", (canvasLayout.getWidth() / 2) - DensityUtils.dpToPx(this, 100));
        b.putInt("Y", (canvasLayout.getHeight() / 2) - DensityUtils.dpToPx(this, 100));
        b.putInt("wi", DensityUtils.dpToPx(this, 200));
        b.putInt("he", DensityUtils.dpToPx(this, 200));
        b.putString("text", "");
        b.putString("fontName", "");
        b.putInt("tColor", Color.WHITE);
        b.putInt("tAlpha", 100);
        b.putInt("shadowColor", Color.BLACK);
        b.putInt("shadowProg", 5);
        b.putString("bgDrawable", "0");
        b.putInt("bgColor", Color.TRANSPARENT);
        b.putInt("bgAlpha", 255);
        b.putFloat("rotation", 0);
        i.putExtras(b);
        startActivityForResult(i, textRequestCode);
    }

    /**
     * First step of saving. The container is drawn into captureBitmap on the main thread, where
     * view drawing belongs; the worker only runs BitmapLoader.processBitmap on that copy and
     * closes the dialog, whose listener moves on to saveCapturedBitmap if a bitmap is left.
     */
    private void captureContainer(final RelativeLayout container) {
        // Cleared first so a failed capture cannot reuse the previous composition.
        captureBitmap = null;

        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        TextView mesTV = (TextView) progressDialog.findViewById(R.id.progressText);
        mesTV.setText(getResources().getString(R.string.making_image));
        mesTV.setTypeface(typeface);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The views are drawn on the main thread; the worker goes on with that copy.
        try {
            container.setDrawingCacheEnabled(true);
            captureBitmap = Bitmap.createBitmap(container.getDrawingCache());
            container.setDrawingCacheEnabled(false);
        } catch (Exception exception) {
            new ErrorReporter().logError(exception, "Exception");
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    captureBitmap = BitmapLoader.processBitmap(captureBitmap, new ErrorReporter());
                    // Holds the dialog for one more second after processing.
                    Thread.sleep(1000);
                } catch (Exception exception) {
                    new ErrorReporter().logError(exception, "Exception");
                }
                progressDialog.dismiss();
            }
        });
        thread.start();

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (captureBitmap != null) {
                    saveCapturedBitmap();
                }
            }
        });
    }

    //Background Thread----------------------------------------------------------------------------------------------
    private HandlerThread imageLoaderThread = new HandlerThread("ImageLoaderThread");

    /**
     * Starts the thread only if it is not yet running; its looper exists once it has started, so
     * workerHandler is created right after.
     */
    private void startImageLoaderThread() {
        if (imageLoaderThread != null && !imageLoaderThread.isAlive()) {
            imageLoaderThread.start();
            workerHandler = new Handler(imageLoaderThread.getLooper());
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * quitSafely lets messages already due, such as a pending gallery load, finish before the
     * looper stops.
     */
    private void stopImageLoaderThread() {
        if (imageLoaderThread != null && imageLoaderThread.isAlive()) {
            imageLoaderThread.quitSafely();
        }
    }

    @Override
    public void openPremium() {
        Intent premiumIntent = new Intent(this, PremiumActivity.class);
        premiumIntent.putExtra("showRewardVideoDialog", false);
        premiumLauncher.launch(premiumIntent);
    }

    @Override
    public void onShareReady() {
        openShareScreen();
    }

    /**
     * Checks that the picked uri is an image, loads it at full scale and fits it with the same
     * rule as the other backgrounds. The bitmap replaces sourceBitmap, and imageContainer takes
     * its exact size so the composition covers the image only.
     */
    private void onImagePicked(Uri uri) {
        if (uri != null) {
            if (BitmapUtils.isValidImage(this, uri)) {
                Bitmap bitmap = BitmapLoader.loadBitmap(this, uri, 1.0f, new ErrorReporter());
                try {
                    if (bitmap != null) {
                        if (bitmap.getWidth() > canvasWidth || bitmap.getHeight() > canvasHeight || (bitmap.getWidth() < canvasWidth &&
                                bitmap.getHeight() < canvasHeight)) {
                            bitmap = BitmapLoader.scaleBitmap(bitmap, canvasWidth, canvasHeight, new ErrorReporter());
                        }
                        sourceBitmap = bitmap;
                        previewImage.setImageBitmap(bitmap);
                        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                        pp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        imageContainer.setLayoutParams(pp);
                        imageContainer.setBackgroundColor(Color.TRANSPARENT);
                        editEnabled = true;
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.problem_with_media), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    new ErrorReporter().logError(exception, "Exception");
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.problem_with_media), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hands a valid video to ExtractBGFromVideo with request code 9082; the frame it returns is
     * applied in onActivityResult.
     */
    private void onVideoPicked(Uri uri) {
        if (uri != null) {
            if (BitmapUtils.isValidVideo(this, uri)) {
                try {
                    Intent i = new Intent(AddBackgroundActivity.this, ExtractBGFromVideo.class);
                    i.setData(uri);
                    i.putExtra("comingActivity", "background");
                    startActivityForResult(i, 9082);
                } catch (Exception exception) {
                    new ErrorReporter().logError(exception, "Exception");
                    exception.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.problem_with_video), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
