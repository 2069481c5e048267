package com.dalsarix.cutpasteframes;

import android.app.Application;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ads.AdManager;
import ads.RewardManager;
import app.ads.AdPreferences;
import app.ads.RemoteConfigManager;
import billing.BillingManager;

/**
 * Holds the ad placement values, the ad managers and billing for every screen. The remote config
 * is fetched once, at start.
 */
public class CutPasteApplication extends Application {

    public AdPreferences adConfig;
    public AdManager adManager;
    public RewardManager rewardManager;
    public BillingManager billingManager;

    @Override
    public void onCreate() {
        super.onCreate();
        adConfig = new AdPreferences(this);
        new RemoteConfigManager(adConfig).fetchConfig(FirebaseRemoteConfig.getInstance());
        adManager = new AdManager();
        rewardManager = new RewardManager();
        billingManager = new BillingManager(this);
    }

    public boolean isPremium() {
        return billingManager.isPremium();
    }
}
