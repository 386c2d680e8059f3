/*
 * Holds one snapshot of the cached ad data, the media config and its last update time, all final;
 * CacheStore swaps whole entries and never edits one.
 */
package com.elvovia.ad.internal.cache;

import com.elvovia.ad.internal.AdCacheData;
import com.elvovia.ad.internal.media_config.MediaConfig;

// The whole ad cache at one time.
public class CacheEntry {
    public final AdCacheData data;
    public final MediaConfig mediaConfig;
    public final long lastUpdatedAt;

    public CacheEntry(AdCacheData data, MediaConfig mediaConfig, long lastUpdatedAt) {
        this.data = data;
        this.mediaConfig = mediaConfig;
        this.lastUpdatedAt = lastUpdatedAt;
    }
}
