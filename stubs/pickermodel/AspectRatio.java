/*
 * Stand-in for the media-picker library, which cannot be had here: the width-to-height ratio of the
 * grid cells.
 */
package pickermodel;

public class AspectRatio {
    private final float width;
    private final float height;

    public AspectRatio(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
