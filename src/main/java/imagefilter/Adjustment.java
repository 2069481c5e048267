package imagefilter;

import android.graphics.ColorMatrix;

import app.common.AdjustmentFactory.AdjustmentType;

/**
 * One colour adjustment of an image: contrast and saturation are factors (1 leaves the image
 * as it is), brightness is an offset of -1..1 of the full channel range.
 */
public class Adjustment {
    private final AdjustmentType type;
    private float level;

    public Adjustment(AdjustmentType type, float level) {
        this.type = type;
        this.level = level;
    }

    public AdjustmentType getType() {
        return type;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    /** The adjustment as a colour matrix over 0..255 channels. */
    public ColorMatrix toColorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        switch (type) {
            case CONTRAST:
                // (c - 128) * level + 128: the mid grey stays, the rest spreads or narrows.
                float shift = 128 * (1 - level);
                matrix.set(new float[]{level, 0, 0, 0, shift, 0, level, 0, 0, shift, 0, 0, level, 0, shift, 0, 0, 0, 1, 0});
                break;
            case BRIGHTNESS:
                float offset = 255 * level;
                matrix.set(new float[]{1, 0, 0, 0, offset, 0, 1, 0, 0, offset, 0, 0, 1, 0, offset, 0, 0, 0, 1, 0});
                break;
            case SATURATION:
                matrix.setSaturation(level);
                break;
        }
        return matrix;
    }
}
