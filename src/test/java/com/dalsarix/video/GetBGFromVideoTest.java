/*
 * Drives GetBGFromVideo under Robolectric with MP4 files from TestVideos, checking the player's
 * size, the frame picker built around the player position and the Crop then Eraser chain a chosen
 * frame starts. Frames load asynchronously, so tests tap btn_frame through loadFrames and then
 * poll with waitFor until the picker AlertDialog appears. Another test checks that cancelling
 * either dialog leaves the screen usable and that frames can be loaded again. A file that is not a
 * video must give an error toast and close the screen.
 */
package com.dalsarix.video;

import static com.dalsarix.video.TestVideos.assertFrame;
import static com.dalsarix.video.TestVideos.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsarix.cutpasteframes.CropActivity;
import com.dalsarix.cutpasteframes.EraserActivity;
import com.dalsarix.cutpasteframes.R;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * GetBGFromVideo started with the "path" extra on MP4 files made by jcodec's encoder.
 */
@RunWith(RobolectricTestRunner.class)
public class GetBGFromVideoTest {

    /**
     * Its cache directory holds every video the tests write.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The video is passed only as a path in the "path" extra; setup runs the full create-to-resume
     * sequence.
     */
    private GetBGFromVideo start(File video) {
        Intent intent = new Intent(app, GetBGFromVideo.class).putExtra("path", video.getPath());
        return Robolectric.buildActivity(GetBGFromVideo.class, intent).setup().get();
    }

    /** Seeks the player, taps the frame bar and returns the loading dialog. */
    private Dialog loadFrames(GetBGFromVideo activity, long positionMs) {
        ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer().seekTo(positionMs);
        // The click must be handled (performClick returns true); the loading dialog is then the
        // newest dialog.
        assertTrue(activity.findViewById(R.id.btn_frame).performClick());
        return ShadowDialog.getLatestDialog();
    }

    private static AlertDialog waitForPicker() throws Exception {
        // The picker is told apart from the loading dialog by being an AlertDialog, so polling
        // stops only once it is the newest dialog.
        return waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
    }

    private static int darkDot(Dialog picker) {
        LinearLayout dots = picker.findViewById(R.id.layoutDots);
        // The current page's dot is drawn black, so the index of the first black dot is the page
        // shown, or -1 if none is.
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (((TextView) dots.getChildAt(i)).getCurrentTextColor() == Color.BLACK) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theChosenFrameGoesToCropThenToTheEraser() throws Exception {
        // A 48 x 64, unrotated video, so the frame sent to crop can be checked at full size.
        GetBGFromVideo activity = start(TestVideos.make(app.getCacheDir(), "tall.mp4", 48, 64, false));
        // A tall video fits the 420 px height left under the 50 dp bar: 48 x 64 scaled by 420 / 64.
        PlayerView player = activity.findViewById(R.id.player_view);
        assertEquals(315, player.getMinimumWidth());
        assertEquals(420, player.getMinimumHeight());

        // At the encoder's 10 frames a second, 1000 ms is frame 10.
        Dialog loading = loadFrames(activity, 1000);
        AlertDialog picker = waitForPicker();
        // The loading dialog's size text shows how many frames were loaded.
        assertEquals("11", ((TextView) loading.findViewById(R.id.size_text)).getText().toString());
        DetailViewPager pager = picker.findViewById(R.id.pager_item);
        // Eleven frames with page 5 in the middle, so item i stands for 1000 + (i - 5) * 100 ms.
        assertEquals(11, pager.getAdapter().getCount());
        assertEquals(5, pager.getCurrentItem());
        assertEquals(5, darkDot(picker));
        // The label gives the frame's pixel size as width*height.
        assertEquals(app.getString(R.string.captured_frame) + " (48*64)",
                ((TextView) picker.findViewById(R.id.txt_width)).getText().toString());

        // Moving the pager moves the dark dot with it.
        pager.setCurrentItem(3);
        assertEquals(3, darkDot(picker));
        // btn_get dismisses the picker before the frame is handed on.
        assertTrue(picker.findViewById(R.id.btn_get).performClick());
        assertFalse(picker.isShowing());
        ShadowActivity shadow = shadowOf(activity);
        // The crop screen is started only after the frame is saved, so its start is polled for.
        ShadowActivity.IntentForResult crop = waitFor(shadow::getNextStartedActivityForResult);
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Crop is started for a result with request code 5, and the screen answers that result by
        // starting the eraser.
        assertEquals(5, crop.requestCode);
        // The full-size frame at 1000 - 2 * 100 ms.
        Bitmap frame = TestVideos.decode(crop.intent.getData());
        assertEquals(48, frame.getWidth());
        assertEquals(64, frame.getHeight());
        // Frame 8 is the one shown at 800 ms; x = 32 lies past the 16 px white strip of each
        // TestVideos frame.
        assertFrame(8, frame, 32, 32);

        Uri cropped = Uri.fromFile(new File(app.getCacheDir(), "cropped.png"));
        // The cropped file need not exist; only its Uri is passed on.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(cropped));
        Intent eraser = shadow.getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        // The eraser gets the crop's Uri unchanged as its data.
        assertEquals(cropped, eraser.getData());
    }

    @Test
    public void cancellingLoadingOrThePickerLeavesTheScreenAndBackClosesIt() throws Exception {
        GetBGFromVideo activity = start(TestVideos.make(app.getCacheDir(), "wide.mp4", 64, 48, false));

        // Cancel while loading: the frames still load, but no picker follows.
        Dialog loading = loadFrames(activity, 500);
        // btn_cancel dismisses the loading dialog at once.
        assertTrue(loading.findViewById(R.id.btn_cancel).performClick());
        assertFalse(loading.isShowing());
        ProgressBar progress = loading.findViewById(R.id.progress_bar);
        // Loading goes on after the cancel: the progress bar still reaches all 11 frames.
        waitFor(() -> progress.getProgress() == 11 ? progress : null);
        // The pause and the extra looper run give any late posted work the chance to open a
        // picker, so the check below means something.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        // No newer dialog was shown, so no picker followed the cancelled load.
        assertEquals(loading, ShadowDialog.getLatestDialog());

        // Cancel in the picker closes it and drops the frames; the bar loads them again.
        loadFrames(activity, 500);
        AlertDialog picker = waitForPicker();
        assertTrue(picker.findViewById(R.id.btn_no).performClick());
        assertFalse(picker.isShowing());
        // The frames field is cleared to null, so the next tap loads the frames afresh.
        assertEquals(null, activity.frames);
        loadFrames(activity, 500);
        // The reload gives the same 11 frames.
        assertEquals(11, ((DetailViewPager) waitForPicker().findViewById(R.id.pager_item)).getAdapter().getCount());

        // Back only finishes the screen.
        assertTrue(activity.findViewById(R.id.btn_back).performClick());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnreadableVideoShowsTheErrorAndCloses() throws Exception {
        // Plain text under an .mp4 name, so the file cannot be read as a video.
        File bad = new File(app.getCacheDir(), "bad.mp4");
        Files.write(bad.toPath(), "not a video".getBytes());
        GetBGFromVideo activity = start(bad);
        // The toast and the finish both happen during setup, with no tap needed.
        assertEquals(app.getString(R.string.video_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
