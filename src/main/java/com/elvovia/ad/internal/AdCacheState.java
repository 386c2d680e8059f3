/*
 * Pairs an ad with a cache status, as returned by AdCacheData.getCacheState.
 */
package com.elvovia.ad.internal;

import com.elvovia.ad.internal.ad.Ad;

public class AdCacheState {
    public final Ad ad;
    public final CacheStatus cacheStatus;

    public AdCacheState(Ad ad, CacheStatus cacheStatus) {
        this.ad = ad;
        this.cacheStatus = cacheStatus;
    }
}
