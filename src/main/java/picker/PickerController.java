package picker;

import android.content.Intent;

/**
 * The picker as seen by its host screen, which forwards back presses, activity results and its
 * own destruction.
 */
public interface PickerController {
    void back();

    void handleResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
