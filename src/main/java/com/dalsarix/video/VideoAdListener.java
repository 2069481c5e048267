package com.dalsarix.video;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

/**
 * Listener of the banner of GetAllVideos, which updates the banner area when a load ends:
 * a failed load hides the area, a loaded banner replaces the loading text.
 */
class VideoAdListener implements AdListener {

    private final GetAllVideos activity;

    VideoAdListener(GetAllVideos activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        activity.adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        activity.loadingText.setVisibility(View.GONE);
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
