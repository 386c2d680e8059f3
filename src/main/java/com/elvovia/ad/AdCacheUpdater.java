/*
 * Applies one pending ad update to the cached state: it works on copies of the old entry's ads and
 * notBeforeTimes map, takes out ads whose id is in removeIds, appends addedAds, merges
 * addedEntries, and prunes map entries with no matching ad. The result is a new CacheEntry with
 * the given metadata and media config, stamped with the current time.
 */
package com.elvovia.ad;

import com.elvovia.ad.internal.AdCacheData;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdId;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.cache.CacheStore;
import com.elvovia.ad.internal.media_config.MediaConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

// 新しい広告をキャッシュに追加する処理
public class AdCacheUpdater implements CacheStore.CacheTransform {

    public final AdCacheRemover context;

    /**
     * Output list: transform clears it and refills it with the ads it removed, so the caller can
     * read which ads were dropped after the transform runs.
     */
    public final List removedAds;
    public final List removeIds;
    public final List addedAds;
    public final Map addedEntries;
    public final Map metadata;
    public final MediaConfig mediaConfig;

    public AdCacheUpdater(
            AdCacheRemover context,
            List removedAds, List removeIds,
            List addedAds, Map addedEntries, Map metadata,
            MediaConfig mediaConfig) {
        this.context = context;

        this.removedAds = removedAds;
        this.removeIds = removeIds;
        this.addedAds = addedAds;
        this.addedEntries = addedEntries;
        this.metadata = metadata;
        this.mediaConfig = mediaConfig;
    }

    @Override
    public CacheEntry transform(final CacheEntry oldState) {
        // 既存のキャッシュデータをコピーする
        ArrayList oldAds =
                new ArrayList(oldState.data.ads);

        // Working on copies leaves the previous entry's list and map unchanged.
        Map oldAtags = new HashMap(oldState.data.notBeforeTimes);


        // 削除対象の広告を取り除く
        this.removedAds.clear();
        for (Object obj : oldAds) {
            Ad ad = (Ad) obj;
            // Matching is by ad id, and an id with no cached ad removes nothing.
            if (this.removeIds.contains(ad.adId)) {
                this.removedAds.add(ad);
            }
        }
        oldAds.removeAll(this.removedAds);

        // 広告キャッシュを更新する
        oldAds.addAll(this.addedAds);

        // atags をマージする
        oldAtags.putAll(this.addedEntries);

        // 存在しない広告のatagを削除する
        HashSet oldAdIds = new HashSet();
        for (Object obj : oldAds) {
            Ad ad = (Ad) obj;
            oldAdIds.add(ad.adId);
        }
        // Keys are collected first and removed afterwards, because removing from a HashMap while
        // iterating its keySet throws ConcurrentModificationException. Example: ads {A, C} and map
        // keys {A, B, C, D} leave the keys {A, C}.
        ArrayList atagsToRemove = new ArrayList();
        for (Object idObj : oldAtags.keySet()) {
            AdId adId = (AdId) idObj;
            if (!oldAdIds.contains(adId)) {
                atagsToRemove.add(adId);
            }
        }
        for (Object idObj : atagsToRemove) {
            AdId id = (AdId) idObj;
            oldAtags.remove(id);
        }

        // metadata を設定する
        Map newMetadata = this.metadata;

        AdCacheData adsCacheData = new AdCacheData(oldAds, oldAtags, newMetadata);

        final MediaConfig newMediaConfig = this.mediaConfig;

        return new CacheEntry(
                adsCacheData,
                newMediaConfig,
                System.currentTimeMillis());
    }
}
