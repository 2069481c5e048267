package app.common;

/**
 * Told which asset font was picked.
 */
public interface OnFontSelectedListener {
    void onFontSelected(String assetName);
}
