package app.common;

import android.content.Context;

import imagefilter.Adjustment;

/**
 * Makes the contrast, brightness and saturation adjustments and maps slider values onto them.
 */
public class AdjustmentFactory {

    public enum AdjustmentType {CONTRAST, BRIGHTNESS, SATURATION}

    /** A new adjustment of that type at its neutral level. */
    public static Adjustment create(Context context, AdjustmentType type) {
        return new Adjustment(type, type == AdjustmentType.BRIGHTNESS ? 0f : 1f);
    }

    /**
     * Sets an adjustment from a slider value of 0..100, 50 being neutral: contrast and saturation
     * go over 0..2, brightness over -1..1.
     */
    public static class AdjustmentSetter {
        private final Adjustment adjustment;

        public AdjustmentSetter(Adjustment adjustment) {
            this.adjustment = adjustment;
        }

        public void setValue(int value) {
            float start = adjustment.getType() == AdjustmentType.BRIGHTNESS ? -1f : 0f;
            adjustment.setLevel(start + 2f * value / 100f);
        }
    }
}
