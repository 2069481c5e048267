/*
 * Robolectric tests for the gallery screen. Each test saves JPGs through BitmapSaver into the
 * folder the gallery lists, starts GalleryActivity, and drives the GridView's adapter and its
 * click and long-click listeners directly. Sharing is checked through the next intent recorded on
 * the activity's shadow. Deleting is checked through the adapter count, the empty view's
 * visibility and whether the content resolver can still open the saved URI. Dialogs opened by a
 * long press or an option are read back with ShadowDialog.getLatestDialog.
 */
package com.dalsarix.cutpasteframes;

import static com.dalsarix.cutpasteframes.SavedPhotos.pastClickGuard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;

import app.common.ErrorReporter;
import util.BitmapSaver;

/**
 * GalleryActivity started from home: the saved JPGs newest first, tap to share, long press to
 * share or delete.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * The Robolectric application of the running test, used as the context for saving files,
     * reading strings and resolving URIs.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test. The first test depends on its first tap starting ShareActivity,
        // while the tap right after it is dropped.
        pastClickGuard();
    }

    /** Saves a JPG as FeatherActivity does, into the folder the gallery lists. */
    private Uri save(String name, int colour) {
        // The colour passed in differs per call, so each saved file holds different pixels.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // The file name's extension decides whether the gallery lists the file: the first test
        // saves a .png that is left out and a .JPEG that is kept.
        BitmapSaver.SaveResult result = BitmapSaver.saveBitmap(app, bitmap, name, app.getString(R.string.folderName), new ErrorReporter());
        // A null URI fails the test here with the saver's message, so a failed save shows its own
        // cause instead of a later wrong count.
        assertNotNull(result.message, result.uri);
        return result.uri;
    }

    private GalleryActivity start() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class)).setup().get();
        // Runs the work posted to the main looper during creation before any test reads the grid.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static GridView grid(GalleryActivity activity) {
        return activity.findViewById(R.id.gallery_grid);
    }

    private static Dialog longPress(GalleryActivity activity, int position) {
        GridView grid = grid(activity);
        // Calls the listener directly with a null view, passing the position as both position and
        // id. The listener must return true, and the options dialog it shows is then the latest
        // dialog.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position));
        return ShadowDialog.getLatestDialog();
    }

    /** Robolectric's MediaStore drops the row but keeps the bytes; a device removes both. */
    private boolean opens(Uri uri) {
        // Try-with-resources closes the stream at once. Any IOException, such as a missing file,
        // counts as not openable.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return in != null;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void listsSavedJpgsNewestFirstAndATapSharesThroughTheInterstitial() {
        // Four saves, oldest first: the .png is dropped and the upper-case .JPEG counts, so three
        // URIs are expected in reverse save order.
        Uri first = save("Photo_1.jpg", 0xffff0000);
        save("Photo_2.png", 0xff00ff00);
        Uri second = save("Photo_3.jpg", 0xff0000ff);
        Uri third = save("Photo_4.JPEG", 0xff000000);
        GalleryActivity activity = start();
        GridView grid = grid(activity);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(third, grid.getAdapter().getItem(0));
        assertEquals(second, grid.getAdapter().getItem(1));
        assertEquals(first, grid.getAdapter().getItem(2));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_list_view).getVisibility());
        // Each thumbnail fills its square cell.
        View thumbnail = grid.getChildAt(0).findViewById(R.id.image);
        // A zero width would make the square check below pass trivially, so a positive width is
        // asserted first.
        assertTrue(thumbnail.getWidth() > 0);
        assertEquals(thumbnail.getWidth(), thumbnail.getHeight());

        // Position 1 holds the URI named second. The share goes to ShareActivity with shareOnly
        // set.
        grid.performItemClick(null, 1, 1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(second, share.getData());
        assertTrue(share.getBooleanExtra("shareOnly", false));
        // A second tap within 1.5 s is dropped.
        grid.performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void longPressSharesOrDeletesAfterConfirmation() {
        // Saved in this order, so newer sits at position 0 and older at position 1.
        Uri older = save("Photo_1.jpg", 0xffff0000);
        Uri newer = save("Photo_2.jpg", 0xff0000ff);
        // Checked before starting, so the false result later comes from the confirmed delete.
        assertTrue(opens(newer));
        GalleryActivity activity = start();

        // The share option on position 1 starts an intent whose data is the older URI.
        assertTrue(longPress(activity, 1).findViewById(R.id.dialog_option_share).performClick());
        assertEquals(older, shadowOf(activity).getNextStartedActivity().getData());

        // Cancelling the confirmation keeps the photo.
        assertTrue(longPress(activity, 0).findViewById(R.id.dialog_option_delete).performClick());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.findViewById(R.id.btn_dialog_cancel).performClick());
        assertTrue(opens(newer));
        assertEquals(2, grid(activity).getAdapter().getCount());

        assertTrue(longPress(activity, 0).findViewById(R.id.dialog_option_delete).performClick());
        confirm = ShadowDialog.getLatestDialog();
        // The confirmation dialog is recognised by its title, the dialog_delete_image_title
        // string.
        assertEquals(activity.getString(R.string.dialog_delete_image_title),
                ((android.widget.TextView) confirm.findViewById(R.id.dialog_title)).getText().toString());
        assertTrue(confirm.findViewById(R.id.btn_dialog_ok).performClick());
        assertFalse(opens(newer));
        // Once the newer photo is deleted, the older photo moves up to position 0 and the empty
        // view stays hidden.
        assertEquals(1, grid(activity).getAdapter().getCount());
        assertEquals(older, grid(activity).getAdapter().getItem(0));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_list_view).getVisibility());

        assertTrue(longPress(activity, 0).findViewById(R.id.dialog_option_delete).performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick());
        // Deleting the last photo empties the adapter and shows the empty view. The listImages
        // query on the app_name folder with the jpg extension must also return nothing.
        assertEquals(0, grid(activity).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list_view).getVisibility());
        assertTrue(BitmapSaver.listImages(app, app.getString(R.string.app_name), new String[]{"jpg"},
                BitmapSaver.SortOrder.DATE_DESC, new ErrorReporter()).isEmpty());
    }

    /** Robolectric's MediaStore answers a delete that finds no row with a SecurityException. */
    @Test
    public void aPhotoGoneBeforeItsDeleteReportsTheError() {
        Uri uri = save("Photo_1.jpg", 0xffff0000);
        GalleryActivity activity = start();
        // The row is removed outside the activity, so the grid still lists it. The confirmed
        // delete then fails, the error_connecting_to_google toast shows, and the item stays in the
        // adapter.
        app.getContentResolver().delete(uri, null, null);
        assertTrue(longPress(activity, 0).findViewById(R.id.dialog_option_delete).performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick());
        assertEquals(activity.getString(R.string.error_connecting_to_google), ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid(activity).getAdapter().getCount());
    }

    @Test
    public void anEmptyFolderShowsTheEmptyView() {
        // No photos are saved, so the adapter is empty and the empty view is visible.
        GalleryActivity activity = start();
        assertEquals(0, grid(activity).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list_view).getVisibility());
    }
}
