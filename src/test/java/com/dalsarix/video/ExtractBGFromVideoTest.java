/*
 * Drives ExtractBGFromVideo on MP4 clips from TestVideos.make, coming either from home ("main") or
 * from AddBackground ("background"). openPicker seeks the player and taps the action bar, then
 * waits for the frame picker. The tests check which times its pager offers, and where the chosen
 * frame goes: to CropActivity and then EraserActivity for "main", or back as the activity result
 * for "background". Frames are read off the main thread, so results are polled with
 * TestVideos.waitFor, which is given suppliers that return null until something is ready and then
 * return that value.
 */
package com.dalsarix.video;

import static com.dalsarix.video.TestVideos.assertFrame;
import static com.dalsarix.video.TestVideos.assertWhite;
import static com.dalsarix.video.TestVideos.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * ExtractBGFromVideo started from home ("main") and from AddBackground ("background") on MP4 files
 * made by jcodec's encoder.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtractBGFromVideoTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private ExtractBGFromVideo start(Uri video, String comingActivity) {
        Intent intent = new Intent(app, ExtractBGFromVideo.class).setData(video).putExtra("comingActivity", comingActivity);
        // setup() runs the activity through resume, so the player is created and prepared from the
        // data Uri.
        return Robolectric.buildActivity(ExtractBGFromVideo.class, intent).setup().get();
    }

    /** Seeks the player, taps the bar (after its 1.5 s click guard) and waits for the frame picker. */
    static AlertDialog openPicker(ExtractBGFromVideo activity, long positionMs) throws Exception {
        ((PlayerView) activity.findViewById(R.id.playerView)).getPlayer().seekTo(positionMs);
        // Two seconds clear the 1.5 s click guard and let the seek complete before the tap.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(activity.findViewById(R.id.actionLayout).performClick());
        // Polls until the latest dialog is an AlertDialog, which is the picker.
        return waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
    }

    private static DetailViewPager pager(Dialog picker) {
        return picker.findViewById(R.id.pager);
    }

    @Test
    public void fromHomeTheChosenFrameGoesToCropThenToTheEraser() throws Exception {
        // Home hands on the picker's content Uri.
        File video = TestVideos.make(app.getCacheDir(), "clip.mp4", 64, 48, false);
        Uri content = Uri.parse("content://media/external/video/media/7");
        // Robolectric serves this content Uri's stream from the file, so the activity reads the
        // video through the content resolver, as it would a picked item.
        shadowOf(app.getContentResolver()).registerInputStream(content, new FileInputStream(video));
        ExtractBGFromVideo activity = start(content, "main");

        // The player is fitted from the metadata into 320 x (470 - 50) px.
        PlayerView player = activity.findViewById(R.id.playerView);
        assertEquals(320, player.getMinimumWidth());
        // Fitting 64x48 into 320 wide scales it by 5, giving 48*5 = 240. That fits under the 420
        // px left in height.
        assertEquals(240, player.getMinimumHeight());

        // Five frames 100 ms apart (10 fps) on each side of the position, opened on the middle one.
        AlertDialog picker = openPicker(activity, 1000);
        // 5 earlier times, the position itself and 5 later ones make 11 pages. Index 5 is 1000 ms.
        assertEquals(11, pager(picker).getAdapter().getCount());
        assertEquals(5, pager(picker).getCurrentItem());
        assertEquals(app.getString(R.string.choose_saved_frame) + " (64*48)",
                ((TextView) picker.findViewById(R.id.title)).getText().toString());

        // Index 7 is two steps after the middle, at 1200 ms.
        pager(picker).setCurrentItem(7);
        assertTrue(picker.findViewById(R.id.select_button).performClick());
        // The frame is decoded on the frame thread, but the saving dialog belongs to the main thread.
        Dialog saving = waitFor(() -> ShadowDialog.getLatestDialog() != picker ? ShadowDialog.getLatestDialog() : null);
        // Reads Dialog's private mHandler to check that the saving dialog was built on the main
        // looper, even though the frame is decoded on another thread.
        assertEquals(Looper.getMainLooper(), ((Handler) ReflectionHelpers.getField(saving, "mHandler")).getLooper());
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult crop = waitFor(shadow::getNextStartedActivityForResult);
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop request uses request code 5.
        assertEquals(5, crop.requestCode);
        // The full-size frame at 1000 + 2 * 100 ms.
        Bitmap frame = TestVideos.decode(crop.intent.getData());
        assertEquals(64, frame.getWidth());
        assertEquals(48, frame.getHeight());
        // 1200 ms at 10 fps is frame 12. The white strip sampled at x=4 shows the frame is not
        // cropped.
        assertFrame(12, frame, 40, 24);
        assertWhite(frame, 4, 24);

        Uri cropped = Uri.fromFile(new File(app.getCacheDir(), "cropped.png"));
        // Answering the crop with cropped.png starts EraserActivity on that same Uri.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(cropped));
        Intent eraser = shadow.getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals(cropped, eraser.getData());
    }

    @Test
    public void forABackgroundTheRotatedFrameComesBackAsTheResult() throws Exception {
        // The last argument asks for a clip whose frames the activity has to turn.
        File video = TestVideos.make(app.getCacheDir(), "turned.mp4", 64, 48, true);
        ExtractBGFromVideo activity = start(Uri.fromFile(video), "background");

        // At the start no earlier times exist: the position and the five after it.
        AlertDialog picker = openPicker(activity, 0);
        // At 0 ms there are no earlier times, so only 0 ms and the 5 after it are offered, and the
        // pager opens on index 0.
        assertEquals(6, pager(picker).getAdapter().getCount());
        assertEquals(0, pager(picker).getCurrentItem());

        assertTrue(picker.findViewById(R.id.select_button).performClick());
        waitFor(() -> activity.isFinishing() ? activity : null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Turned 90 degrees clockwise: the white strip on the left is now at the top.
        Bitmap frame = TestVideos.decode(shadowOf(activity).getResultIntent().getData());
        // A 64x48 frame turned 90 degrees becomes 48x64.
        assertEquals(48, frame.getWidth());
        assertEquals(64, frame.getHeight());
        assertWhite(frame, 24, 4);
        // The frame at 0 ms, with the strip from the left edge now along the top.
        assertFrame(0, frame, 24, 40);
    }

    @Test
    public void afterAPauseThePositionStaysAndNearTheEndTheTimesStopAtTheDuration() throws Exception {
        Intent intent = new Intent(app, ExtractBGFromVideo.class).putExtra("comingActivity", "main")
                .setData(Uri.fromFile(TestVideos.make(app.getCacheDir(), "end.mp4", 64, 48, false)));
        // The controller is kept so that pause and resume can be driven on the same activity.
        ActivityController<ExtractBGFromVideo> controller = Robolectric.buildActivity(ExtractBGFromVideo.class, intent).setup();
        PlayerView player = controller.get().findViewById(R.id.playerView);
        player.getPlayer().seekTo(1900);
        // Pausing releases the player; the new one resumes at the saved position.
        controller.pause().resume();
        // After pause and resume the player reports the 1900 ms that was saved before the pause.
        assertEquals(1900, player.getPlayer().getContentPosition());

        // 1400 .. 2000 ms: the five before 1900 ms, itself, and 2000 ms at the very end.
        AlertDialog picker = openPicker(controller.get(), 1900);
        // The five earlier times 1400..1800, then 1900, then 2000 make 7 pages. The later times
        // stop at the clip's end.
        assertEquals(7, pager(picker).getAdapter().getCount());
        assertEquals(5, pager(picker).getCurrentItem());
    }

    @Test
    public void anUnreadableVideoShowsTheErrorAndCloses() throws Exception {
        File bad = new File(app.getCacheDir(), "bad.mp4");
        // A file named .mp4 whose bytes are plain text.
        Files.write(bad.toPath(), "not a video".getBytes());
        ExtractBGFromVideo activity = start(Uri.fromFile(bad), "main");
        assertEquals(app.getString(R.string.video_error), ShadowToast.getTextOfLatestToast());
        // The activity shows video_error as a toast and finishes right after setup.
        assertTrue(activity.isFinishing());
    }
}
