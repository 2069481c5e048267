/*
 * Fetches ad settings from Firebase Remote Config and copies them into AdPreferences. fetchConfig
 * starts a fetch-and-activate and registers a listener that repeats it whenever the service
 * announces an update. Every completion lands on one background executor, which calls
 * onFetchComplete; on success, storeAdValues reads all ten placement values and writes them to
 * preferences. AdPreferences is the only state shared with the rest of the app, so screens see new
 * values only after a successful fetch has been stored.
 */
package app.ads;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RemoteConfigManager {

    private final AdPreferences adPreferences;
    /** The one thread that every fetch completes on. */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public RemoteConfigManager(AdPreferences adPreferences) {
        this.adPreferences = adPreferences;
    }

    /**
     * Each call starts a fetch and registers one more update listener alongside any earlier ones,
     * so every registered listener triggers its own re-fetch on an update.
     */
    public void fetchConfig(FirebaseRemoteConfig remoteConfig) {
        // Completion runs on the manager's single-thread executor, so onFetchComplete and the
        // preference writes happen off the main thread.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(executor, task -> onFetchComplete(remoteConfig, task));

        remoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
            @Override
            public void onUpdate(ConfigUpdate configUpdate) {
                Log.d("Remote_Config_Log", "ConfigUpdateListener onUpdate");
                // Re-fetch without registering another update listener
                remoteConfig.fetchAndActivate()
                        .addOnCompleteListener(executor, task -> onFetchComplete(remoteConfig, task));
            }

            @Override
            public void onError(FirebaseRemoteConfigException e) {
                // An update-stream error is only logged; values already stored stay in preferences
                // until a later fetch succeeds.
                Log.d("Remote_Config_Log", "ConfigUpdateListener onError");
            }
        });
    }

    /**
     * Stores values whenever the task succeeds, whatever its Boolean result, so a fetch that
     * activated nothing new still rewrites the currently active values. A failed task leaves
     * preferences unchanged.
     */
    private void onFetchComplete(FirebaseRemoteConfig remoteConfig, Task<Boolean> task) {
        if (task.isSuccessful()) {
            Log.d("Remote_Config_Log", "Config params Fetched: ");
            storeAdValues(remoteConfig, adPreferences);
        } else {
            Log.d("Remote_Config_Log", "Config params Failed to Fetched: ");
        }
    }

    /**
     * All ten values are read first and then written one by one, each write applied separately.
     * The read-back logs show what preferences now hold, and their 0 default appears only if a key
     * was never stored.
     */
    private void storeAdValues(FirebaseRemoteConfig remoteConfig, AdPreferences adPreferences) {
        int galleryActivityBottomBanner = getValue(remoteConfig, AdPlacement.GALLERY_ACTIVITY_BOTTOM_BANNER);
        int selectVideoActivityTopBanner = getValue(remoteConfig, AdPlacement.SELECT_VIDEO_ACTIVITY_TOP_BANNER);
        int shareActivityBottomBanner = getValue(remoteConfig, AdPlacement.SHARE_ACTIVITY_BOTTOM_BANNER);
        int mainActivityNative = getValue(remoteConfig, AdPlacement.MAIN_ACTIVITY_NATIVE);
        int shareActivityInterstitial = getValue(remoteConfig, AdPlacement.SHARE_ACTIVITY_INTERSTITIAL);
        int galleryActivityInterstitial = getValue(remoteConfig, AdPlacement.GALLERY_ACTIVITY_INTERSTITIAL);
        int addBackgroundActivityInterstitial = getValue(remoteConfig, AdPlacement.ADD_BACKGROUND_ACTIVITY_INTERSTITIAL);
        int featherActivityInterstitial = getValue(remoteConfig, AdPlacement.FEATHER_ACTIVITY_INTERSTITIAL);
        int premiumActivityRewarded = getValue(remoteConfig, AdPlacement.PREMIUM_ACTIVITY_REWARDED);
        int openAds = getValue(remoteConfig, AdPlacement.OPEN_ADS);

        adPreferences.writeValue(AdPlacement.GALLERY_ACTIVITY_BOTTOM_BANNER, galleryActivityBottomBanner);
        adPreferences.writeValue(AdPlacement.SELECT_VIDEO_ACTIVITY_TOP_BANNER, selectVideoActivityTopBanner);
        adPreferences.writeValue(AdPlacement.SHARE_ACTIVITY_BOTTOM_BANNER, shareActivityBottomBanner);
        adPreferences.writeValue(AdPlacement.MAIN_ACTIVITY_NATIVE, mainActivityNative);
        adPreferences.writeValue(AdPlacement.SHARE_ACTIVITY_INTERSTITIAL, shareActivityInterstitial);
        adPreferences.writeValue(AdPlacement.GALLERY_ACTIVITY_INTERSTITIAL, galleryActivityInterstitial);
        adPreferences.writeValue(AdPlacement.ADD_BACKGROUND_ACTIVITY_INTERSTITIAL, addBackgroundActivityInterstitial);
        adPreferences.writeValue(AdPlacement.FEATHER_ACTIVITY_INTERSTITIAL, featherActivityInterstitial);
        adPreferences.writeValue(AdPlacement.PREMIUM_ACTIVITY_REWARDED, premiumActivityRewarded);
        adPreferences.writeValue(AdPlacement.OPEN_ADS, openAds);

        Log.d("Remote_Config_Log", "galleryActivityBottomBanner Pref : " + adPreferences.readValue(AdPlacement.GALLERY_ACTIVITY_BOTTOM_BANNER, 0));
        Log.d("Remote_Config_Log", "selectVideoActivityTopBanner Pref : " + adPreferences.readValue(AdPlacement.SELECT_VIDEO_ACTIVITY_TOP_BANNER, 0));
        Log.d("Remote_Config_Log", "shareActivityBottomBanner Pref : " + adPreferences.readValue(AdPlacement.SHARE_ACTIVITY_BOTTOM_BANNER, 0));
        Log.d("Remote_Config_Log", "mainActivityNative Pref : " + adPreferences.readValue(AdPlacement.MAIN_ACTIVITY_NATIVE, 0));
        Log.d("Remote_Config_Log", "shareActivityInterstitial Pref : " + adPreferences.readValue(AdPlacement.SHARE_ACTIVITY_INTERSTITIAL, 0));
        Log.d("Remote_Config_Log", "galleryActivityInterstitial Pref : " + adPreferences.readValue(AdPlacement.GALLERY_ACTIVITY_INTERSTITIAL, 0));
        Log.d("Remote_Config_Log", "addBackgroundActivityInterstitial Pref : " + adPreferences.readValue(AdPlacement.ADD_BACKGROUND_ACTIVITY_INTERSTITIAL, 0));
        Log.d("Remote_Config_Log", "featherActivityInterstitial Pref : " + adPreferences.readValue(AdPlacement.FEATHER_ACTIVITY_INTERSTITIAL, 0));
        Log.d("Remote_Config_Log", "premiumActivityRewarded Pref : " + adPreferences.readValue(AdPlacement.PREMIUM_ACTIVITY_REWARDED, 0));
        Log.d("Remote_Config_Log", "openAds Pref : " + adPreferences.readValue(AdPlacement.OPEN_ADS, 0));
    }

    /**
     * getLong returns the library's static default of 0 when the key has no value or cannot be
     * parsed as a number. The cast keeps only the low 32 bits, so 4294967297 (2^32 + 1) becomes 1.
     */
    private int getValue(FirebaseRemoteConfig remoteConfig, AdPlacement adPlacement) {
        return (int) remoteConfig.getLong(adPlacement.getKey());
    }
}
