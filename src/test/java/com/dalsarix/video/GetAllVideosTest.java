/*
 * Runs the two older video lists under Robolectric against videos that DeviceVideos adds to the
 * test MediaStore, then reads the resulting GridView, its thumbnails and the intents the
 * activities start. Each test adds its videos before start builds the activity and checks the list
 * right after setup. Decoded colours drift from the colour given to addVideo, so thumbnails and
 * frames are compared per channel with a tolerance. One test swaps in CountingRetriever to check
 * that both queries' cursors are closed and every retriever given a source is released.
 */
package com.dalsarix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalsarix.cutpasteframes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/**
 * The older video lists, GetAllVideos and GetAllVideosBG, started by their intents over the
 * device's MediaStore.
 */
@RunWith(RobolectricTestRunner.class)
public class GetAllVideosTest {

    /**
     * Made fresh for each test in setUp; its store field keeps the cursors handed out, which the
     * cursor test inspects.
     */
    private DeviceVideos videos;

    @Before
    public void setUp() {
        videos = new DeviceVideos(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the activity through Robolectric's full setup (create, start, resume, visible) with a
     * plain explicit intent that carries no extras.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * The tests expect each listed item, and the "path" extra, to equal the file's path under the
     * app cache directory.
     */
    private static String path(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath();
    }

    /** The centre pixel of the thumbnail cell at the position. */
    private static int thumbnailColor(GridView grid, int position) {
        // A null convertView makes the adapter build a fresh cell, so recycled views play no part;
        // the cast fails unless the cell is an ImageView.
        ImageView cell = (ImageView) grid.getAdapter().getView(position, null, grid);
        // Throws ClassCastException unless the thumbnail was set as a bitmap drawable.
        Bitmap bitmap = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        // Integer division picks the centre, e.g. pixel (2, 1) of a 5 x 3 bitmap.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void assertNear(int expected, int actual) {
        // Alpha is ignored and red, green and blue may each differ by at most 23, so expected
        // 0xff0000ff accepts 0xff0a05f0 but not 0xff2000ff; the failure message is the actual
        // colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    @Test
    public void listsTheVideosNewestFirstAndATapOpensTheFrameScreen() throws Exception {
        // The third argument orders the list: the video added with 3000 is expected first.
        videos.addVideo("old.mp4", 0xff0000, 1000);
        videos.addVideo("new.mp4", 0x0000ff, 3000);
        GetAllVideos activity = start(GetAllVideos.class);

        GridView grid = activity.findViewById(R.id.gallery_grid);
        assertEquals(2, grid.getCount());
        assertEquals(path("new.mp4"), grid.getItemAtPosition(0).toString());
        // Position 0 is new.mp4, added blue, and position 1 is old.mp4, added red; the alpha byte
        // in the expected values is ignored by assertNear.
        assertNear(0xff0000ff, thumbnailColor(grid, 0));
        assertNear(0xffff0000, thumbnailColor(grid, 1));
        // With videos present, both the empty text and the banner container are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.txt_no_video).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bannerAdContainer).getVisibility());

        // Position 1 is old.mp4 because the list runs newest first; a null view is enough for the
        // click listener here.
        grid.performItemClick(null, 1, 1);
        // The tap starts the frame screen plainly, not for a result, with the file path as the
        // "path" extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GetBGFromVideo.class.getName(), started.getComponent().getClassName());
        assertEquals(path("old.mp4"), started.getStringExtra("path"));
    }

    @Test
    public void onlyMp4M4vMovFilesWithAVideoTrackAreListed() throws Exception {
        videos.addVideo("clip.m4v", 0xff0000, 1000);
        videos.addVideo("clip.mov", 0xff0000, 2000);
        // The upper-case extension is still listed, so the extension check ignores case.
        videos.addVideo("upper.MP4", 0xff0000, 3000);
        // An .avi file is expected to be left out.
        videos.addVideo("clip.avi", 0xff0000, 4000);
        // Added with the largest value, yet expected to be absent because it carries no video
        // track.
        videos.addNonVideo("broken.mp4", 5000);
        GetAllVideos activity = start(GetAllVideos.class);

        GridView grid = activity.findViewById(R.id.gallery_grid);
        // The three kept files come back in descending order of the third argument: 3000, 2000,
        // 1000.
        assertEquals(3, grid.getCount());
        assertEquals(path("upper.MP4"), grid.getItemAtPosition(0).toString());
        assertEquals(path("clip.mov"), grid.getItemAtPosition(1).toString());
        assertEquals(path("clip.m4v"), grid.getItemAtPosition(2).toString());
    }

    @Test
    public void withoutVideosTheEmptyTextShowsAndBackCloses() {
        GetAllVideos activity = start(GetAllVideos.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_video).getVisibility());
        // With nothing found, no adapter is set at all, rather than an empty one.
        assertNull(((GridView) activity.findViewById(R.id.gallery_grid)).getAdapter());

        // Back only finishes the activity.
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = CountingRetriever.class)
    public void bothListsCloseTheirCursorAndReleaseEachRetriever() throws Exception {
        videos.addVideo("clip.mp4", 0xff0000, 1000);
        start(GetAllVideos.class);
        start(GetAllVideosBG.class);
        // Each start leaves exactly one cursor in the store, and both must be closed once setup
        // returns.
        assertEquals(2, videos.store.cursors.size());
        assertTrue(videos.store.cursors.get(0).isClosed() && videos.store.cursors.get(1).isClosed());
        // The count must come back to zero, so every setDataSource in either list has to be
        // matched by a release.
        assertEquals(0, CountingRetriever.open);
    }

    /** Counts the platform retrievers given a source and not released. */
    @Implements(MediaMetadataRetriever.class)
    public static class CountingRetriever extends ShadowMediaMetadataRetriever {
        /**
         * Static so that calls on every retriever instance, across both activities, add up in one
         * place.
         */
        static int open;

        @Implementation
        protected void setDataSource(String path) {
            // Counted before delegating, so a call whose delegate throws still counts as open.
            open++;
            super.setDataSource(path);
        }

        @Implementation
        protected void release() {
            // Only the count goes down; the shadow's own release is not called.
            open--;
        }
    }

    @Test
    public void theBackgroundListHandsBackTheFrameChosenOnTheFrameScreen() throws Exception {
        videos.addVideo("clip.mp4", 0x00ff00, 1000);
        GetAllVideosBG activity = start(GetAllVideosBG.class);
        GridView grid = activity.findViewById(R.id.gallery_grid);
        // Position 0 is the only video; this list starts the frame screen for a result rather than
        // plainly.
        grid.performItemClick(null, 0, 0);

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The list is expected to use this request code when it starts ExtractBGFromVideo.
        assertEquals(9092, started.requestCode);
        // A cancelled frame screen must leave the list open.
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());

        // The frame screen is built from the very intent the list started, so it sees the same
        // data and extras.
        ExtractBGFromVideo frames = Robolectric.buildActivity(ExtractBGFromVideo.class, started.intent).setup().get();
        // Opens the frame picker at index 0 through the helper in ExtractBGFromVideoTest.
        AlertDialog picker = ExtractBGFromVideoTest.openPicker(frames, 0);
        assertTrue(picker.findViewById(R.id.select_button).performClick());
        // Choosing the frame completes asynchronously, so the main looper is run until the frame
        // screen finishes.
        TestVideos.waitFor(() -> frames.isFinishing() ? frames : null);
        // The frame screen's result code and intent are handed to the list by hand, which must
        // then finish with RESULT_OK.
        shadow.receiveResult(started.intent, shadowOf(frames).getResultCode(), shadowOf(frames).getResultIntent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Bitmap frame = TestVideos.decode(shadow.getResultIntent().getData());
        // The returned Uri names an image file whose sampled pixel must be near green, the colour
        // the video was added with.
        assertNear(0xff00ff00, frame.getPixel(32, 24));
    }
}
