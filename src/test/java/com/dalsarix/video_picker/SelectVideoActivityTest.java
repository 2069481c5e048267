/*
 * Runs SelectVideoActivity under Robolectric with videos added through DeviceVideos, taps a grid
 * cell through pick and checks what the screen starts and returns. The comingActivity extra
 * decides how the frame screen is started: for a result when it is "background", plainly when it
 * is "main", and it is passed on in both cases. Results from ExtractBGFromVideo are fed back by
 * hand with receiveResult, because the frame screen itself is never run here.
 */
package com.dalsarix.video_picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.dalsarix.cutpasteframes.R;
import com.dalsarix.video.DeviceVideos;
import com.dalsarix.video.ExtractBGFromVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * SelectVideoActivity started by its intent: the picker lists the device's videos and hands the
 * chosen one to ExtractBGFromVideo.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectVideoActivityTest {

    /**
     * Made fresh for each test; addVideo and addNonVideo return the MediaStore Uri the grid lists.
     */
    private DeviceVideos videos;

    @Before
    public void setUp() {
        videos = new DeviceVideos(RuntimeEnvironment.getApplication());
    }

    /**
     * The comingActivity extra is the only input set; setup runs the full create-to-resume
     * sequence.
     */
    private static SelectVideoActivity start(String comingActivity) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectVideoActivity.class)
                .putExtra("comingActivity", comingActivity);
        return Robolectric.buildActivity(SelectVideoActivity.class, intent).setup().get();
    }

    /** Taps the picker's cell of the given MediaStore video. */
    private static void pick(SelectVideoActivity activity, Uri video) {
        // The GridView is not found by id: it is the first child of the first child of
        // display_view, so a change to that nesting breaks the casts.
        GridView grid = (GridView) ((FrameLayout) ((FrameLayout) activity.findViewById(R.id.display_view))
                .getChildAt(0)).getChildAt(0);
        for (int i = 0; i < grid.getCount(); i++) {
            // Grid items are MediaStore Uris, compared with equals against the Uri the test added.
            if (video.equals(grid.getItemAtPosition(i))) {
                grid.performItemClick(null, i, i);
                // Idling the main looper lets work the click posted, such as the error dialog, run
                // before the caller looks.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails the test when the video never made it into the grid.
        throw new AssertionError(video + " is not listed");
    }

    @Test
    public void aPickedVideoGoesToTheFrameScreenAndItsFrameComesBack() throws Exception {
        Uri video = videos.addVideo("clip.mp4", 0xff0000, 1000);
        SelectVideoActivity activity = start("background");
        pick(activity, video);

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(ExtractBGFromVideo.class.getName(), started.intent.getComponent().getClassName());
        // The picker is expected to use this request code when it starts the frame screen.
        assertEquals(9082, started.requestCode);
        // The video goes to the frame screen as the intent's data Uri, not as a path.
        assertEquals(video, started.intent.getData());
        assertEquals("background", started.intent.getStringExtra("comingActivity"));

        // The file need not exist: the test only checks that the Uri comes back unchanged.
        Uri frame = Uri.parse("file:///frame.jpg");
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(frame));
        // A successful frame screen closes the picker and passes RESULT_OK and the frame Uri on to
        // its own caller.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(frame, shadow.getResultIntent().getData());
    }

    @Test
    public void fromHomeTheFrameScreenIsStartedWithoutResult() throws Exception {
        Uri video = videos.addVideo("clip.mp4", 0x00ff00, 1000);
        SelectVideoActivity home = start("main");
        pick(home, video);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Robolectric records a plain startActivity with request code -1, so from "main" no result
        // is expected back.
        assertEquals(-1, started.requestCode);
        assertEquals("main", started.intent.getStringExtra("comingActivity"));
    }

    @Test
    public void aFileWithoutVideoShowsTheErrorAndThePickerStaysOpen() throws Exception {
        // A file with a video name but no video track.
        Uri notVideo = videos.addNonVideo("broken.mp4", 1000);
        SelectVideoActivity activity = start("background");
        pick(activity, notVideo);

        // No activity may be started for a file without a video track.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.oops),
                ((TextView) dialog.findViewById(R.id.rjct_title_txt)).getText().toString());
        assertEquals(activity.getString(R.string.error_txt),
                ((TextView) dialog.findViewById(R.id.rjct_descrpition_txt)).getText().toString());
        // The error dialog hides its retry button.
        assertEquals(View.GONE, dialog.findViewById(R.id.button_retry).getVisibility());
        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());
        // OK only closes the dialog; the picker stays open for another choice.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCancelledFrameScreenLeavesThePickerOpenAndBackClosesIt() throws Exception {
        Uri video = videos.addVideo("clip.mp4", 0x0000ff, 1000);
        SelectVideoActivity activity = start("background");
        pick(activity, video);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A cancelled result must not close the picker.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());

        // Back alone finishes it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
