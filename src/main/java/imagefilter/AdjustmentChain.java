package imagefilter;

import android.graphics.ColorMatrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Adjustments applied one after the other, in the order they were added.
 */
public class AdjustmentChain {
    private final List<Adjustment> adjustments = new ArrayList<>();

    public void add(Adjustment adjustment) {
        adjustments.add(adjustment);
    }

    /** One matrix doing every adjustment of the chain in turn. */
    public ColorMatrix toColorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        for (Adjustment adjustment : adjustments) {
            matrix.postConcat(adjustment.toColorMatrix());
        }
        return matrix;
    }
}
