/*
 * Exercises EraserActivity under Robolectric, mostly on a 240 x 340 PNG stored under the crop's
 * output name, and once on the bundled girl drawable with the tutorial running. start clears the
 * tutorial flag unless the tutorial is wanted, builds the screen and polls until the tool
 * container holds a laid-out second child: the EraserView every tool draws into. drag sends touch
 * sequences to that view. viewX and viewY turn image pixels into view pixels through the padded,
 * fitted layout, and edited reads the view's final bitmap at those points. waitFor advances the
 * main looper so background work, and the UI updates it posts, land before each assertion.
 */
package com.dalsarix.cutpasteframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * EraserActivity on a real image file (as after the crop) and on the tutorial's bundled image:
 * the tools change the pixels, undo/redo restore them, Next hands the masked cut-out on.
 */
@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {

    /**
     * Grey levels differ by 30 per channel between LIGHT and MID and by 160 between LIGHT and
     * DARK. As RGB distances, MID is √(3 × 30²) ≈ 52 from LIGHT, the figure the threshold test
     * uses, and DARK is √(3 × 160²) ≈ 277.
     */
    private static final int LIGHT = Color.rgb(200, 200, 200);
    private static final int MID = Color.rgb(170, 170, 170);
    private static final int DARK = Color.rgb(40, 40, 40);
    /** 42dp at density 1. */
    private static final int PADDING = 42;

    private Application app;
    /**
     * Set by start, where eraser is taken as the container's second child; both stay null until
     * start has run.
     */
    private EraserActivity activity;
    private EraserView eraser;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Moves the clock two seconds on, past the start-up window in which clicks are dropped.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** 240 x 340 (it fits the 320 x 340 area as it is): light, a mid band at the top, a dark block low down. */
    private Uri imageFile() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(240, 340, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(LIGHT);
        Paint paint = new Paint();
        paint.setColor(MID);
        // The mid band covers x 20–219 and y 10–59; the dark block covers x 60–179 and y 180–329.
        // So (120, 35) is MID, (120, 250) and (120, 300) are DARK, and (10, 250), (50, 300) and
        // (120, 120) are LIGHT.
        canvas.drawRect(20, 10, 220, 60, paint);
        paint.setColor(DARK);
        canvas.drawRect(60, 180, 180, 330, paint);
        // Stored under the name the crop gives its PNG result, in the same cache directory.
        File file = new File(app.getCacheDir(), "croped_image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Runs up to 300 rounds, each with 20 ms of real time for background threads and 100 ms of
        // looper time for delayed posts. That is about 6 s real and 30 s simulated before the test
        // fails.
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        fail("timed out");
    }

    private void start(Uri uri, boolean tutorial) throws Exception {
        if (!tutorial) {
            // commit writes synchronously, so the activity already sees needForTut false when it
            // reads MyPrefs during setup. Tutorial runs leave the preference untouched.
            app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("needForTut", false).commit();
        }
        activity = Robolectric.buildActivity(EraserActivity.class, new Intent().setData(uri)).setup().get();
        ViewGroup container = activity.findViewById(R.id.erase_tool_relative_layout_container);
        // The container has a second child only once the eraser view is added, and a width above
        // zero means it is laid out, which viewX and viewY rely on.
        waitFor(() -> container.getChildCount() == 2 && container.getChildAt(1).getWidth() > 0);
        eraser = (EraserView) container.getChildAt(1);
    }

    private void click(int id) {
        // performClick returns true only when the view has a click listener, so this also checks
        // that the button is wired. The looper then runs what the click posted.
        assertTrue(activity.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A touch on the view from the first point through the others, in view pixels. */
    private static void drag(View view, float... xy) {
        // Even indices hold x and odd indices hold y. The first point gets ACTION_DOWN and the
        // rest get ACTION_MOVE, with the array index as a rising event time. A single point makes
        // a tap: DOWN, then UP at the same place.
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, xy[i], xy[i + 1], 0));
        }
        // UP repeats the last point with a time later than every move.
        view.dispatchTouchEvent(MotionEvent.obtain(0, xy.length, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
        ShadowLooper.idleMainLooper();
    }

    /** Image pixel (x, y) in the eraser view, which shows the padded image fitted. */
    private float viewX(float x) {
        // The image is drawn with PADDING on each side, so 240 x 340 becomes 324 x 424 units
        // fitted to the view. x = -20 maps to 22 units, inside the transparent border left of the
        // image.
        return (x + PADDING) * eraser.getWidth() / (EraserActivity.imageWidth + 2 * PADDING);
    }

    private float viewY(float y) {
        return (y + PADDING) * eraser.getHeight() / (EraserActivity.imageHeight + 2 * PADDING);
    }

    /** The view's edited pixel over image pixel (x, y). */
    private int edited(int x, int y) {
        // Truncates the mapped coordinates and reads the view-space bitmap, so results are
        // compared at the view's resolution, not the image's.
        return eraser.getFinalBitmap().getPixel((int) viewX(x), (int) viewY(y));
    }

    /**
     * The tool's offset is progress minus 150 (225 gives 75 and 190 gives 40 in these tests), so
     * 150 puts the tool right under the finger.
     */
    private void noOffset() {
        ((SeekBar) activity.findViewById(R.id.erase_offset_seekbar_a)).setProgress(150);
    }

    private void undoOrRedo(int button, String undoCount, String redoCount) throws Exception {
        // Undo and redo may finish after the click returns, so both counters are polled until they
        // show the expected pair.
        click(button);
        waitFor(() -> text(R.id.erase_bottom_main_undo_count).equals(undoCount)
                && text(R.id.erase_bottom_main_redo_count).equals(redoCount));
    }

    @Test
    public void erasedImageGoesToFeatherAsTheMaskedCutOut() throws Exception {
        start(imageFile(), false);
        // The image already fits, so the static size equals the file's 240 x 340.
        assertEquals(240, EraserActivity.imageWidth);
        assertEquals(340, EraserActivity.imageHeight);
        // The canvas lies whole between the top bar and the tool row (the row of the tool cells).
        View bar = activity.findViewById(R.id.erase_top_bar);
        View tools = activity.findViewById(R.id.erase_tool_row);
        int[] b = new int[2], c = new int[2], t = new int[2];
        bar.getLocationInWindow(b);
        eraser.getLocationInWindow(c);
        tools.getLocationInWindow(t);
        // The bar's bottom must not pass the canvas top, and the canvas bottom must not pass the
        // tool row's top.
        assertTrue(b[1] + bar.getHeight() <= c[1] && c[1] + eraser.getHeight() <= t[1]);
        click(R.id.erase_tool_a_button);
        // The tool works 75 px (offset slider 225 - 150) above the finger.
        drag(eraser, viewX(5), viewY(120) + 75, viewX(120), viewY(120) + 75, viewX(235), viewY(120) + 75);
        // One stroke, however many moves it has, counts as one undo step.
        assertEquals("1", text(R.id.erase_bottom_main_undo_count));
        assertEquals(0, Color.alpha(edited(120, 120)));

        undoOrRedo(R.id.erase_main_undo_button, "0", "1");
        // Undo restores the exact original colour with alpha, since assertEquals compares the
        // whole ARGB value.
        assertEquals(LIGHT, edited(120, 120));
        undoOrRedo(R.id.erase_main_redo_button, "1", "0");
        assertEquals(0, Color.alpha(edited(120, 120)));

        click(R.id.erase_bottom_next_btn);
        // The intent is only checked for its target; the cut-out itself is read from the static
        // resultBitmap.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeatherActivity.class.getName(), next.getComponent().getClassName());
        Bitmap result = EraserActivity.resultBitmap;
        // The result is at image size, not view size. The erased row is transparent at x 10 and x
        // 120, while untouched pixels keep their exact colours.
        assertEquals(240, result.getWidth());
        assertEquals(340, result.getHeight());
        assertEquals(0, Color.alpha(result.getPixel(120, 120)));
        assertEquals(0, Color.alpha(result.getPixel(10, 120)));
        assertEquals(MID, result.getPixel(120, 35));
        assertEquals(DARK, result.getPixel(120, 250));
        assertEquals(LIGHT, result.getPixel(10, 250));
    }

    @Test
    public void autoToolClearsColoursWithinTheThresholdAndTheSliderRerunsIt() throws Exception {
        start(imageFile(), false);
        noOffset();
        click(R.id.erase_tool_c_button);
        // A tap on the transparent border around the image clears nothing and adds no step.
        drag(eraser, viewX(-20), viewY(250));
        // The auto tool runs behind a progress dialog; once the dialog closes, the work is done.
        waitFor(() -> !eraser.progressDialog.isShowing());
        assertEquals("0", text(R.id.erase_bottom_main_undo_count));
        assertEquals(DARK, edited(120, 250));
        // A tap on LIGHT at (120, 120) clears LIGHT at (10, 300) as well, while MID and DARK stay
        // at the default threshold.
        drag(eraser, viewX(120), viewY(120));
        waitFor(() -> text(R.id.erase_bottom_main_undo_count).equals("1"));
        assertEquals(0, Color.alpha(edited(10, 300)));
        assertEquals(MID, edited(120, 35));
        assertEquals(DARK, edited(120, 250));
        // The fitted image's edge is half-transparent light grey; it goes too, so no frame is left.
        Bitmap shown = eraser.getFinalBitmap();
        // Every pixel of the view's bitmap must be either fully opaque or fully clear.
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                int alpha = Color.alpha(shown.getPixel(x, y));
                assertTrue(alpha == 0 || alpha == 255);
            }
        }

        // Released at 50 the threshold is 60: the mid grey (52 away) goes too, as the same step.
        SeekBar threshold = activity.findViewById(R.id.erase_threshold_seekbar);
        // setProgress alone reports no release, so the test calls onStopTrackingTouch itself to
        // start the rerun.
        threshold.setProgress(50);
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        waitFor(() -> !eraser.progressDialog.isShowing());
        assertEquals(0, Color.alpha(edited(120, 35)));
        assertEquals(DARK, edited(120, 250));
        assertEquals("1", text(R.id.erase_bottom_main_undo_count));
    }

    @Test
    public void shapeKeepsItsInsideOrInvertedItsOutside() throws Exception {
        start(imageFile(), false);
        noOffset();
        // Tool d draws a shape, and the container's first child becomes visible with it.
        click(R.id.erase_tool_d_button);
        ViewGroup container = activity.findViewById(R.id.erase_tool_relative_layout_container);
        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
        // Traces, in order, the four corners of the image rectangle (40, 150)–(200, 320). Inside
        // lie DARK at (120, 250) and LIGHT at (50, 300); outside lie MID at (120, 35) and LIGHT at
        // (10, 250).
        float[] square = {viewX(40), viewY(150), viewX(200), viewY(150), viewX(200), viewY(320), viewX(40), viewY(320)};
        drag(eraser, square);
        // Not inverted, the shape keeps what is inside and clears what is outside.
        assertEquals(DARK, edited(120, 250));
        assertEquals(LIGHT, edited(50, 300));
        assertEquals(0, Color.alpha(edited(120, 35)));
        assertEquals(0, Color.alpha(edited(10, 250)));

        // The shape is undone before inverting, so the second drag starts from the untouched
        // image.
        undoOrRedo(R.id.erase_main_undo_button, "0", "1");
        click(R.id.erase_new_bottom_invert_btn);
        assertTrue(eraser.isInverted());
        drag(eraser, square);
        // The new step drops the redo step that the undo left behind.
        assertEquals("0", text(R.id.erase_bottom_main_redo_count));
        // Inverted, the same outline clears the inside and keeps the outside.
        assertEquals(0, Color.alpha(edited(120, 250)));
        assertEquals(MID, edited(120, 35));
        assertEquals(LIGHT, edited(10, 250));
    }

    @Test
    public void brushPaintsBackAndNewStepsDropTheRedoSteps() throws Exception {
        start(imageFile(), false);
        noOffset();
        click(R.id.erase_tool_a_button);
        // Tool a erases a vertical stroke at x 120 from y 120 down to y 250.
        drag(eraser, viewX(120), viewY(120), viewX(120), viewY(250));
        assertEquals(0, Color.alpha(edited(120, 250)));
        click(R.id.erase_tool_b_button);
        drag(eraser, viewX(120), viewY(250));
        // Tool b paints back only under its tap: (120, 250) regains DARK, while (120, 120) on the
        // same stroke stays clear.
        assertEquals(DARK, edited(120, 250));
        assertEquals(0, Color.alpha(edited(120, 120)));
        assertEquals("2", text(R.id.erase_bottom_main_undo_count));

        // Undoing the brush step clears (120, 250) again and leaves one step each way.
        undoOrRedo(R.id.erase_main_undo_button, "1", "1");
        assertEquals(0, Color.alpha(edited(120, 250)));
        // Inverted, the brush erases; a new step drops the redo step.
        click(R.id.erase_new_bottom_invert_btn);
        // (200, 35) lies inside the MID band, so a clear pixel there shows the inverted brush
        // erased.
        drag(eraser, viewX(200), viewY(35));
        assertEquals(0, Color.alpha(edited(200, 35)));
        assertEquals("2", text(R.id.erase_bottom_main_undo_count));
        assertEquals("0", text(R.id.erase_bottom_main_redo_count));

        // With the container zoomed twice, offset (40) and radius (20) are halved in the view.
        ((SeekBar) activity.findViewById(R.id.erase_offset_seekbar_a)).setProgress(190);
        View container = activity.findViewById(R.id.erase_tool_relative_layout_container);
        // Scales the container as a zoom would; touches still go straight to the eraser view in
        // its own coordinates.
        container.setScaleX(2);
        container.setScaleY(2);
        click(R.id.erase_tool_a_button);
        // The finger is 20 view pixels below the target, half the offset of 40 set by progress
        // 190, and the tool lands on (120, 300) inside DARK. (138, 300), 18 image pixels to the
        // right, stays DARK.
        drag(eraser, viewX(120), viewY(300) + 20);
        assertEquals(0, Color.alpha(edited(120, 300)));
        assertEquals(DARK, edited(138, 300));
    }

    @Test
    public void tutorialUnlocksTheToolsInOrderAndItsLastStepEndsIt() throws Exception {
        // An android.resource URI that names the bundled girl drawable by its resource id.
        Uri girl = Uri.parse("android.resource://com.dalsarix.cutpasteframes/" + R.drawable.girl);
        start(girl, true);
        View erase = activity.findViewById(R.id.erase_tool_a_button);
        // The tools start disabled; the info button begins the tutorial, which enables tool a.
        assertFalse(erase.isEnabled());
        click(R.id.erase_main_info_button);
        waitFor(erase::isEnabled);
        noOffset();
        // c serves as both x and y, so each drag traces a 120-pixel square around (c, c) in view
        // pixels.
        float c = eraser.getWidth() / 2f;

        // Each row pairs a tool with the one it unlocks, in the order a, c, b, d, e.
        int[][] steps = {
                {R.id.erase_tool_a_button, R.id.erase_tool_c_button},
                {R.id.erase_tool_c_button, R.id.erase_tool_b_button},
                {R.id.erase_tool_b_button, R.id.erase_tool_d_button},
                {R.id.erase_tool_d_button, R.id.erase_tool_e_button}};
        for (int[] step : steps) {
            View next = activity.findViewById(step[1]);
            assertFalse(next.isEnabled());
            click(step[0]);
            drag(eraser, c - 60, c - 60, c + 60, c - 60, c + 60, c + 60, c - 60, c + 60);
            waitFor(next::isEnabled);
            // Each tool is disabled again once its step is done.
            assertFalse(activity.findViewById(step[0]).isEnabled());
        }
        click(R.id.erase_tool_e_button);
        View container = activity.findViewById(R.id.erase_tool_relative_layout_container);
        // The last step's tap goes to the container rather than the eraser view.
        drag(container, c, c);
        Dialog done = ShadowDialog.getLatestDialog();
        // Confirming the closing dialog stores needForTut as false and finishes the screen.
        done.findViewById(R.id.dialog_loading_2_yes_btn).performClick();
        assertFalse(app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("needForTut", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeLeavingAndTheBackgroundButtonCyclesTheTiles() throws Exception {
        start(imageFile(), false);
        click(R.id.erase_bottom_background_btn);
        // The first press sets index 2 and shows tile_02, checked by one pixel against the decoded
        // resource.
        assertEquals(2, EraserActivity.backgroundIndex);
        Bitmap tile = BitmapFactory.decodeResource(app.getResources(), R.drawable.tile_02);
        assertEquals(tile.getPixel(5, 5), EraserActivity.backgroundBitmap.getPixel(5, 5));
        click(R.id.erase_bottom_background_btn);
        // A second press right away leaves the index at 2. After two seconds on the clock, the
        // next press moves it to 3.
        assertEquals(2, EraserActivity.backgroundIndex);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        click(R.id.erase_bottom_background_btn);
        assertEquals(3, EraserActivity.backgroundIndex);

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.erase_leave_title),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // On the leave dialog, these asserts expect yes to keep the screen and no to close it.
        dialog.findViewById(R.id.dialog_yes_btn).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_no_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUndecodableImageEndsTheScreenWithAToast() throws Exception {
        // Clears the tutorial flag as start does; start is not used because it waits for an eraser
        // view.
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("needForTut", false).commit();
        File file = new File(app.getCacheDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        activity = Robolectric.buildActivity(EraserActivity.class, new Intent().setData(Uri.fromFile(file))).setup().get();
        // The failure is reported after setup returns, so the finish is polled for.
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.erase_load_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScreenClosedBeforeItsImageLoadsShowsNoLoadingDialog() throws Exception {
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("needForTut", false).commit();
        // Destroys the screen right after setup, then gives any pending load two seconds of looper
        // time to come back.
        Robolectric.buildActivity(EraserActivity.class, new Intent().setData(imageFile())).setup().destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // getLatestDialog is null only if no dialog at all was shown during this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tutorialBackOffersToSkipIt() throws Exception {
        start(imageFile(), true);
        // With the tutorial running, back shows the not-finished dialog; yes skips the tutorial by
        // storing the flag as false and finishing.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.tut_not_finished),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_yes_btn).performClick();
        assertFalse(app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("needForTut", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loupeShowsTheImageUnderTheToolAndTheOverlayTintsErasedParts() throws Exception {
        start(imageFile(), false);
        noOffset();
        click(R.id.erase_tool_a_button);
        // DOWN without UP keeps the tool active, so the loupe is still shown when it is drawn.
        eraser.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, viewX(120), viewY(250), 0));
        ViewGroup shaderContainer = activity.findViewById(R.id.shader_container);
        View loupe = shaderContainer.getChildAt(0);
        Bitmap drawn = Bitmap.createBitmap(loupe.getWidth(), loupe.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawn into a bitmap of the loupe's own size, to read what it shows.
        loupe.draw(new Canvas(drawn));
        // The loupe (radius 50, 8 from the corner) is centred on the tool's point.
        assertEquals(DARK, drawn.getPixel(58 + 30, 58));
        // UP ends the stroke before the overlay checks.
        eraser.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, viewX(120), viewY(250), 0));

        click(R.id.overlay_toggle_panel);
        Bitmap shown = Bitmap.createBitmap(eraser.getWidth(), eraser.getHeight(), Bitmap.Config.ARGB_8888);
        eraser.draw(new Canvas(shown));
        int tinted = shown.getPixel((int) viewX(120), (int) viewY(250));
        // With the overlay on, the erased spot draws with a red tint: alpha above zero and red
        // exceeding green by more than 50.
        assertTrue(Color.alpha(tinted) > 0 && Color.red(tinted) > Color.green(tinted) + 50);
        click(R.id.reset_panel);
        // eraseColor(0) empties the reused bitmap, so nothing from the tinted draw is left. After
        // reset_panel, the spot must then draw fully clear.
        shown.eraseColor(0);
        eraser.draw(new Canvas(shown));
        assertEquals(0, Color.alpha(shown.getPixel((int) viewX(120), (int) viewY(250))));
    }
}
