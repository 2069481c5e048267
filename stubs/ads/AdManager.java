/*
 * Stand-in for the ad network, which is not rebuilt here: no ad ever fills. An interstitial
 * request goes straight on to the callback's onShareReady; banners and native ads show nothing.
 */
package ads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import callbacks.AdCallback;

public class AdManager {
    private static final String TAG = "AdManager";

    public void loadAds(Activity activity) {
        Log.i(TAG, "no ads to load");
    }

    public void setAdsEnabled(boolean enabled) {
    }

    public void showInterstitial(Activity activity, int placement, AdCallback callback) {
        Log.i(TAG, "interstitial " + placement + ": no fill");
        callback.onShareReady();
    }

    public void showNativeAd(FrameLayout container, int placement, boolean large) {
        Log.i(TAG, "native ad " + placement + ": no fill");
    }

    public void showNativeAd(Activity activity, ViewGroup container, NativeAds.BannerStyle style) {
        Log.i(TAG, "native banner: no fill");
    }

    public AdBannerHolder loadBanner(ViewGroup container, int placement, boolean top) {
        Log.i(TAG, "banner " + placement + ": no fill");
        return new AdBannerHolder();
    }
}
