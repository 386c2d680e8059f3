/*
 * Cache transform that ignores the current state and installs a prepared entry.
 */
package com.elvovia.ad;

import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.cache.CacheStore;

// キャッシュを特定の値で更新する処理
public class FixedCacheUpdater implements CacheStore.CacheTransform {

    public final CacheEntry state;

    public FixedCacheUpdater(final AdCacheRemover context, final CacheEntry state) {
        this.state = state;
    }

    /**
     * Returns the same stored instance every time, whatever oldState holds.
     */
    @Override
    public CacheEntry transform(final CacheEntry oldState) {
        // キャッシュを特定の値で置き換える
        return this.state;
    }
}
