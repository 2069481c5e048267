package com.dalsarix.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager of the frame pickers whose pages can fade out as they are swiped away.
 */
public class DetailViewPager extends ViewPager {

    private boolean animationEnabled = true;
    private boolean fadeEnabled = false;
    private float fadeFactor = 0.5f;

    public DetailViewPager(Context context) {
        super(context);
        init();
    }

    public DetailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(false, new FadePageTransformer());
    }

    /** When false, pages are drawn unchanged while swiping. */
    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    /**
     * How much a page fades when it is one full page away from the centre, from 0 (not at all)
     * to 1 (fully transparent). Values outside that range are clamped.
     */
    public void setFadeFactor(float fadeFactor) {
        this.fadeFactor = Math.max(0f, Math.min(1f, fadeFactor));
    }

    /**
     * Sets the page alpha from its distance to the centre: position 0 is the centred page, -1 and 1
     * are the pages one full width to the left and right.
     */
    private class FadePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(@NonNull View page, float position) {
            if (animationEnabled && fadeEnabled) {
                float distance = Math.min(1f, Math.abs(position));
                page.setAlpha(1f - fadeFactor * distance);
            } else {
                page.setAlpha(1f);
            }
        }
    }
}
