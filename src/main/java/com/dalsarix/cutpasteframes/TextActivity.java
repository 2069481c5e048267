/*
 * Runs a screen for typing a line of text and styling it with a font, text color and opacity, a
 * shadow color and radius, and a background image or color with its own opacity. When done is
 * pressed with non-blank text, the settings go back to the caller in the result intent. onCreate
 * sets up the window, wires the views in initViews and initFontPager, and then posts
 * restoreFromExtras so the starting intent's values refill the controls once views have a size.
 * The style fields are written by the click, picker and seek bar listeners and read back by
 * buildResultBundle, which uses the same keys that restoreFromExtras reads. A global layout
 * listener watches the soft keyboard and swaps between it and the bottom tool panel.
 */
package com.dalsarix.cutpasteframes;

import util.DensityUtils;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.common.BitmapUtils;
import app.common.FontPagerAdapter;
import app.common.OnFontSelectedListener;
import app.common.ErrorReporter;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Handles its own clicks and seek bar changes: onClick and onProgressChanged each branch on the id
 * of the view that fired.
 */
public class TextActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private Typeface robotoMedium;

    private RelativeLayout bottomPanel;
    private RelativeLayout noneTab;
    private RelativeLayout fontTab;
    private RelativeLayout colorTab;
    private RelativeLayout shadowTab;
    private RelativeLayout bgTab;

    private RelativeLayout fontPanel;
    private RelativeLayout colorPanel;
    private RelativeLayout shadowPanel;
    private RelativeLayout bgPanel;

    private ImageView previewImage;
    private AutoFitEditText inputEditText;
    private InputMethodManager inputManager;
    private ViewPager fontPager;
    private FontPagerAdapter fontPagerAdapter;
    private RecyclerView shadowColorList;
    /**
     * The three color lists each get their own adapter over the same colorHexes palette, so
     * position N is the same color in every list.
     */
    ColorListAdapter1 bgColorAdapter;
    ColorListAdapter1 shadowColorAdapter;
    ColorListAdapter1 textColorAdapter;

    private SeekBar textAlphaSeek;
    private SeekBar shadowSeek;
    private SeekBar bgAlphaSeek;

    private TextView hintText;

    private ImageView modeButton0;
    private ImageView modeButton1;
    private ImageView modeButton2;

    /**
     * Shared palette for the background, shadow and text color lists; each entry must be a string
     * Color.parseColor accepts, because the click listeners parse it.
     */
    String[] colorHexes = {"#4182b6", "#4149b6", "#7641b6", "#b741a7", "#c54657", "#d1694a", "#24352a", "#b8c847", "#67bb43", "#41b691", "#293b2f", "#1c0101", "#420a09", "#b4794b", "#4b86b4", "#93b6d2", "#72aa52", "#67aa59", "#fa7916", "#16a1fa", "#165efa", "#1697fa"};
    /**
     * Background images in the order the image list shows them; onDrawableSelected indexes this
     * array with the clicked position.
     */
    int[] drawableResIds = {R.drawable.btxt1, R.drawable.btxt2, R.drawable.btxt13, R.drawable.btxt19, R.drawable.btxt20, R.drawable.btxt21, R.drawable.btxt22, R.drawable.btxt23, R.drawable.btxt24, R.drawable.btxt25, R.drawable.btxt3, R.drawable.btxt4, R.drawable.btxt5, R.drawable.btxt6, R.drawable.btxt7, R.drawable.btxt8, R.drawable.btxt9, R.drawable.btxt10, R.drawable.btxt11, R.drawable.btxt12, R.drawable.btxt14, R.drawable.btxt15, R.drawable.btxt16, R.drawable.btxt17, R.drawable.btxt18};

    /**
     * Tab whose panel was last opened; the layout listener clicks it again when the keyboard
     * closes, so it must always hold one of the tab views.
     */
    View selectedTab;

    int alphaProgress = 100;
    int lastProgress = 0;
    int selectedIndex = 0;
    /**
     * Hex forms of the chosen colors, filled only by applyColorTo; while shadowColorHex is empty,
     * the shadow seek bar falls back to a fixed color.
     */
    String textColorHex = "";
    String shadowColorHex = "";

    private String fontName = "", text = "";
    private int textColor = Color.parseColor("#4149b6");
    private int textAlpha = 100;
    private int shadowProgress = 5;
    private int shadowColor = Color.parseColor("#7641b6");
    /**
     * A bgColor of 0 and a bgDrawableName of "0" both mean "no background"; restoreFromExtras and
     * the result bundle rely on these markers.
     */
    private int bgColor = 0;
    private int bgAlpha = 255;
    private String bgDrawableName = "0";
    private boolean toolReopenFlag = true;

    ImageView noneTabIcon;
    ImageView fontTabIcon;
    ImageView colorTabIcon;
    ImageView shadowTabIcon;
    ImageView bgTabIcon;

    private ImageButton doneButton;
    private ImageButton cancelButton;

    /**
     * Extras from the starting intent, kept so buildResultBundle can write its values into the
     * same bundle.
     */
    private Bundle argsBundle;
    /**
     * True after the text tab asks for the keyboard and before the keyboard shows; while true, the
     * layout listener does not reopen a tool panel.
     */
    boolean keyboardAutoRestore = true;

    private void initViews() {
        inputEditText = findViewById(R.id.input_edit_text);
        previewImage = findViewById(R.id.preview_image);
        cancelButton = findViewById(R.id.cancel_button);
        doneButton = findViewById(R.id.done_button);
        hintText = findViewById(R.id.hint_text);

        bottomPanel = findViewById(R.id.bottom_panel);

        noneTab = findViewById(R.id.none_tab);
        fontTab = findViewById(R.id.font_tab);
        colorTab = findViewById(R.id.color_tab);
        shadowTab = findViewById(R.id.shadow_tab);
        bgTab = findViewById(R.id.bg_tab);

        fontPanel = findViewById(R.id.font_panel);
        colorPanel = findViewById(R.id.color_panel);
        shadowPanel = findViewById(R.id.shadow_panel);
        bgPanel = findViewById(R.id.bg_panel);

        noneTabIcon = findViewById(R.id.none_tab_icon);
        fontTabIcon = findViewById(R.id.font_tab_icon);
        colorTabIcon = findViewById(R.id.color_tab_icon);
        shadowTabIcon = findViewById(R.id.shadow_tab_icon);
        bgTabIcon = findViewById(R.id.bg_tab_icon);

        // Until another tab is chosen, closing the keyboard brings back the font panel.
        selectedTab = fontTab;

        noneTabIcon.setOnClickListener(this);

        textAlphaSeek = findViewById(R.id.seekbar_alpha);
        shadowSeek = findViewById(R.id.seekbar_shadow);
        bgAlphaSeek = findViewById(R.id.seekbar_bg_alpha);
        // Set before the seek bar listener is attached, so this does not reach onProgressChanged.
        textAlphaSeek.setProgress(alphaProgress);

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The hint shows only while the field is empty, for example after the last
                // character is deleted.
                if (s.length() == 0)
                    hintText.setVisibility(View.VISIBLE);
                else
                    hintText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.remove_bg_tab_image).setOnClickListener(this);

        RecyclerView bgImageList = findViewById(R.id.bg_image_list);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bgImageList.setLayoutManager(horizontalLayoutManager);
        bgImageList.setHasFixedSize(true);
        // A selected image clears any background color, and a picked color clears the image, so
        // the preview shows only one of the two at a time.
        DrawableAdapter bgImagesAdapter = new DrawableAdapter(this, drawableResIds);
        bgImageList.setAdapter(bgImagesAdapter);
        bgImagesAdapter.setOnDrawableSelectedListener(new DrawableAdapter.OnDrawableSelectedListener() {
            @Override
            public void onDrawableSelected(int position) {
                previewImage.setVisibility(View.VISIBLE);
                // The name of the image the list shows at that position. The name is
                // kept in bgDrawableName so it travels in the result and restoreFromExtras can
                // load it again.
                String drawableName = getResources().getResourceEntryName(drawableResIds[position]);
                // Turns the name back into a resource id through the package's drawables.
                int drawableId = getResources().getIdentifier(drawableName, "drawable", getPackageName());
                bgDrawableName = drawableName;
                // Resetting bgColor to 0 and making the background transparent keeps an earlier
                // color from showing around or behind the image.
                bgColor = 0;
                previewImage.setBackgroundColor(Color.TRANSPARENT);
                // The bitmap is loaded at the edit text's size so the preview covers the typing
                // area.
                previewImage.setImageBitmap(BitmapUtils.loadBitmap(TextActivity.this, drawableId, inputEditText.getWidth(), inputEditText.getHeight()));
            }
        });

        findViewById(R.id.custom_bg_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AmbilWarnaDialog colorPicker;
                // The picker opens on the current background color; cancel leaves every value as
                // it was.
                colorPicker = new AmbilWarnaDialog(TextActivity.this, bgColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        // "0" marks that no image is chosen, and the bitmap is cleared so only the
                        // new color shows.
                        bgDrawableName = "0";
                        bgColor = color;
                        previewImage.setImageBitmap(null);
                        previewImage.setBackgroundColor(bgColor);
                        previewImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }

                });
                colorPicker.show();
            }
        });
        findViewById(R.id.custom_shadow_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AmbilWarnaDialog colorPicker;
                // Shadow and text colors from the picker go through applyColorTo, which also
                // refreshes the hex string the shadow seek bar reads.
                colorPicker = new AmbilWarnaDialog(TextActivity.this, shadowColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        applyColorTo(color, 2);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                });
                colorPicker.show();
            }
        });
        findViewById(R.id.custom_text_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AmbilWarnaDialog colorPicker;
                colorPicker = new AmbilWarnaDialog(TextActivity.this, textColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        applyColorTo(color, 1);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }

                });
                colorPicker.show();
            }
        });

        RecyclerView bgColorList = findViewById(R.id.bg_color_list);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bgColorList.setLayoutManager(colorLayoutManager);
        bgColorList.setHasFixedSize(true);
        // Preset background colors follow the same rule as the picker: the image marker is cleared
        // and the bitmap removed.
        bgColorList.setAdapter(bgColorAdapter = new ColorListAdapter1(this, colorHexes));
        bgColorAdapter.setListner(new ColorListAdapter1.OnItemClickListener() {
            @Override
            public void onColorClick(int position, String hexString) {
                bgDrawableName = "0";
                bgColor = Color.parseColor(hexString);
                previewImage.setImageBitmap(null);
                previewImage.setBackgroundColor(bgColor);
                previewImage.setVisibility(View.VISIBLE);
            }
        });

        shadowColorList = findViewById(R.id.shadow_color_list);
        shadowColorList.setHasFixedSize(true);
        LinearLayoutManager shadowColorLayoutManager = new LinearLayoutManager(this);
        shadowColorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shadowColorList.setLayoutManager(shadowColorLayoutManager);
        shadowColorAdapter = new ColorListAdapter1(this, colorHexes);
        shadowColorList.setAdapter(shadowColorAdapter);
        shadowColorAdapter.setListner(new ColorListAdapter1.OnItemClickListener() {
            @Override
            public void onColorClick(int position, String hexString) {
                applyColorTo(Color.parseColor(hexString), 2);
            }
        });

        RecyclerView textColorList = findViewById(R.id.text_color_list);
        LinearLayoutManager textColorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        textColorList.setLayoutManager(textColorLayoutManager);
        textColorList.setHasFixedSize(true);
        textColorList.setAdapter(textColorAdapter = new ColorListAdapter1(this, colorHexes));
        textColorAdapter.setListner(new ColorListAdapter1.OnItemClickListener() {
            @Override
            public void onColorClick(int position, String hexString) {
                applyColorTo(Color.parseColor(hexString), 1);
            }
        });

        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        noneTab.setOnClickListener(this);
        fontTab.setOnClickListener(this);
        colorTab.setOnClickListener(this);
        shadowTab.setOnClickListener(this);
        bgTab.setOnClickListener(this);

        textAlphaSeek.setOnSeekBarChangeListener(this);
        shadowSeek.setOnSeekBarChangeListener(this);
        bgAlphaSeek.setOnSeekBarChangeListener(this);

        // Set after the listener is attached, so a change in progress runs onProgressChanged and
        // draws the shadow at radius 5.
        shadowSeek.setProgress(5);

        // Posted so the keyboard is requested after the edit text is attached to the window.
        inputEditText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEditText, 0);
            }
        });
    }

    // Restores the text settings passed in the starting intent, if any.
    private void restoreFromExtras() {
        // Runs from a posted task in onCreate, after layout, so inputEditText.getWidth() and
        // getHeight() below are real sizes for the bitmap load.
        argsBundle = getIntent().getExtras();
        if (argsBundle != null) {
            // Each default equals the field's starting value, so a missing key leaves the screen
            // as it would be with no extras.
            text = argsBundle.getString("text", "");
            fontName = argsBundle.getString("fontName", "");
            textColor = argsBundle.getInt("tColor", Color.parseColor("#4149b6"));
            textAlpha = argsBundle.getInt("tAlpha", 100);
            shadowColor = argsBundle.getInt("shadowColor", Color.parseColor("#7641b6"));
            shadowProgress = argsBundle.getInt("shadowProg", 5);
            bgDrawableName = argsBundle.getString("bgDrawable", "0");
            bgColor = argsBundle.getInt("bgColor", 0);
            bgAlpha = argsBundle.getInt("bgAlpha", 255);

            inputEditText.setText(text);
            // The seek bars are set before applyColorTo(shadowColor, 2), which reads shadowSeek's
            // progress as the shadow radius.
            textAlphaSeek.setProgress(textAlpha);
            shadowSeek.setProgress(shadowProgress);
            applyColorTo(textColor, 1);
            applyColorTo(shadowColor, 2);

            // Only a name other than "0" names an image to reload; it is looked up by name among
            // the package's drawables.
            if (!bgDrawableName.equals("0")) {
                previewImage.setImageBitmap(BitmapUtils.loadBitmap(TextActivity.this, getResources().getIdentifier(bgDrawableName, "drawable", getPackageName()), inputEditText.getWidth(), inputEditText.getHeight()));
                previewImage.setVisibility(View.VISIBLE);
                previewImage.postInvalidate();
                previewImage.requestLayout();
            }
            // A stored color of 0 means no background color, so the preview keeps its state from
            // the image step.
            if (bgColor != 0) {
                previewImage.setBackgroundColor(bgColor);
                previewImage.setVisibility(View.VISIBLE);
            }
            bgAlphaSeek.setProgress(bgAlpha);

            // A font name that cannot be loaded as an asset is logged, and the edit text keeps its
            // current typeface.
            try {
                if (!fontName.equals("")) {
                    inputEditText.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
                }
            } catch (Exception e) {
                ErrorReporter errorReporter = new ErrorReporter();
                errorReporter.logError(e, "Exception");
            }
        }
    }

    /**
     * Connects the font pager to the three mode buttons below it: a page change lights its button,
     * and a button click moves the pager.
     */
    private void initFontPager() {
        fontPager = findViewById(R.id.font_pager);

        fontPagerAdapter = new FontPagerAdapter(this, getFragmentManager());
        fontPagerAdapter.setOnFontSelectedListener(new OnFontSelectedListener() {
            @Override
            public void onFontSelected(String assetName) {
                // The chosen asset name is kept in fontName so it goes into the result and can be
                // reloaded by restoreFromExtras.
                fontName = assetName;
                android.text.Editable editable = inputEditText.getText();
                inputEditText.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
                // Setting the same Editable back sends the text through the view again, which
                // fires its text watchers under the new typeface.
                inputEditText.setText(editable);
                inputEditText.invalidate();
            }
        });
        fontPager.setAdapter(fontPagerAdapter);
        fontPager.setCurrentItem(0);

        modeButton0 = findViewById(R.id.tab_mode_button0);
        modeButton0.setImageResource(R.drawable.mode_active);
        modeButton1 = findViewById(R.id.tab_mode_button1);
        modeButton2 = findViewById(R.id.tab_mode_button2);
        modeButton0.setOnClickListener(this);
        modeButton1.setOnClickListener(this);
        modeButton2.setOnClickListener(this);
        fontPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // All three buttons are reset first, so only the page now shown stays marked as
                // active.
                modeButton0.setImageResource(R.drawable.mode_passive);
                modeButton1.setImageResource(R.drawable.mode_passive);
                modeButton2.setImageResource(R.drawable.mode_passive);
                selectModeIcon(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Positions other than 0, 1 or 2 leave every button in its passive image.
     */
    private void selectModeIcon(int position) {
        switch (position) {
            case 0:
                modeButton0.setImageResource(R.drawable.mode_active);
                break;
            case 1:
                modeButton1.setImageResource(R.drawable.mode_active);
                break;
            case 2:
                modeButton2.setImageResource(R.drawable.mode_active);
                break;
        }
    }

    // The keyboard counts as shown when it hides more than 128dp of the root view.
    private boolean isKeyboardVisible(View rootView) {
        // The visible frame ends where the keyboard begins, so the root view's bottom minus the
        // frame's bottom is the height the keyboard covers.
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;

        float density = dm.density;
        int thresholdDp = 128;
        // At density 2.0 the threshold is 256 px; a covered height of 700 px counts as a keyboard,
        // and 48 px of navigation bar does not.
        int thresholdPx = (int) (thresholdDp * density);
        return heightDiff > thresholdPx;
    }

    /**
     * tab 1 sets the text color and tab 2 the shadow color; any other value changes nothing.
     */
    private void applyColorTo(int color, int tab) {
        if (tab == 1) {
            textColor = color;
            // The color goes through its hex string and back; for an opaque 0xFF4149B6 that is
            // "ff4149b6", which parses to the same value.
            textColorHex = Integer.toHexString(color);
            inputEditText.setTextColor(Color.parseColor("#" + textColorHex));
        } else if (tab == 2) {
            shadowColor = color;
            // The shadow keeps the radius the shadow seek bar shows now and takes only the new
            // color.
            int progress = shadowSeek.getProgress();
            shadowColorHex = Integer.toHexString(color);
            inputEditText.setShadowLayer(progress, 0, 0, Color.parseColor("#" + shadowColorHex));
        }
    }

    /**
     * Replaces the top view's fixed dp padding with the system bar insets.
     */
    static private WindowInsetsCompat applySystemBarInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        int topInset = systemBars.top;
        int bottomInset = systemBars.bottom;

        // Padding is replaced only when both bars have height; for example, with a top inset of 63
        // and a bottom of 0 the dp padding stays.
        if (topInset > 0 && bottomInset > 0) {
            v.setPadding(systemBars.left, topInset, systemBars.right, bottomInset);
        }

        // The insets are returned as given, not consumed, so child views still receive them.
        return insets;
    }

    /**
     * Resets all five tabs to their plain background and icon, then marks the one whose id
     * matches; an id that matches none of the five leaves all of them plain.
     */
    public void highlightTool(int id) {
        noneTab.setBackgroundResource(0);
        fontTab.setBackgroundResource(0);
        colorTab.setBackgroundResource(0);
        shadowTab.setBackgroundResource(0);
        bgTab.setBackgroundResource(0);

        noneTabIcon.setImageResource(R.drawable.ic_block_helper_tempered_glass_back);
        fontTabIcon.setImageResource(R.drawable.ic_text_shape_tempered_glass_back);
        colorTabIcon.setImageResource(R.drawable.ic_font_color_tempered_glass_back);
        shadowTabIcon.setImageResource(R.drawable.ic_shadow_tempered_glass_back);
        bgTabIcon.setImageResource(R.drawable.ic_bg_tempered_glass_back);

        if (id == R.id.none_tab) {
            noneTab.setBackgroundResource(R.drawable.rect_edit_tool);
            noneTabIcon.setImageResource(R.drawable.ic_block_helper_tempered_glass_active);
        }
        if (id == R.id.font_tab) {
            fontTab.setBackgroundResource(R.drawable.rect_edit_tool);
            fontTabIcon.setImageResource(R.drawable.ic_text_shape_tempered_glass_active);
        }
        if (id == R.id.color_tab) {
            colorTab.setBackgroundResource(R.drawable.rect_edit_tool);
            colorTabIcon.setImageResource(R.drawable.ic_font_color_tempered_glass_active);
        }
        if (id == R.id.shadow_tab) {
            shadowTab.setBackgroundResource(R.drawable.rect_edit_tool);
            shadowTabIcon.setImageResource(R.drawable.ic_shadow_tempered_glass_active);
        }
        if (id == R.id.bg_tab) {
            bgTab.setBackgroundResource(R.drawable.rect_edit_tool);
            bgTabIcon.setImageResource(R.drawable.ic_bg_tempered_glass_active);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                finish();
                break;

            case R.id.done_button:
                // Text that is empty after trimming, such as "   ", shows a message and keeps the
                // screen open.
                if (inputEditText.getText().toString().trim().length() > 0) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtras(buildResultBundle());
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.invalid_text_msg), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.tab_mode_button0:
                // setCurrentItem fires onPageSelected, which resets all three buttons and lights
                // the one for the new page.
                modeButton0.setImageResource(R.drawable.mode_active);
                fontPager.setCurrentItem(0);
                break;
            case R.id.tab_mode_button1:
                modeButton1.setImageResource(R.drawable.mode_active);
                fontPager.setCurrentItem(1);
                break;
            case R.id.tab_mode_button2:
                modeButton2.setImageResource(R.drawable.mode_active);
                fontPager.setCurrentItem(2);
                break;
            // The text tab brings the keyboard back.
            case R.id.none_tab_icon:
            case R.id.none_tab:
                // Setting keyboardAutoRestore before asking for the keyboard stops the layout
                // listener from reopening the last tool panel while the keyboard is still opening.
                toolReopenFlag = true;
                keyboardAutoRestore = true;
                highlightTool(v.getId());
                inputManager.showSoftInput(inputEditText, 0);
                break;
            // The other tabs hide the keyboard and show their own panel.
            case R.id.font_tab:
                // Each tool tab records itself in selectedTab, shows only its own panel and the
                // bottom panel, then closes the keyboard.
                highlightTool(v.getId());
                selectedTab = v;
                fontPanel.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                bgPanel.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
                // Hiding the keyboard here is what later lets the layout listener see a closed
                // keyboard.
                inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                break;
            case R.id.color_tab:
                highlightTool(v.getId());
                selectedTab = v;
                fontPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.VISIBLE);
                shadowPanel.setVisibility(View.GONE);
                bgPanel.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
                inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                break;
            case R.id.shadow_tab:
                highlightTool(v.getId());
                selectedTab = v;
                fontPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.VISIBLE);
                bgPanel.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
                inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                break;
            case R.id.bg_tab:
                highlightTool(v.getId());
                selectedTab = v;
                fontPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                bgPanel.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
                inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                break;
            case R.id.remove_bg_tab_image:
                // Clearing both markers makes the result report no background image and no
                // background color.
                previewImage.setVisibility(View.GONE);
                bgDrawableName = "0";
                bgColor = 0;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        // On Android 15 and later the window draws behind the system bars and the top view is
        // padded by insets; older versions run without a title and full screen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
            WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
            windowInsetsController.setAppearanceLightStatusBars(true);
            windowInsetsController.setAppearanceLightNavigationBars(true);
        } else {
            // A window feature has to be requested before setContentView, which is why this branch
            // comes first.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.text_activity_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View topView = findViewById(R.id.top_view);
            // Fallback padding of 24dp top and 16dp bottom, kept unless applySystemBarInsets finds
            // both bar insets.
            topView.setPadding(0, DensityUtils.dpToPx(this, 24.0F), 0, DensityUtils.dpToPx(this, 16.0F));
            ViewCompat.setOnApplyWindowInsetsListener(topView, (v, insets) -> applySystemBarInsets(v, insets));
            ViewCompat.requestApplyInsets(topView);
        }

        robotoMedium = Typeface.createFromAsset(getAssets(), "Roboto_Medium.ttf");
        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initViews();
        initFontPager();
        // Restoring is posted so that it runs after layout, when the edit text has a size;
        // clicking the text tab afterwards highlights it and asks for the keyboard.
        previewImage.post(new Runnable() {
            @Override
            public void run() {
                restoreFromExtras();
                noneTab.performClick();
            }
        });
        TextView headerText = findViewById(R.id.tool_header_label);
        headerText.setTypeface(robotoMedium, Typeface.BOLD);

        // Runs on every layout pass: while the keyboard is up, the tool panel is hidden and the
        // text tab marked. Once the keyboard is gone and keyboardAutoRestore is false, clicking
        // selectedTab brings its panel back.
        inputEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isKeyboardVisible(inputEditText.getRootView())) {
                    bottomPanel.setVisibility(View.INVISIBLE);
                    highlightTool(R.id.none_tab);
                    keyboardAutoRestore = false;
                } else if(!keyboardAutoRestore) {
                    highlightTool(selectedTab.getId());
                    selectedTab.performClick();
                }
            }
        });
    }

    /**
     * Writes the current settings into the incoming extras bundle if there was one, so any other
     * keys the caller passed come back unchanged.
     */
    private Bundle buildResultBundle() {
        if (argsBundle == null) {
            argsBundle = new Bundle();
        }
        // Line breaks become spaces after trimming, so " Hi\nthere " is returned as "Hi there".
        text = inputEditText.getText().toString().trim().replace("\n", " ");
        argsBundle.putString("text", text);
        argsBundle.putString("fontName", fontName);
        argsBundle.putInt("tColor", textColor);
        // Both alpha values are read from the seek bars themselves, so they match what the preview
        // shows.
        argsBundle.putInt("tAlpha", textAlphaSeek.getProgress());
        argsBundle.putInt("shadowColor", shadowColor);
        argsBundle.putInt("shadowProg", shadowSeek.getProgress());
        argsBundle.putString("bgDrawable", bgDrawableName);
        argsBundle.putInt("bgColor", bgColor);
        argsBundle.putInt("bgAlpha", bgAlphaSeek.getProgress());
        return argsBundle;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both fields take the progress of whichever of the three bars moved.
        alphaProgress = progress;
        lastProgress = progress;

        switch (seekBar.getId()) {
            case R.id.seekbar_alpha:
                // Text opacity is the progress divided by the bar's own max, so 50 of 100 gives
                // 0.5.
                float alpha = (float) seekBar.getProgress() / seekBar.getMax();
                inputEditText.setAlpha(alpha);
                break;

            case R.id.seekbar_shadow:
                // Until a shadow color has gone through applyColorTo, the shadow is drawn in a
                // fixed fallback color.
                if (shadowColorHex.equals("")) {
                    inputEditText.setShadowLayer(progress, 0, 0, Color.parseColor("#fdab52"));
                } else {
                    inputEditText.setShadowLayer(progress, 0, 0, Color.parseColor("#" + shadowColorHex));
                }
                break;

            case R.id.seekbar_bg_alpha:
                // Background opacity is the progress divided by 255, so 255 is fully opaque and
                // 128 is about 0.5.
                previewImage.setAlpha(progress / 255.0f);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
