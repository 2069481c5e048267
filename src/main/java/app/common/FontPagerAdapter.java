package app.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import androidx.legacy.app.FragmentPagerAdapter;

/**
 * The font pages of the text editor; a tapped font reaches the listener through selectFont.
 */
public class FontPagerAdapter extends FragmentPagerAdapter {

    public FontPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public static void selectFont(String assetName) {
        throw new UnsupportedOperationException("selectFont");
    }

    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        throw new UnsupportedOperationException("setOnFontSelectedListener");
    }

    @Override
    public Fragment getItem(int position) {
        throw new UnsupportedOperationException("getItem");
    }

    @Override
    public int getCount() {
        throw new UnsupportedOperationException("getCount");
    }
}
