/*
 * Stand-in for the media-picker library, which cannot be had here: only the selection-mode values
 * the picker options take.
 */
package pickermodel;

public class SelectionConfig {

    public enum SelectionMode {
        SINGLE
    }
}
