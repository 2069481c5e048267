/*
 * Maps each ad slot to the string key under which its integer value is both read from remote
 * config and stored in local preferences, so one enum constant names the same setting in both
 * places.
 */
package app.ads;

public enum AdPlacement {

    GALLERY_ACTIVITY_BOTTOM_BANNER("ads_galleryactivity_bottombanner"),
    SELECT_VIDEO_ACTIVITY_TOP_BANNER("ads_selectvideoactivity_topbanner"),
    SHARE_ACTIVITY_BOTTOM_BANNER("ads_shareactivity_bottombanner"),
    MAIN_ACTIVITY_NATIVE("ads_mainactivity_native"),
    SHARE_ACTIVITY_INTERSTITIAL("ads_shareactivity_interstitial"),
    GALLERY_ACTIVITY_INTERSTITIAL("ads_galleryactivity_interstitial"),
    ADD_BACKGROUND_ACTIVITY_INTERSTITIAL("ads_addbackgroundactivity_interstitial"),
    FEATHER_ACTIVITY_INTERSTITIAL("ads_featheractivity_interstitial"),
    PREMIUM_ACTIVITY_REWARDED("ads_premiumactivity_rewarded"),
    OPEN_ADS("ads_open_ads");

    private final String key;

    AdPlacement(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
