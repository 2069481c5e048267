package com.dalsarix.video;

import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Page listener of the frame picker of GetBGFromVideo, which keeps the page dots in step with the
 * selected frame.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {

    private final GetBGFromVideo activity;
    private final LinearLayout layoutDots;

    PageChangeListener(GetBGFromVideo activity, LinearLayout layoutDots) {
        this.activity = activity;
        this.layoutDots = layoutDots;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.showDots(position, layoutDots);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
