/*
 * Runs an image-cutting screen: it loads one picture, lets the user remove parts of it with five
 * tools, and hands the masked result to FeatherActivity. onCreate sets up the window, binds views
 * and reads the tutorial flag, then waits one second before showing a background tile and calling
 * loadImage. loadImage decodes the picture on a worker thread, fits it to the screen, surrounds it
 * with a transparent 42dp border and fits it again. When its loading dialog closes, setupCanvas
 * builds the EraserView, the green preview and the ShaderView. onClick then switches tools through
 * selectTool and setMODE. Next undoes the border and fit, masks originalBitmap and shares the
 * output through static fields.
 */
package com.dalsarix.cutpasteframes;

import util.BitmapLoader;
import util.DensityUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.common.BitmapUtils;
import app.common.ErrorReporter;
import common.ShaderView;

/**
 * One activity serves as the click listener for every button and panel wired in bindViews. Its
 * onClick switch tells them apart by view id.
 */
public class EraserActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Tile position in the background cycle, from 1 to 6. It is static, so onCreate resets it to 1
     * for each new instance. cycleBackground is the only code that advances it.
     */
    public static int backgroundIndex = 1;
    /**
     * Set as a side effect of getGreenLayerBitmap: a repeating shader over the screen-fitted,
     * padded original image. It is static, so it outlives this instance.
     */
    public static BitmapShader patternShader;
    /**
     * Output of the Next button: the cut-out masked onto originalBitmap, sized exactly imageWidth
     * x imageHeight. onDestroy recycles it and sets it to null.
     */
    public static Bitmap resultBitmap;
    /**
     * Full decoded-size copy of the tile currently shown behind the canvas. The view itself gets a
     * screen-fitted copy instead.
     */
    public static Bitmap backgroundBitmap;
    /**
     * Last uri passed to loadImage. The worker thread reads this static field, not the method
     * parameter.
     */
    public static Uri imageUri;
    /**
     * Width of the fitted image before the transparent border is added. The worker thread in
     * loadImage sets it. getGreenLayerBitmap and the Next button use it to rebuild and to remove
     * the border.
     */
    public static int imageWidth;
    /**
     * Height counterpart of imageWidth, set at the same moment and used in the same size sums.
     */
    public static int imageHeight;

    /**
     * Captions of tools c, d and e. onClick recolors them together with the other seven labels.
     */
    TextView toolLabelEight;    TextView toolLabelNine;    TextView toolLabelTen;


    /**
     * Decoded, bordered and fitted image. The worker thread writes it, and setupCanvas reads it
     * only after the loading dialog is dismissed, which orders the two threads.
     */
    private Bitmap workingBitmap = null;
    /**
     * Written by the worker thread, read by the dialog's dismiss listener to choose between finish
     * and setupCanvas.
     */
    private boolean loadFailed = false;
    /**
     * Time in elapsedRealtime milliseconds of the last click that throttleClick accepted. 0 means
     * none yet.
     */
    private long lastClickTime = 0;
    /**
     * "MyPrefs" store. Its only key used here is "needForTut", which both tutorial exits set to
     * false.
     */
    SharedPreferences prefs;
    /**
     * Stays null until setupCanvas runs. onClick uses that null to block every button except back
     * while the image is still loading.
     */
    private EraserView eraserView;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Animation fadeInAnimation;
    Typeface boldTypeface;


    private ImageView backgroundView;


    /**
     * Target area for fitting bitmaps: full screen width, and screen height minus 130dp for the
     * tool bars.
     */
    private int availableHeight, availableWidth;


    /**
     * True until the user finishes or skips the tutorial. It changes which image is loaded, which
     * tools are enabled and how help and back behave.
     */
    private boolean needTutorial = true;


    /**
     * First tutorial card. The help panel's slide-in end callback swaps it for mainToolsPanel.
     */
    private RelativeLayout introPanel;
    private RelativeLayout mainToolsPanel;

    /**
     * Tutorial hint panels, one per tool step. updatePanelsForMode fades each in, and the matching
     * tool click hides it.
     */
    private RelativeLayout shapePanel;

    private RelativeLayout brushPanel;

    private RelativeLayout optionsPanel;
    private LinearLayout sliderPanel;

    private RelativeLayout overlayPanel;
    private RelativeLayout hintPanel;


    /**
     * Icon panels that pulse during tutorial steps. onClick lists them beside the tool buttons.
     */
    private RelativeLayout cutIconPanel;
    private RelativeLayout brushIconPanel;
    private RelativeLayout shapeIconPanel;
    private RelativeLayout textIconPanel;
    private RelativeLayout manualIconPanel;


    /**
     * Help sheet, the view shown while the sheet is down, and the touch target that closes the
     * sheet.
     */
    private RelativeLayout helpPanel;
    private RelativeLayout helpBackground;
    private RelativeLayout helpClose;


    /**
     * The three control groups that selectTool shows one at a time.
     */
    private LinearLayout secondaryControls;
    private LinearLayout primaryControls;
    private LinearLayout tertiaryControls;
    private ImageButton undoButton;
    private ImageButton redoButton;
    private ImageButton btnInfo;
    private ImageButton eraseToolButton;
    private ImageButton brushToolButton;
    private ImageButton shapeToolButton;
    private ImageButton textToolButton;
    private ImageButton manualToolButton;

    private ImageButton crossButton;
    private ImageButton nextButton;
    private ImageButton backgroundButton;
    private ImageButton invertButton;


    private TextView modeTitleText;


    TextView toolLabelOne;
    private TextView undoCountText;
    private TextView redoCountText;
    TextView toolLabelTwo;
    TextView toolLabelThree;
    TextView toolLabelFour;
    TextView toolLabelFive;
    TextView toolLabelSix;
    TextView toolLabelSeven;


    /**
     * Indicator views in tool order a, b, d, c, e. selectTool uses the same index in both arrays,
     * so their order must match.
     */
    private View[] modeIndicatorsTop = new View[5];
    private View[] modeIndicatorsBottom = new View[5];


    private RelativeLayout adjustPanel;
    private RelativeLayout seekPanelLeft;
    private RelativeLayout seekPanelRight;

    private TextView titleText;


    private RelativeLayout canvasContainer;


    private ShaderView shaderView;

    /**
     * These bars all drive one shared offset, mapped as progress minus 150.
     */
    private SeekBar offsetSeekBarA;
    private SeekBar offsetSeekBarB;
    private SeekBar offsetSeekBarC;

    private SeekBar radiusSeekBar;

    private SeekBar thresholdSeekBar;


    /**
     * Panels that turn the EraserView overlay on and off.
     */
    private RelativeLayout overlayToggle;
    private RelativeLayout resetPanel;


    private RelativeLayout manualPanel;


    /**
     * Holds the green-tinted preview. Only tool d makes it visible.
     */
    private ImageView previewImageView;


    /**
     * Builds the screen synchronously, then defers image loading by one second through the
     * container's message queue.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Set on every API level. Only the branch below differs by version.
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.transparent_off_white));

// === Edge-to-Edge ===
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // API 35 and up draws edge to edge with light bar icons, and the insets listener below
            // adds the padding.
            WindowCompat.setDecorFitsSystemWindows(window, false);

            int bgColor = ContextCompat.getColor(this, R.color.transparent_off_white);
            window.setStatusBarColor(bgColor);

            WindowInsetsControllerCompat controller =
                    new WindowInsetsControllerCompat(window, window.getDecorView());
            controller.setAppearanceLightStatusBars(true);
            controller.setAppearanceLightNavigationBars(true);

        } else {
            // Older APIs use fullscreen with no title. requestWindowFeature has to run before
            // setContentView, or the window throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        // Inflation has to come before bindViews and every findViewById below.
        setContentView(R.layout.activity_erase);



// === Apply insets ONLY on Android 15+ ===
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View view = findViewById(R.id.main_content);
            // Fallback padding of 24dp top and 16dp bottom. It stays unless applyInsets sees
            // non-zero top and bottom bars.
            view.setPadding(0, DensityUtils.dpToPx(this,24), 0, DensityUtils.dpToPx(this,16));

            ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> applyInsets(v, insets));
            // Asks for an insets pass now, so the listener runs without waiting for some later
            // layout change.
            ViewCompat.requestApplyInsets(view);
        }

        // Each animation is loaded once and shared. Starting fadeInAnimation on a new view shares
        // that single instance with every view already using it.
        slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_up);
        slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_down);
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);

        boldTypeface = Typeface.createFromAsset(getAssets(), "Roboto_Medium.ttf");

        // bindViews must run before the typeface calls below, because the toolLabel fields are
        // assigned there.
        bindViews();

        final TextView topPanel_Title = findViewById(R.id.erase_tool_top_title);

        topPanel_Title.setTypeface(boldTypeface, Typeface.BOLD);

        ((TextView) findViewById(R.id.erase_radius_label)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.erase_offset_label_a)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.erase_offset_label_b)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.erase_threshold_label)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.erase_overlay_on_label)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.erase_overlay_off_label)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.erase_offset_label_c)).setTypeface(boldTypeface);

        toolLabelOne.setTypeface(boldTypeface);
        toolLabelTwo.setTypeface(boldTypeface);
        toolLabelThree.setTypeface(boldTypeface);
        toolLabelFour.setTypeface(boldTypeface);
        toolLabelFive.setTypeface(boldTypeface);
        toolLabelSix.setTypeface(boldTypeface);
        toolLabelSeven.setTypeface(boldTypeface);
        toolLabelEight.setTypeface(boldTypeface);
        toolLabelNine.setTypeface(boldTypeface);
        toolLabelTen.setTypeface(boldTypeface);


        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install starts in tutorial mode.
        needTutorial = prefs.getBoolean("needForTut", true);


        Size size = BitmapUtils.getScreenSize(this);
        availableWidth = size.getWidth();
        // For example, on a 1080x2400 screen at density 3, 130dp is 390px, so the fit area is
        // 1080x2010.
        availableHeight = size.getHeight() - DensityUtils.dpToPx(this,130);



        // Static state survives a previous instance, so the cycle restarts at tile 1 here.
        backgroundIndex = 1;


        // Loading starts one second after onCreate, unless the screen has gone by then. The visible
        // background gets a screen-fitted copy, and backgroundBitmap keeps the resource at its
        // decoded size.
        canvasContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The callback still runs if the activity closed during the one-second delay. This
                // check stops it from touching views or starting a load then.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // The tutorial opens on tile_04 and normal use on tile_01, while backgroundIndex
                // stays 1 in both cases.
                if (needTutorial) {
                    backgroundView.setImageBitmap(BitmapUtils.loadScaledResource(EraserActivity.this, R.drawable.tile_04, availableWidth, availableHeight));
                    backgroundBitmap = BitmapUtils.loadResource(EraserActivity.this, R.drawable.tile_04);
                } else {
                    backgroundView.setImageBitmap(BitmapUtils.loadScaledResource(EraserActivity.this, R.drawable.tile_01, availableWidth, availableHeight));
                    backgroundBitmap = BitmapUtils.loadResource(EraserActivity.this, R.drawable.tile_01);
                }
                // Sends the intent's uri. In tutorial mode the worker decodes the bundled
                // sunglasses image instead.
                loadImage(getIntent().getData());
            }
        }, 1000);

        // Tutorial start: the intro card covers the screen and every tool, text view, cross and
        // next button is disabled. setHelpVisible and updatePanelsForMode re-enable them one at a
        // time.
        if (needTutorial) {
            helpPanel.setVisibility(View.GONE);
            helpBackground.setVisibility(View.VISIBLE);
            introPanel.setVisibility(View.VISIBLE);
            introPanel.startAnimation(fadeInAnimation);
            eraseToolButton.setEnabled(false);
            brushToolButton.setEnabled(false);
            shapeToolButton.setEnabled(false);
            textToolButton.setEnabled(false);
            manualToolButton.setEnabled(false);
            helpPanel.setEnabled(false);
            crossButton.setEnabled(false);
            nextButton.setEnabled(false);
            findViewById(R.id.erase_tool_b_button_text).setEnabled(false);
            findViewById(R.id.erase_tool_a_button_text).setEnabled(false);
            findViewById(R.id.erase_tool_c_button_text).setEnabled(false);
            findViewById(R.id.erase_tool_d_button_text).setEnabled(false);
            findViewById(R.id.erase_tool_e_button_text).setEnabled(false);
        }
    }

    /**
     * Insets listener: pads the view by the system bar insets only when both the top and bottom
     * insets are positive. Otherwise the 24/16dp fallback stays. It returns the insets unchanged,
     * so children still receive them.
     */
    private static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars =
                insets.getInsets(WindowInsetsCompat.Type.systemBars());

        int top = systemBars.top;
        int bottom = systemBars.bottom;

        if (top > 0 && bottom > 0) {
            v.setPadding(systemBars.left, top, systemBars.right, bottom);
        }

        return insets;
    }

    /**
     * Advances the tutorial when EraserView reports a finished step. runOnUiThread lets the
     * callback come from any thread. Each mode enables one tool button and disables the one before
     * it: 2 enables c and disables a, 3 enables b and disables c, 1 enables d and disables b, 4
     * enables e and disables d. Together the pairs form the chain a, c, b, d, e. Mode 5 only shows
     * the slider panel and hides the overlay and manual panels.
     */
    private void updatePanelsForMode(int mode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Mode 2 swaps the step text for the adjust hint and pulses tool c's icon.
                if (mode == 2) {
                    optionsPanel.setVisibility(View.GONE);
                    optionsPanel.clearAnimation();
                    adjustPanel.setVisibility(View.VISIBLE);
                    adjustPanel.startAnimation(fadeInAnimation);
                    textIconPanel.startAnimation(fadeInAnimation);
                    textToolButton.setEnabled(true);
                    eraseToolButton.setEnabled(false);
                }
                if (mode == 1) {
                    optionsPanel.setVisibility(View.GONE);
                    optionsPanel.clearAnimation();
                    shapePanel.setVisibility(View.VISIBLE);
                    shapePanel.startAnimation(fadeInAnimation);
                    shapeIconPanel.startAnimation(fadeInAnimation);
                    shapeToolButton.setEnabled(true);
                    brushToolButton.setEnabled(false);
                }
                if (mode == 4) {
                    optionsPanel.setVisibility(View.GONE);
                    optionsPanel.clearAnimation();
                    manualPanel.setVisibility(View.VISIBLE);
                    manualPanel.startAnimation(fadeInAnimation);
                    manualIconPanel.startAnimation(fadeInAnimation);
                    manualToolButton.setEnabled(true);
                    shapeToolButton.setEnabled(false);

                }
                if (mode == 3) {
                    // Mode 3 hides the sliders and stops their fade animations before showing the
                    // brush hint, so no fade keeps running on a hidden view.
                    sliderPanel.setVisibility(View.GONE);
                    seekPanelLeft.clearAnimation();
                    seekPanelRight.clearAnimation();
                    resetPanel.clearAnimation();
                    overlayToggle.clearAnimation();
                    brushPanel.setVisibility(View.VISIBLE);
                    brushPanel.startAnimation(fadeInAnimation);
                    brushIconPanel.startAnimation(fadeInAnimation);
                    brushToolButton.setEnabled(true);
                    textToolButton.setEnabled(false);

                }
                if (mode == 5) {
                    optionsPanel.setVisibility(View.GONE);
                    optionsPanel.clearAnimation();
                    sliderPanel.setVisibility(View.VISIBLE);
                    seekPanelLeft.startAnimation(fadeInAnimation);
                    seekPanelRight.startAnimation(fadeInAnimation);
                    resetPanel.startAnimation(fadeInAnimation);
                    overlayToggle.startAnimation(fadeInAnimation);
                    overlayPanel.setVisibility(View.GONE);
                    manualPanel.setVisibility(View.GONE);
                    manualToolButton.clearAnimation();
                }
            }
        });
    }


    /**
     * Steps the background through six tiles, from 6 back to 1. Each step shows tile N+1 fitted to
     * the screen, shows the tile after that on the button, and keeps a decoded-size copy. For
     * example, index 3 shows tile_04, puts tile_05 on the button and sets the index to 4. An index
     * outside 1 to 6 changes nothing.
     */
    private void cycleBackground() {
        if (backgroundIndex == 1) {
            backgroundIndex = 2;
            // Clears the view before the next tile is decoded.
            backgroundView.setImageBitmap(null);
            backgroundView.setImageBitmap(BitmapUtils.loadScaledResource(EraserActivity.this, R.drawable.tile_02, availableWidth, availableHeight));
            backgroundButton.setBackgroundResource(R.drawable.tile_03);
            backgroundBitmap = BitmapUtils.loadResource(EraserActivity.this, R.drawable.tile_02);
        } else if (backgroundIndex == 2) {
            backgroundIndex = 3;
            backgroundView.setImageBitmap(null);
            backgroundView.setImageBitmap(BitmapUtils.loadScaledResource(EraserActivity.this, R.drawable.tile_03, availableWidth, availableHeight));
            backgroundButton.setBackgroundResource(R.drawable.tile_04);
            backgroundBitmap = BitmapUtils.loadResource(EraserActivity.this, R.drawable.tile_03);
        } else if (backgroundIndex == 3) {
            backgroundIndex = 4;
            backgroundView.setImageBitmap(null);
            backgroundView.setImageBitmap(BitmapUtils.loadScaledResource(EraserActivity.this, R.drawable.tile_04, availableWidth, availableHeight));
            backgroundButton.setBackgroundResource(R.drawable.tile_05);
            backgroundBitmap = BitmapUtils.loadResource(EraserActivity.this, R.drawable.tile_04);
        } else if (backgroundIndex == 4) {
            backgroundIndex = 5;
            backgroundView.setImageBitmap(null);
            backgroundView.setImageBitmap(BitmapUtils.loadScaledResource(EraserActivity.this, R.drawable.tile_05, availableWidth, availableHeight));
            backgroundButton.setBackgroundResource(R.drawable.tile_06);
            backgroundBitmap = BitmapUtils.loadResource(EraserActivity.this, R.drawable.tile_05);
        } else if (backgroundIndex == 5) {
            backgroundIndex = 6;
            backgroundView.setImageBitmap(null);
            backgroundView.setImageBitmap(BitmapUtils.loadScaledResource(EraserActivity.this, R.drawable.tile_06, availableWidth, availableHeight));
            backgroundButton.setBackgroundResource(R.drawable.tile_01);
            backgroundBitmap = BitmapUtils.loadResource(EraserActivity.this, R.drawable.tile_06);
        } else if (backgroundIndex == 6) {
            backgroundIndex = 1;
            backgroundView.setImageBitmap(null);
            backgroundView.setImageBitmap(BitmapUtils.loadScaledResource(EraserActivity.this, R.drawable.tile_01, availableWidth, availableHeight));
            backgroundButton.setBackgroundResource(R.drawable.tile_02);
            backgroundBitmap = BitmapUtils.loadResource(EraserActivity.this, R.drawable.tile_01);
        }
    }

    /**
     * Shows a non-cancelable loading dialog and decodes the image on a new thread. The dismiss
     * listener registered below does the rest. The worker's dismiss call is handed to the dialog's
     * own thread, so the listener, and with it setupCanvas, runs on the UI thread.
     */
    private void loadImage(Uri imageUri) {
        // Writes the static field. The worker below reads EraserActivity.imageUri.
        this.imageUri = imageUri;
        loadFailed = false;
        String loadingMessage = getResources().getString(R.string.loading_Label);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        TextView tv = dialog.findViewById(R.id.dialog_loading_text);
        tv.setText(loadingMessage);
        tv.setTypeface(boldTypeface);
        dialog.setCancelable(false);
        dialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (needTutorial) {
                        // Tutorial image: the bundled resource is decoded and then fitted to the
                        // available area.
                        workingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sunglasses);
                        workingBitmap = BitmapLoader.scaleBitmap(workingBitmap, availableWidth, availableHeight, new ErrorReporter());
                    } else {
                        // Decodes the user's image with the available area as bounds.
                        workingBitmap = BitmapLoader.decodeBitmap(EraserActivity.this, EraserActivity.imageUri, availableWidth, availableHeight, new ErrorReporter());
                        Log.i("texting", workingBitmap.getWidth() + " " + availableWidth + " "+ "Resizing Image " + (workingBitmap.getWidth() > availableWidth || workingBitmap.getHeight() > availableHeight) + " " + workingBitmap.getHeight() + " " + availableHeight);
                        // && binds tighter than ||, so this rescales when either side is too
                        // large, or when both sides are smaller. For example, in a 1080x2010 area
                        // an 800x600 image is scaled, while 1080x1500 is kept, since nothing
                        // exceeds and only the height is smaller.
                        if ((workingBitmap.getWidth() > availableWidth) ||  (workingBitmap.getHeight() > availableHeight) || (workingBitmap.getWidth() < availableWidth) && (workingBitmap.getHeight() < availableHeight)) {
                            workingBitmap = BitmapLoader.scaleBitmap(workingBitmap, availableWidth, availableHeight, new ErrorReporter());
                        }
                    }
                    // A null decode makes the dismiss listener show the failure toast and finish.
                    if (workingBitmap == null) {
                        loadFailed = true;
                    } else {
                        // Mutable copy of the unpadded, fitted image. getGreenLayerBitmap and the
                        // final maskBitmap read it, so it has to be taken before padding replaces
                        // workingBitmap.
                        originalBitmap = workingBitmap.copy(workingBitmap.getConfig(), true);
                        // Border width. At density 3 it is 126px.
                        int padding = DensityUtils.dpToPx(EraserActivity.this, 42);
                        // Captures the fitted size before the border replaces workingBitmap. Later
                        // size sums depend on this unpadded value.
                        imageWidth = workingBitmap.getWidth();
                        imageHeight = workingBitmap.getHeight();
                        // Canvas enlarged by the border on each side. For example, 900x1200
                        // becomes 1152x1452.
                        Bitmap emptyBitmap = Bitmap.createBitmap(
                                workingBitmap.getWidth() + padding + padding,
                                workingBitmap.getHeight() + padding + padding,
                                workingBitmap.getConfig()
                        );
                        Canvas canvas = new Canvas(emptyBitmap);
                        // A new bitmap starts with all pixels transparent, so the border area
                        // stays transparent around the drawn image.
                        canvas.drawColor(Color.TRANSPARENT);

                        canvas.drawBitmap(workingBitmap, padding, padding, null);
                        workingBitmap = emptyBitmap;
                        // Same rescale rule as above, now on the bordered bitmap. For example,
                        // 1152x1452 in a 1080x2010 area is too wide, so it is scaled.
                        if((workingBitmap.getWidth() > availableWidth) ||  (workingBitmap.getHeight() > availableHeight)  || (workingBitmap.getWidth() < availableWidth) && (workingBitmap.getHeight() < availableHeight)){
                            workingBitmap = BitmapLoader.scaleBitmap(workingBitmap, availableWidth, availableHeight, new ErrorReporter());
                        }
                    }
                    // Keeps the loading dialog up for at least one extra second after the work
                    // finishes.
                    Thread.sleep(1000);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    ErrorReporter errorReporter = new ErrorReporter();
                    errorReporter.logError(e, "Exception");
                    loadFailed = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter errorReporter = new ErrorReporter();
                    errorReporter.logError(e, "Exception");
                    loadFailed = true;
                }
                // If the activity is finishing or destroyed, the dialog is left open and the
                // dismiss listener, with setupCanvas, never runs.
                if ((!EraserActivity.this.isFinishing()) && (!EraserActivity.this.isDestroyed()) && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }).start();
        // Registered after the thread starts. The listener decides the outcome from loadFailed
        // once the worker dismisses the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (loadFailed) {
                    Toast.makeText(EraserActivity.this, getResources().getString(R.string.erase_load_fail), Toast.LENGTH_SHORT).show();
                    // A failed load closes the screen after a short toast.
                    finish();
                } else {
                    setupCanvas();
                }
            }
        });
    }

    /**
     * Unpadded, screen-fitted copy made before the border is added. getGreenLayerBitmap draws from
     * it, and Next masks it with the finished cut-out.
     */
    private Bitmap originalBitmap;

    /**
     * Binds every view and wires all clicks to onClick. Note that shapeToolButton is id d and
     * textToolButton is id c. The labels map One to b, Two to a, Three to c, Four to d and Five to
     * e, and the captions Six to Ten follow the same order. The seek-bar listeners do nothing
     * until eraserView exists.
     */
    private void bindViews() {
        introPanel = findViewById(R.id.intro_1_panel);
        mainToolsPanel = findViewById(R.id.main_tools_panel);

        brushPanel = findViewById(R.id.brush_panel);
        shapePanel = findViewById(R.id.shape_panel);
        adjustPanel = findViewById(R.id.adjust_panel);
        manualPanel = findViewById(R.id.manual_panel);
        optionsPanel = findViewById(R.id.options_panel);
        sliderPanel = findViewById(R.id.slider_panel);
        seekPanelLeft = findViewById(R.id.seek_panel_left);
        seekPanelRight = findViewById(R.id.seek_panel_right);
        overlayPanel = findViewById(R.id.tool_overlay_toggle_panel);
        hintPanel = findViewById(R.id.tool_step_hint_panel);

        cutIconPanel = findViewById(R.id.cut_icon_panel);
        brushIconPanel = findViewById(R.id.brush_icon_panel);
        shapeIconPanel = findViewById(R.id.shape_icon_panel);
        textIconPanel = findViewById(R.id.text_icon_panel);
        manualIconPanel = findViewById(R.id.manual_icon_panel);

        titleText = findViewById(R.id.erase_tool_top_title);
        modeTitleText = findViewById(R.id.erase_tool_title);

        canvasContainer = findViewById(R.id.erase_tool_relative_layout_container);
        primaryControls = findViewById(R.id.erase_tool_shape_controls);
        secondaryControls = findViewById(R.id.erase_tool_brush_controls);
        tertiaryControls = findViewById(R.id.erase_tool_text_controls);
        overlayToggle = findViewById(R.id.overlay_toggle_panel);
        resetPanel = findViewById(R.id.reset_panel);
        undoButton = findViewById(R.id.erase_main_undo_button);
        redoButton = findViewById(R.id.erase_main_redo_button);
        btnInfo = findViewById(R.id.erase_main_info_button);

        helpPanel = findViewById(R.id.erase_help_panel);
        helpBackground = findViewById(R.id.erase_help_bg);
        helpClose = findViewById(R.id.erase_help_close_touch);
        eraseToolButton = findViewById(R.id.erase_tool_a_button);
        brushToolButton = findViewById(R.id.erase_tool_b_button);
        shapeToolButton = findViewById(R.id.erase_tool_d_button);
        textToolButton = findViewById(R.id.erase_tool_c_button);
        manualToolButton = findViewById(R.id.erase_tool_e_button);
        crossButton = findViewById(R.id.erase_bottom_back_btn);
        nextButton = findViewById(R.id.erase_bottom_next_btn);
        backgroundButton = findViewById(R.id.erase_bottom_background_btn);
        invertButton = findViewById(R.id.erase_new_bottom_invert_btn);

        backgroundView = findViewById(R.id.erase_background_view);

        undoCountText = findViewById(R.id.erase_bottom_main_undo_count);
        redoCountText = findViewById(R.id.erase_bottom_main_redo_count);

        toolLabelOne = findViewById(R.id.erase_tool_b_label);
        toolLabelTwo = findViewById(R.id.erase_tool_a_label);
        toolLabelThree = findViewById(R.id.erase_tool_c_label);
        toolLabelFour = findViewById(R.id.erase_tool_d_label);
        toolLabelFive = findViewById(R.id.erase_tool_e_label);
        toolLabelSix = findViewById(R.id.erase_tool_b_caption);
        toolLabelSeven = findViewById(R.id.erase_tool_a_caption);
        toolLabelEight = findViewById(R.id.erase_tool_c_caption);
        toolLabelNine = findViewById(R.id.erase_tool_d_caption);
        toolLabelTen = findViewById(R.id.erase_tool_e_caption);

        btnInfo.setOnClickListener(this);
        helpClose.setOnClickListener(this);
        crossButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        // Both stay disabled until the EraserView undo/redo listener from setupCanvas reports
        // available steps.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        brushToolButton.setOnClickListener(this);
        eraseToolButton.setOnClickListener(this);
        textToolButton.setOnClickListener(this);
        shapeToolButton.setOnClickListener(this);
        manualToolButton.setOnClickListener(this);
        overlayToggle.setOnClickListener(this);
        resetPanel.setOnClickListener(this);

        // Index order a, b, d, c, e, kept identical in both arrays so that selectTool's index
        // matches the top and bottom views.
        modeIndicatorsTop[0] = findViewById(R.id.erase_tool_a_button_indicator);
        modeIndicatorsTop[1] = findViewById(R.id.erase_tool_b_button_indicator);
        modeIndicatorsTop[2] = findViewById(R.id.erase_tool_d_button_indicator);
        modeIndicatorsTop[3] = findViewById(R.id.erase_tool_c_button_indicator);
        modeIndicatorsTop[4] = findViewById(R.id.erase_tool_e_button_indicator);
        modeIndicatorsBottom[0] = findViewById(R.id.erase_tool_a_button_text);
        modeIndicatorsBottom[1] = findViewById(R.id.erase_tool_b_button_text);
        modeIndicatorsBottom[2] = findViewById(R.id.erase_tool_d_button_text);
        modeIndicatorsBottom[3] = findViewById(R.id.erase_tool_c_button_text);
        modeIndicatorsBottom[4] = findViewById(R.id.erase_tool_e_button_text);

        offsetSeekBarA = findViewById(R.id.erase_offset_seekbar_a);
        offsetSeekBarB = findViewById(R.id.erase_offset_seekbar_b);
        offsetSeekBarC = findViewById(R.id.erase_offset_seekbar_c);
        // Offset seek bars are centered at progress 150
        SeekBar.OnSeekBarChangeListener offsetListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Bars can be moved before setupCanvas creates the view, so those early changes
                // are dropped.
                if (eraserView != null) {
                    eraserView.setOffset(progress - 150);
                    eraserView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        };
        offsetSeekBarA.setOnSeekBarChangeListener(offsetListener);
        offsetSeekBarB.setOnSeekBarChangeListener(offsetListener);
        offsetSeekBarC.setOnSeekBarChangeListener(offsetListener);

        radiusSeekBar = findViewById(R.id.erase_radius_seekbar);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (eraserView != null) {
                    // The +2 keeps the radius at least 2 at progress 0. The default progress of 18
                    // gives a radius of 20.
                    eraserView.setRadius(progress + 2);
                    eraserView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        thresholdSeekBar = findViewById(R.id.erase_threshold_seekbar);
        thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The threshold is applied only when the finger lifts, so applyThreshold runs once per
            // drag instead of on every progress step. For example, progress 20 gives a threshold
            // of 30.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (eraserView != null) {
                    eraserView.setThreshold(seekBar.getProgress() + 10);
                    eraserView.applyThreshold();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
        });
    }

    /**
     * Runs on the UI thread after a successful load. It wraps workingBitmap in a new EraserView,
     * builds the green preview, attaches a ShaderView and then recycles workingBitmap. Afterwards
     * it wires the undo/redo and tutorial callbacks.
     */
    private void setupCanvas() {
        eraserView = new EraserView(this);
        previewImageView = new ImageView(this);



        eraserView.setImageBitmap(workingBitmap);

        // Also sets the static patternShader as a side effect. A null result only leaves the
        // preview empty.
        Bitmap greenLayer = getGreenLayerBitmap(workingBitmap);
        if(greenLayer != null) {
            previewImageView.setImageBitmap(greenLayer);
        }

        // The canvas ignores touches in mode 0 until a tool is picked in onClick.
        eraserView.setInteractive(false);
        eraserView.setMODE(0);
        eraserView.invalidate();


        // Seek bar defaults
        offsetSeekBarA.setProgress(225);
        // With eraserView set, these calls reach its setters through the listeners. The threshold
        // bar's setProgress does not apply a threshold, because that listener acts only in
        // onStopTrackingTouch.
        radiusSeekBar.setProgress(18);
        thresholdSeekBar.setProgress(20);


        RelativeLayout shaderContainer = findViewById(R.id.shader_container);
        // Saved and reassigned below after the children are added.
        RelativeLayout.LayoutParams shaderLayout = (RelativeLayout.LayoutParams) shaderContainer.getLayoutParams();

        shaderView = new ShaderView(this);
        RelativeLayout.LayoutParams shaderParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,   // full width of container
                        ViewGroup.LayoutParams.MATCH_PARENT    // full height of container
                );

        shaderView.setLayoutParams(shaderParams);

        shaderContainer.addView(shaderView);
        // Links the ShaderView so EraserView can drive it.
        eraserView.setShaderView(shaderView);


        // Clears any earlier content and resets zoom to 1. selectTool later sends this scale to
        // setZoom.
        canvasContainer.removeAllViews();
        canvasContainer.setScaleX(1);
        canvasContainer.setScaleY(1);
        // Child order sets drawing order, so the preview is drawn under the eraser view.
        canvasContainer.addView(previewImageView);
        canvasContainer.addView(eraserView);
        shaderContainer.setLayoutParams(shaderLayout);
        eraserView.invalidate();
        // Hidden until tool d is selected.
        previewImageView.setVisibility(View.GONE);
        // Swaps the undo/redo icons between on and off and shows the step count.
        // updateUndoRedoButton moves the update onto the UI thread.
        eraserView.setUndoRedoListener(new EraserView.UndoRedoListener() {
            @Override
            public void onUndoChanged(boolean isEnabled, int undoCount) {
                if(isEnabled) {
                    updateUndoRedoButton(undoCountText, undoCount,undoButton, R.drawable.undo_on_icon, isEnabled);
                } else {
                    updateUndoRedoButton(undoCountText, undoCount,undoButton, R.drawable.undo_off_icon, isEnabled);
                }
            }

            @Override
            public void onRedoChanged(boolean isEnabled, int redoCount) {
                if(isEnabled) {
                    updateUndoRedoButton(redoCountText, redoCount,redoButton, R.drawable.redo_on_icon, isEnabled);
                } else {
                    updateUndoRedoButton(redoCountText, redoCount,redoButton, R.drawable.redo_off_icon, isEnabled);
                }
            }
        });
        // The activity must not read or draw workingBitmap after this.
        workingBitmap.recycle();

        // In the tutorial, mode reports drive updatePanelsForMode. Outside it, only mode 5 is
        // handled, by hiding the overlay panel. Both variants hide the hint panel on 0 and show it
        // on 1, and ignore other values.
        if(needTutorial) {
            eraserView.setActionListener(new EraserView.ActionListener() {
                @Override
                public void onHintVisibilityChanged(int visible) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (visible == 0) {
                                hintPanel.setVisibility(View.GONE);
                            }

                            if (visible == 1) {
                                hintPanel.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                @Override
                public void onModeChanged(int mode) {
                    updatePanelsForMode(mode);
                }
            });
        } else {
            eraserView.setActionListener(new EraserView.ActionListener() {
                @Override
                public void onHintVisibilityChanged(int visible) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (visible == 0) {
                                hintPanel.setVisibility(View.GONE);
                            }

                            if (visible == 1) {
                                hintPanel.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                @Override
                public void onModeChanged(int mode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mode == 5) {
                                overlayPanel.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Slides the help sheet in or out. It skips showing when the sheet is already visible, and
     * skips hiding when it is not. In tutorial mode, hiding is ignored completely, and the end of
     * the slide-in starts the first step: intro out, tools in, tool a enabled. The shared
     * animation objects get a new listener on each call.
     */
    private void setHelpVisible(boolean visible) {

        if(visible) {
            if (helpPanel.getVisibility() != View.VISIBLE) {
                helpPanel.setVisibility(View.VISIBLE);
                helpPanel.startAnimation(slideInAnimation);
                slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        helpBackground.setVisibility(View.INVISIBLE);
                        if (needTutorial) {
                            introPanel.setVisibility(View.GONE);
                            introPanel.clearAnimation();
                            mainToolsPanel.setVisibility(View.VISIBLE);
                            mainToolsPanel.startAnimation(fadeInAnimation);
                            eraseToolButton.setEnabled(true);
                            cutIconPanel.startAnimation(fadeInAnimation);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } else {
                // While the tutorial runs, the help sheet cannot be closed by any path.
                if (needTutorial) {
                    return;
                }
                if (helpPanel.getVisibility() == View.VISIBLE) {
                    helpPanel.startAnimation(slideOutAnimation);
                    slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The help background appears as soon as the slide-out starts, and the
                            // sheet is set to GONE only when the slide-out ends.
                            helpBackground.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            helpPanel.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
    }

    /**
     * Accepts a click only if at least 1500ms have passed since the last accepted one. Rejected
     * clicks do not restart the timer. For example, clicks at 0, 1000 and 1600ms are accepted,
     * rejected and accepted.
     */
    private boolean throttleClick() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) return false;
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Back always asks first. In the tutorial, the dialog offers to skip it for good or to stay.
     * Otherwise the yes button only closes the dialog and the no button finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (needTutorial) {

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_prompt_3);


            final TextView title = dialog.findViewById(R.id.dialog_title);
            final TextView message = dialog.findViewById(R.id.dialog_message);

            title.setText(getResources().getString(R.string.tut_not_finished));
            message.setText(getResources().getString(R.string.tut_not_finished_description_erase));

            title.setTypeface(boldTypeface);
            message.setTypeface(boldTypeface);

            Button yesButton = dialog.findViewById(R.id.dialog_yes_btn);
            yesButton.setText(getResources().getString(R.string.skip_tutorial));
            yesButton.setTypeface(boldTypeface);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("needForTut", false);
                    // commit() writes synchronously, so the flag is saved before finish() runs.
                    editor.commit();

                    if ((!isFinishing()) && (!isDestroyed()) && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    finish();
                }
            });
            Button noButton = dialog.findViewById(R.id.dialog_no_btn);
            noButton.setText(getResources().getString(R.string.not_now));
            noButton.setTypeface(boldTypeface);
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((!isFinishing()) && (!isDestroyed()) && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            // The style is set before show so the dialog opens with it.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.show();
        } else {
            final Dialog dialog = new Dialog(EraserActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_prompt_3);
            final TextView title = dialog.findViewById(R.id.dialog_title);
            final TextView message = dialog.findViewById(R.id.dialog_message);

            title.setTypeface(boldTypeface);
            message.setTypeface(boldTypeface);

            Button yesButton = dialog.findViewById(R.id.dialog_yes_btn);
            yesButton.setTypeface(boldTypeface);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            Button noButton = dialog.findViewById(R.id.dialog_no_btn);
            noButton.setTypeface(boldTypeface);
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EraserActivity.this.finish();
                }
            });

            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            dialog.show();
        }
    }

    /**
     * Central click handler. Until setupCanvas creates eraserView, every click except back shows a
     * warning and returns. Tool clicks set highlights with selectTool, set the EraserView mode and
     * touch state, close help, advance the tutorial, and recolor buttons and labels.
     */
    @Override
    public void onClick(View v) {

        if (eraserView == null && v.getId() != R.id.erase_bottom_back_btn) {
            Toast.makeText(this, getResources().getString(R.string.erase_load_warning), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            // Tool a uses mode 2 with no invert button. Clearing the container's touch listener
            // removes the one tool e installs.
            case R.id.erase_tool_a_button:
            case R.id.erase_tool_a_button_text:
            case R.id.cut_icon_panel: {
                selectTool(R.id.erase_tool_a_button_indicator);
                invertButton.setVisibility(View.GONE);
                eraserView.setInteractive(true);

                canvasContainer.setOnTouchListener(null);

                eraserView.setMODE(2);
                eraserView.invalidate();

                // Clicks coming from the tool's text view leave the help sheet alone. Every other
                // source closes it.
                if (v.getId() != R.id.erase_tool_a_button_text) {
                    setHelpVisible(false);
                }

                // Tutorial step: replaces the tools panel with the options panel titled for this
                // tool and stops the icon pulse.
                if (needTutorial) {
                    mainToolsPanel.setVisibility(View.GONE);
                    mainToolsPanel.clearAnimation();
                    modeTitleText.setText(getResources().getString(R.string.manual_tut_title));
                    modeTitleText.setTypeface(boldTypeface);
                    optionsPanel.setVisibility(View.VISIBLE);
                    optionsPanel.startAnimation(fadeInAnimation);
                    sliderPanel.setVisibility(View.GONE);
                    cutIconPanel.clearAnimation();
                }

                eraseToolButton.setBackgroundResource(R.drawable.cut_on_button);
                brushToolButton.setBackgroundResource(R.drawable.brush_off_button);
                shapeToolButton.setBackgroundResource(R.drawable.shape_off_button);
                textToolButton.setBackgroundResource(R.drawable.text_off_button);
                manualToolButton.setBackgroundResource(R.drawable.lasso_off_button);

                // The selected tool's label and caption turn off-white and all others black. For
                // tool a these are Two and Seven.
                toolLabelOne.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelTwo.setTextColor(getResources().getColor(R.color.transparent_off_white));
                toolLabelThree.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelFour.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelFive.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelSix.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelSeven.setTextColor(getResources().getColor(R.color.transparent_off_white));
                toolLabelEight.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelNine.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelTen.setTextColor(getResources().getColor(R.color.basicBlack));
                break;
            }
            case R.id.erase_bottom_back_btn: {
                onBackPressed();
                break;
            }
            case R.id.erase_bottom_background_btn: {

                // Throttled so that rapid taps cannot start several tile decodes in a row.
                if (throttleClick()) {
                    cycleBackground();
                }
                break;
            }
            case R.id.erase_new_bottom_invert_btn: {
                if(eraserView != null) {
                    // Flips the inverted flag and swaps the button icon to match.
                    if (eraserView.isInverted()) {
                        eraserView.setInverted(false);
                        eraserView.invalidate();

                        invertButton.setBackgroundResource(R.drawable.btn_invert_on);
                    } else {
                        eraserView.setInverted(true);

                        invertButton.setBackgroundResource(R.drawable.btn_invert_off);
                        eraserView.invalidate();
                    }
                }
                break;
            }
            case R.id.erase_main_redo_button: {

                // The worker thread does no work itself. It posts redo to the UI thread, then
                // holds the dialog for 500ms before dismissing it.
                final String loadingMessage = getResources().getString(R.string.erase_redo_message);
                final Dialog dialog = new Dialog(EraserActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_loading);
                TextView tv = dialog.findViewById(R.id.dialog_loading_text);
                tv.setText(loadingMessage);
                tv.setTypeface(boldTypeface);
                dialog.setCancelable(false);
                dialog.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    eraserView.redo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter errorReporter = new ErrorReporter();
                            errorReporter.logError(e, "Exception");
                        }
                        if ((!EraserActivity.this.isFinishing()) && (!EraserActivity.this.isDestroyed()) && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }).start();
                break;
            }
            case R.id.erase_main_undo_button: {

                // Same pattern as redo: undo runs on the UI thread, and the thread only times the
                // 500ms dialog.
                final String loadingMessage = getResources().getString(R.string.erase_undo_message);
                final Dialog dialog = new Dialog(EraserActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_loading);
                TextView tv = dialog.findViewById(R.id.dialog_loading_text);
                tv.setText(loadingMessage);
                tv.setTypeface(boldTypeface);
                dialog.setCancelable(false);
                dialog.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    eraserView.undo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter errorReporter = new ErrorReporter();
                            errorReporter.logError(e, "Exception");
                        }
                        if ((!EraserActivity.this.isFinishing()) && (!EraserActivity.this.isDestroyed()) && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }).start();
                break;
            }
            case R.id.erase_main_info_button: {
                setHelpVisible(true);
                break;
            }
            case R.id.erase_tool_b_button:
            case R.id.erase_tool_b_button_text:
            case R.id.brush_icon_panel: {

                // Tool b uses mode 1 and shows the invert button.
                selectTool(R.id.erase_tool_b_button_indicator);
                invertButton.setVisibility(View.VISIBLE);


                eraserView.setInteractive(true);
                canvasContainer.setOnTouchListener(null);

                eraserView.setMODE(1);
                eraserView.invalidate();


                if (v.getId() != R.id.erase_tool_b_button_text) {
                    setHelpVisible(false);
                }
                if (needTutorial) {
                    brushPanel.setVisibility(View.GONE);
                    brushPanel.clearAnimation();
                    modeTitleText.setText(getResources().getString(R.string.brush_tut_title));
                    modeTitleText.setTypeface(boldTypeface);
                    optionsPanel.setVisibility(View.VISIBLE);
                    optionsPanel.startAnimation(fadeInAnimation);
                    brushIconPanel.clearAnimation();
                }
                eraseToolButton.setBackgroundResource(R.drawable.cut_off_button);
                brushToolButton.setBackgroundResource(R.drawable.brush_on_button);
                shapeToolButton.setBackgroundResource(R.drawable.shape_off_button);
                textToolButton.setBackgroundResource(R.drawable.text_off_button);
                manualToolButton.setBackgroundResource(R.drawable.lasso_off_button);


                toolLabelOne.setTextColor(getResources().getColor(R.color.transparent_off_white));
                toolLabelTwo.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelThree.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelFour.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelFive.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelSix.setTextColor(getResources().getColor(R.color.transparent_off_white));
                toolLabelSeven.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelEight.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelNine.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelTen.setTextColor(getResources().getColor(R.color.basicBlack));
                break;
            }
            case R.id.overlay_toggle_panel: {
                // Overlay on, with the toggle animations stopped. The reset panel below turns the
                // overlay off the same way.
                overlayPanel.setVisibility(View.VISIBLE);
                eraserView.setOverlayVisible(true);
                overlayToggle.clearAnimation();
                resetPanel.clearAnimation();
                break;
            }
            case R.id.erase_tool_c_button:
            case R.id.erase_tool_c_button_text:
            case R.id.text_icon_panel: {
                // Tool c uses mode 3, hides invert and shows the overlay panel.
                invertButton.setVisibility(View.GONE);


                overlayPanel.setVisibility(View.VISIBLE);
                selectTool(R.id.erase_tool_c_button_indicator);


                eraserView.setInteractive(true);
                canvasContainer.setOnTouchListener(null);

                eraserView.setMODE(3);
                eraserView.invalidate();


                if (v.getId() != R.id.erase_tool_c_button_text) {
                    setHelpVisible(false);
                }

                if (needTutorial) {
                    adjustPanel.setVisibility(View.GONE);
                    adjustPanel.clearAnimation();
                    modeTitleText.setText(getResources().getString(R.string.text_tut_title));
                    modeTitleText.setTypeface(boldTypeface);
                    optionsPanel.setVisibility(View.VISIBLE);
                    optionsPanel.startAnimation(fadeInAnimation);
                    textIconPanel.clearAnimation();
                }
                eraseToolButton.setBackgroundResource(R.drawable.cut_off_button);
                brushToolButton.setBackgroundResource(R.drawable.brush_off_button);
                shapeToolButton.setBackgroundResource(R.drawable.shape_off_button);
                textToolButton.setBackgroundResource(R.drawable.text_on_button);
                manualToolButton.setBackgroundResource(R.drawable.lasso_off_button);


                toolLabelOne.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelTwo.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelThree.setTextColor(getResources().getColor(R.color.transparent_off_white));
                toolLabelFour.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelFive.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelSix.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelSeven.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelEight.setTextColor(getResources().getColor(R.color.transparent_off_white));
                toolLabelNine.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelTen.setTextColor(getResources().getColor(R.color.basicBlack));
                break;
            }
            case R.id.reset_panel: {
                overlayPanel.setVisibility(View.VISIBLE);
                eraserView.setOverlayVisible(false);
                overlayToggle.clearAnimation();
                resetPanel.clearAnimation();
                break;
            }
            case R.id.erase_help_close_touch:
                setHelpVisible(false);
                break;
            case R.id.erase_tool_d_button:
            case R.id.erase_tool_d_button_text:
            case R.id.shape_icon_panel: {
                // Tool d uses mode 4, shows invert and, through selectTool, makes the green
                // preview visible.
                invertButton.setVisibility(View.VISIBLE);
                selectTool(R.id.erase_tool_d_button_indicator);


                eraserView.setInteractive(true);
                canvasContainer.setOnTouchListener(null);

                eraserView.setMODE(4);

                eraserView.invalidate();


                if (v.getId() != R.id.erase_tool_d_button_text) {
                    setHelpVisible(false);
                }
                if (needTutorial) {

                    shapePanel.setVisibility(View.GONE);
                    shapePanel.clearAnimation();
                    modeTitleText.setText(getResources().getString(R.string.shape_tut_title));
                    modeTitleText.setTypeface(boldTypeface);
                    optionsPanel.setVisibility(View.VISIBLE);
                    optionsPanel.startAnimation(fadeInAnimation);
                    shapeIconPanel.clearAnimation();
                }

                eraseToolButton.setBackgroundResource(R.drawable.cut_off_button);
                brushToolButton.setBackgroundResource(R.drawable.brush_off_button);
                shapeToolButton.setBackgroundResource(R.drawable.shape_on_button);
                textToolButton.setBackgroundResource(R.drawable.text_off_button);
                manualToolButton.setBackgroundResource(R.drawable.lasso_off_button);


                toolLabelOne.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelTwo.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelThree.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelFour.setTextColor(getResources().getColor(R.color.transparent_off_white));
                toolLabelFive.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelSix.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelSeven.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelEight.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelNine.setTextColor(getResources().getColor(R.color.transparent_off_white));
                toolLabelTen.setTextColor(getResources().getColor(R.color.basicBlack));
                break;
            }
            case R.id.erase_bottom_next_btn: {
                // Throttled so that a double tap cannot build and open the next screen twice.
                if (throttleClick()) {

                    resultBitmap =eraserView.getFinalBitmap();

                    // With no final bitmap there is nothing to pass on, so the screen just closes.
                    if(resultBitmap != null) {
                        try {
                            // Undoes the padding and the screen fit. With padding 126 and a
                            // 900x1200 image, the output is scaled to 1152x1452, cropped by 126 on
                            // every side back to 900x1200, and then forced to exactly imageWidth x
                            // imageHeight. That way it lines up pixel for pixel with
                            // originalBitmap in maskBitmap.
                            int padding = DensityUtils.dpToPx(this, 42);
                            resultBitmap =
                                    BitmapLoader.scaleBitmap(
                                            resultBitmap,
                                            imageWidth + padding + padding,
                                            imageHeight + padding + padding, new ErrorReporter()
                                    );
                            resultBitmap = Bitmap.createBitmap(
                                    resultBitmap,
                                    padding, padding,
                                    resultBitmap.getWidth() - padding - padding,
                                    resultBitmap.getHeight() - padding - padding
                            );
                            resultBitmap = Bitmap.createScaledBitmap(
                                    resultBitmap,
                                    imageWidth,
                                    imageHeight,
                                    true
                            );

                            // Both inputs are imageWidth x imageHeight at this point. The masked
                            // result replaces resultBitmap for the next screen.
                            resultBitmap = BitmapUtils.maskBitmap(originalBitmap, resultBitmap);

                            // No extras are sent. The next screen's data is in the static fields.
                            Intent i = new Intent(EraserActivity.this, FeatherActivity.class);
                            startActivity(i);

                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            ErrorReporter errorReporter = new ErrorReporter();
                            errorReporter.logError(e, "Exception");
                            Toast.makeText(this, getResources().getString(R.string.bitmap_alloc_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        finish();
                    }
                }
                break;
            }
            case R.id.erase_tool_e_button:
            case R.id.erase_tool_e_button_text:
            case R.id.manual_icon_panel: {

                // Tool e turns off EraserView touch and gives touch handling to a listener on the
                // container instead. It sets mode 0 and hides invert.
                eraserView.setInteractive(false);
                invertButton.setVisibility(View.GONE);

                TouchListenerBuilder listener = new TouchListenerBuilder();
                listener.setEnabled(true);

                canvasContainer.setOnTouchListener(listener);

                selectTool(R.id.erase_tool_e_button_indicator);

                eraserView.setMODE(0);

                eraserView.invalidate();
                if (v.getId() != R.id.erase_tool_e_button_text) {
                    setHelpVisible(false);
                }
                if (needTutorial) {

                    manualPanel.setVisibility(View.GONE);
                    manualPanel.clearAnimation();
                    modeTitleText.setText(getResources().getString(R.string.manual_tut_title_paint));
                    modeTitleText.setTypeface(boldTypeface);
                    optionsPanel.setVisibility(View.VISIBLE);
                    optionsPanel.startAnimation(fadeInAnimation);
                    manualIconPanel.clearAnimation();

                    // Final tutorial step: the first touch-up raises a non-cancelable dialog. Its
                    // yes button is the only exit, and it saves the tutorial as done and finishes.
                    listener.setListener(new TouchListenerBuilder.TouchListener() {
                        @Override
                        public void onTouchUpCallback(View view) {
                            helpBackground.setVisibility(View.VISIBLE);
                            helpPanel.setVisibility(View.GONE);
                            optionsPanel.setVisibility(View.GONE);
                            optionsPanel.clearAnimation();


                            final Dialog dialog = new Dialog(EraserActivity.this);
                            // The feature request goes through the window before setContentView,
                            // as the window requires.
                            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_loading_2);
                            dialog.setCancelable(false);

                            Button yesButton = dialog.findViewById(R.id.dialog_loading_2_yes_btn);
                            yesButton.setTypeface(boldTypeface);
                            yesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("needForTut", false);
                                    editor.commit();

                                    if ((!isFinishing()) && (!isDestroyed()) && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                    finish();
                                }
                            });

                            WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();


                            wlp.windowAnimations = R.style.DialogAnimation;

                            dialog.show();
                        }

                        @Override
                        public void onTouchCallback(View view) {

                        }
                    });
                }
                eraseToolButton.setBackgroundResource(R.drawable.cut_off_button);
                brushToolButton.setBackgroundResource(R.drawable.brush_off_button);
                shapeToolButton.setBackgroundResource(R.drawable.shape_off_button);
                textToolButton.setBackgroundResource(R.drawable.text_off_button);
                manualToolButton.setBackgroundResource(R.drawable.lasso_on_button);


                toolLabelOne.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelTwo.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelThree.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelFour.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelFive.setTextColor(getResources().getColor(R.color.transparent_off_white));
                toolLabelSix.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelSeven.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelEight.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelNine.setTextColor(getResources().getColor(R.color.basicBlack));
                toolLabelTen.setTextColor(getResources().getColor(R.color.transparent_off_white));

                break;
            }
            default:
        }
    }


    /**
     * Releases the bitmaps this screen owns and clears the static result. EraserView's
     * progressDialog is dismissed only when the destroy is not caused by finish. If loading never
     * finished, eraserView is null and the NullPointerException is caught and logged.
     * super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        if (workingBitmap != null) {
            workingBitmap.recycle();
            workingBitmap = null;
        }
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }


        try {
            if ((!isFinishing()) && (eraserView.progressDialog != null) && (!isFinishing()) && (!isDestroyed()) && eraserView.progressDialog.isShowing()) {
                eraserView.progressDialog.dismiss();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            ErrorReporter errorReporter = new ErrorReporter();
            errorReporter.logError(e, "Exception");
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter errorReporter = new ErrorReporter();
            errorReporter.logError(e, "Exception");
        }
        super.onDestroy();
    }


    /**
     * The parameter is used only for the null check and its config. The drawn pixels come from the
     * field this.originalBitmap. Two bordered canvases are built: one with a green tint over the
     * image, which is fitted and returned, and one plain, which is fitted and wrapped in the
     * repeating patternShader. For example, 900x1200 with a 126px border gives two 1152x1452
     * canvases.
     */
    public Bitmap getGreenLayerBitmap(Bitmap originalBitmap) {
        if (originalBitmap == null) {
            Log.e("EraserActivity", "getGreenLayerBitmap: Input bitmap is null!");
            return null;
        }

        Paint paint = new Paint();
        paint.setColor(0xFF00FF00);
        // setAlpha comes after setColor, so it replaces the color's full alpha with 80 of 255,
        // about 31% opacity.
        paint.setAlpha(80);

        int padding = DensityUtils.dpToPx(this, 42);

        Bitmap greenScreen = Bitmap.createBitmap(
                imageWidth + padding + padding,
                imageHeight + padding + padding,
                originalBitmap.getConfig()
        );

        Canvas canvasGreen = new Canvas(greenScreen);
        canvasGreen.drawColor(Color.TRANSPARENT);

        // Draw original centered bitmap
        canvasGreen.drawBitmap(
                this.originalBitmap,
                padding,
                padding,
                null
        );

        // Green tint over the image area
        canvasGreen.drawRect(
                padding,
                padding,
                padding + imageWidth,
                padding + imageHeight,
                paint
        );


        Bitmap tempBitmap = Bitmap.createBitmap(
                imageWidth + padding + padding,
                imageHeight + padding + padding,
                originalBitmap.getConfig()
        );

        Canvas tempCanvas = new Canvas(tempBitmap);
        tempCanvas.drawColor(Color.TRANSPARENT);

// draw centered original
        tempCanvas.drawBitmap(this.originalBitmap, padding, padding, null);

// now create shader

        patternShader = new BitmapShader(
                BitmapLoader.scaleBitmap(tempBitmap, availableWidth, availableHeight, new ErrorReporter()),
                Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT
        );

        // Fitted to the same area as the bordered working bitmap, so the preview lines up under
        // the eraser view.
        greenScreen = BitmapLoader.scaleBitmap(greenScreen, availableWidth, availableHeight, new ErrorReporter());

        return greenScreen;
    }

    /**
     * Posts to the UI thread so EraserView can report from any thread. The count appears as plain
     * digits.
     */
    public void updateUndoRedoButton(TextView tv, int count, ImageView iv, int resId, boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iv.setBackgroundResource(resId);
                iv.setEnabled(enabled);
                tv.setText(String.valueOf(count));
            }
        });
    }

    /**
     * Highlights the chosen tool's two indicators and clears the rest. It shows that tool's
     * control group and title, and copies the current offset back onto the group's bar as
     * offset+150, for example offset 75 to progress 225. If that progress changes, the shared
     * listener writes the same offset back. The preview is visible only for tool d, and every tool
     * except e copies the container scale to setZoom.
     */
    public void selectTool(int id) {
        for (int i = 0; i < modeIndicatorsTop.length; i++) {
            if (modeIndicatorsTop[i].getId() == id) {
                modeIndicatorsTop[i].setBackgroundResource(R.drawable.indicator_active_cell_bg);
                modeIndicatorsBottom[i].setBackgroundResource(R.drawable.indicator_active_cell_bg);
            } else {
                modeIndicatorsTop[i].setBackgroundResource(R.drawable.indicator_cell_off_bg);
                // Inactive bottom views get a transparent color, not the off drawable used for the
                // top row.
                modeIndicatorsBottom[i].setBackgroundColor(Color.TRANSPARENT);
            }

        }

        if (id == R.id.erase_tool_a_button_indicator) {

            // Tool a pairs offsetSeekBarB with primaryControls, tools b and d pair bar A with
            // secondaryControls, and tool c pairs bar C with tertiaryControls.
            offsetSeekBarB.setProgress(eraserView.getOffset() + 150);
            this.primaryControls.setVisibility(View.VISIBLE);
            this.secondaryControls.setVisibility(View.GONE);
            this.tertiaryControls.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.tool_one_label_top));
        }

        if (id == R.id.erase_tool_b_button_indicator) {
            offsetSeekBarA.setProgress(eraserView.getOffset() + 150);
            this.primaryControls.setVisibility(View.GONE);
            this.secondaryControls.setVisibility(View.VISIBLE);
            this.tertiaryControls.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.tool_two_label_top));
        }

        if (id == R.id.erase_tool_c_button_indicator) {
            offsetSeekBarC.setProgress(eraserView.getOffset() + 150);
            this.primaryControls.setVisibility(View.GONE);
            this.secondaryControls.setVisibility(View.GONE);
            this.tertiaryControls.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.tool_three_label_top));
        }

        if (id == R.id.erase_tool_d_button_indicator) {
            offsetSeekBarA.setProgress(eraserView.getOffset() + 150);
            this.primaryControls.setVisibility(View.GONE);
            this.secondaryControls.setVisibility(View.VISIBLE);
            this.tertiaryControls.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.tool_four_label_top));
        }
        // Tool e hides all three groups and sets no offset bar.
        if (id == R.id.erase_tool_e_button_indicator) {
            primaryControls.setVisibility(View.GONE);
            secondaryControls.setVisibility(View.GONE);
            tertiaryControls.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.tool_five_label_top));
        }
        if (id == R.id.erase_tool_d_button_indicator) {
            previewImageView.setVisibility(View.VISIBLE);
        } else {
            previewImageView.setVisibility(View.GONE);
        }

        // Tool e uses the container's own touch listener, so its zoom is not pushed to EraserView.
        if(id != R.id.erase_tool_e_button_indicator) {
            eraserView.setZoom(canvasContainer.getScaleX());
        }
    }

}
