/*
 * Holds the ad cache store, the file storage and the environment info together, each set once in
 * the constructor; getEnvironmentInfo returns the same object as the public field.
 */
package com.elvovia.ad.internal.context;

import com.elvovia.ad.internal.cache.CacheStore;
import com.elvovia.ad.internal.cache.FileCache;

public class AdLoadEnvironment {
    public final CacheStore adCacheStore;
    public final FileCache storage;
    public final EnvironmentInfo environmentInfo;

    public AdLoadEnvironment(CacheStore adCacheStore, FileCache storage,
            EnvironmentInfo environmentInfo) {
        this.adCacheStore = adCacheStore;
        this.storage = storage;
        this.environmentInfo = environmentInfo;
    }

    public EnvironmentInfo getEnvironmentInfo() {
        return environmentInfo;
    }
}
