package picker;

import android.view.View;

/**
 * The screen that hosts a picker: it attaches the picker's view, shows its errors and closes on
 * request.
 */
public interface PickerView {
    void setDisplayMediaPickerView(View view);

    void showErrorDialog(String error_txt, boolean finish_activity);

    /** Closes the screen without routing the back press through the picker again. */
    void goBack();
}
