package app.common;

import android.content.Context;

import imagefilter.Adjustment;

/**
 * Makes the contrast, brightness and saturation adjustments and maps slider values onto them.
 */
public class AdjustmentFactory {

    public enum AdjustmentType {CONTRAST, BRIGHTNESS, SATURATION}

    public static Adjustment create(Context context, AdjustmentType type) {
        throw new UnsupportedOperationException("create");
    }

    /** Sets an adjustment from a slider value. */
    public static class AdjustmentSetter {
        public AdjustmentSetter(Adjustment adjustment) {
            throw new UnsupportedOperationException("AdjustmentSetter");
        }

        public void setValue(int value) {
            throw new UnsupportedOperationException("setValue");
        }
    }
}
