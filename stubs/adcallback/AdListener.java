/*
 * Stand-in for the ad network's rewarded-ad listener (see ads.RewardManager).
 */
package adcallback;

public interface AdListener {
    void onRewardEarned();

    void onFailed(String error);
}
