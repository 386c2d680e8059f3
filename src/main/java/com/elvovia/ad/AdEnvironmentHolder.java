package com.elvovia.ad;

import android.content.Context;

import com.elvovia.ad.internal.cache.CacheEntry;

// The process-wide SDK: start fills it, and every ad reads its services from it.
public class AdEnvironmentHolder {
    private static final AdEnvironmentHolder INSTANCE = new AdEnvironmentHolder();

    public volatile SdkDependencies environment;

    public static AdEnvironmentHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the SDK against the given ad server and log server: restores the ad list kept from
     * the last run and refreshes the ad cache in the background.
     */
    public static SdkDependencies start(Context context, String adServerUrl, String logServerUrl) {
        final SdkDependencies dependencies = new SdkDependencies(context, adServerUrl, logServerUrl);
        CacheEntry stored = dependencies.adStore.loadStoredAdList();
        if (stored != null) {
            dependencies.adCacheStore.update(
                    new FixedCacheUpdater(dependencies.adCacheUpdater, stored));
        }
        getInstance().environment = dependencies;
        new Thread(new Runnable() {
            @Override
            public void run() {
                dependencies.adCacheUpdater.update();
            }
        }).start();
        return dependencies;
    }
}
