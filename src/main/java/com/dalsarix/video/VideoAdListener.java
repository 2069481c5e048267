package com.dalsarix.video;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

/**
 * Listener of the banner of GetAllVideos, which updates the banner area when a load ends.
 */
class VideoAdListener implements AdListener {

    private final GetAllVideos activity;

    VideoAdListener(GetAllVideos activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        throw new UnsupportedOperationException("onError");
    }

    @Override
    public void onAdLoaded(Ad ad) {
        throw new UnsupportedOperationException("onAdLoaded");
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
