package callbacks;

/**
 * Where an interstitial ad flow goes on: to the premium screen, or on to sharing once the ad is
 * done or none was shown.
 */
public interface AdCallback {
    void openPremium();

    void onShareReady();
}
