/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here: a banner view that
 * never loads, so its listener is never called and the view stays empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Does nothing: no ad service is reachable. */
    @Override
    public void loadAd() {
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
