package imagefilter;

/**
 * Adjustments applied one after the other.
 */
public class AdjustmentChain {

    public void add(Adjustment adjustment) {
        throw new UnsupportedOperationException("add");
    }
}
