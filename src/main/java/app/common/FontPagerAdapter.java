package app.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import androidx.legacy.app.FragmentPagerAdapter;

/**
 * The font pages of the text editor (fonts 1-14, 15-28, 29-44); a tapped font reaches the
 * listener through selectFont.
 */
public class FontPagerAdapter extends FragmentPagerAdapter {

    /** Static because the pages call selectFont without a reference to the adapter. */
    private static OnFontSelectedListener listener;

    public FontPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public static void selectFont(String assetName) {
        if (listener != null) {
            listener.onFontSelected(assetName);
        }
    }

    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        FontPagerAdapter.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FontPickerFragment();
            case 1:
                return new FontGridFragmentLow();
            default:
                return new FontGridFragmentHigh();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
