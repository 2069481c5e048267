/*
 * Stand-in for the media-picker library, which cannot be had here: the picker screen built by
 * MediaPickerOptions, which reports to its Listener.
 */
package mediapicker;

import android.net.Uri;
import android.view.View;

import java.util.ArrayList;

public class MediaPicker {

    /** Told about selection changes, the final choice and back presses of the picker. */
    public interface Listener {
        void onSelectionChanged(Uri uri, boolean state);

        void onMediaSelected(ArrayList<Uri> uris);

        void onCancelled();

        /** The picker has no earlier step left, so the host screen should close. */
        void onBackRequested();

        void onItemChecked(int position);

        void onItemUnchecked(int position);
    }

    /** Loads the media; runs before display. */
    public void init() {
        throw new UnsupportedOperationException("init");
    }

    /** Returns the picker's root view, for the host to attach. */
    public View display() {
        throw new UnsupportedOperationException("display");
    }

    public void onBackPressed() {
        throw new UnsupportedOperationException("onBackPressed");
    }
}
