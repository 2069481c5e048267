/*
 * Stand-in for the ad network's rewarded videos (see AdManager): no video ever fills, so every
 * request reports failure and no reward is earned.
 */
package ads;

import android.app.Activity;

import adcallback.AdListener;

public class RewardManager {
    private boolean premium;

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void showRewardedAd(Activity activity, int placement, AdListener listener) {
        listener.onFailed(premium ? "not shown to premium users" : "no rewarded ad available");
    }
}
