package com.elvovia.ad.internal;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdId;
import com.elvovia.ad.internal.ad.AdSlot;
import com.elvovia.ad.internal.ad.AdWeight;
import com.elvovia.ad.internal.cache.FileCache;

import java.util.List;
import java.util.Map;

// The cached ads, the time before which each may not be shown, and each slot's weight list.
public class AdCacheData {
    public final List<Ad> ads;
    public final Map<AdId, Long> notBeforeTimes;
    public final Map<String, List<AdWeight>> slotWeights;

    public AdCacheData(List<Ad> ads, Map<AdId, Long> notBeforeTimes,
            Map<String, List<AdWeight>> slotWeights) {
        this.ads = ads;
        this.notBeforeTimes = notBeforeTimes;
        this.slotWeights = slotWeights;
    }

    /** COMPLETE when every media file is stored, ENOUGH when only the movie is partly stored. */
    public static AdCacheState getCacheState(Ad ad, FileCache storage) {
        boolean moviePartial = false;
        for (AdSlot slot : ad.slots) {
            if (storage.get(slot) != null) {
                continue;
            }
            if (slot.equals(ad.movieKey) && storage.partFile(slot).length() > 0) {
                moviePartial = true;
            } else {
                return new AdCacheState(ad, CacheStatus.NOT_CACHED);
            }
        }
        return new AdCacheState(ad, moviePartial ? CacheStatus.ENOUGH : CacheStatus.COMPLETE);
    }
}
