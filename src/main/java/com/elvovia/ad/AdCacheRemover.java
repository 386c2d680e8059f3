package com.elvovia.ad;

import android.os.Looper;

import com.elvovia.ad.internal.AdCacheData;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdId;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.cache.CacheStore;
import com.elvovia.ad.internal.cache.FileCache;
import com.elvovia.ad.internal.http.auxcache.AuxCache;
import com.elvovia.ad.internal.http.movcache.MovCache;
import com.elvovia.ad.internal.util.Clock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdCacheRemover {
    public final Object lock = new Object();
    public long lastUpdated = 0;
    public final CacheStore cache;
    public final AdStore adStore;
    public final FileCache fileCache;
    public final AuxCache auxCache;
    public final MovCache movCache;
    public final Clock clock;

    public AdCacheRemover(
        CacheStore cache,
        AdStore adStore,
        FileCache fileCache,
        AuxCache auxCache,
        MovCache movCache,
        Clock clock
    ) {
        this.cache = cache;
        this.adStore = adStore;
        this.fileCache = fileCache;
        this.auxCache = auxCache;
        this.movCache = movCache;
        this.clock = clock;
    }

    /**
     * Refreshes the cache from the ad server: stores the media of the served ads, applies the
     * served list, then removes the media of the ads that went, as removeAds does. Called on the
     * main thread, it does this on a thread of its own, off the main thread's network ban.
     */
    public final void update() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            }).start();
            return;
        }
        synchronized (this.lock) {
            CacheEntry served = this.adStore.fetchAdList();
            if (served == null) {
                return;
            }
            List<AdId> servedIds = new ArrayList<>();
            for (Ad ad : served.data.ads) {
                servedIds.add(ad.adId);
            }
            List<AdId> removeIds = new ArrayList<>();
            for (Ad ad : this.cache.getData().data.ads) {
                if (!servedIds.contains(ad.adId)) {
                    removeIds.add(ad.adId);
                }
            }
            // Media missing from an earlier refresh are fetched again. A served ad whose media
            // are stored takes the place of the cached ad of its id (removal runs before adding);
            // the media it still uses stay, as removeAdMedia keeps those of cached ads.
            List<Ad> addedAds = new ArrayList<>();
            for (Ad ad : served.data.ads) {
                if (this.adStore.storeAdMedia(ad)) {
                    addedAds.add(ad);
                    removeIds.add(ad.adId);
                }
            }
            ArrayList<Ad> removedAds = new ArrayList<>();
            this.cache.update(new AdCacheUpdater(this, removedAds, removeIds, addedAds,
                    served.data.notBeforeTimes, served.data.slotWeights, served.mediaConfig));
            for (Ad ad : removedAds) {
                ((AdStoreImpl) this.adStore).removeAdMedia(ad);
            }
            this.lastUpdated = this.clock.now();
        }
    }

    // this function removes the specified ads from the cache,
    // then removes the media of the removed ads.
    public final void removeAds(Collection<AdId> removeAdIds) {
        ArrayList<Ad> removedAds = new ArrayList<>();

        this.cache.update(new CacheStore.CacheTransform() {
            @Override
            public CacheEntry transform(CacheEntry data) {
                // remove ad from the cache.
                List<Ad> ads = new ArrayList<>(data.data.ads);
                Map<AdId, Long> adMap = new HashMap<>(data.data.notBeforeTimes);
                // Cleared on every call, so removedAds reflects only the latest run of the
                // transform. Working on copies leaves the passed-in entry untouched.
                removedAds.clear();

                // remove the ads from the `ads` field.
                for (Ad ad : ads) {
                    if (removeAdIds.contains(ad.adId)) {
                        removedAds.add(ad);
                    }
                }
                ads.removeAll(removedAds);
                // remove the ads from the `adMap` field.
                for (AdId adId : removeAdIds) {
                    // Ids not in the map are ignored. Ids found only in adMap are dropped there
                    // but get no media removal, because only ads from the list are collected.
                    adMap.remove(adId);
                }

                // update the new ads / adMap field in the cache.
                return new CacheEntry(
                    new AdCacheData(
                        ads,
                        adMap,

                        // the slotWeights field is kept as it is.
                        data.data.slotWeights
                    ),

                    // copy config for this field.
                    data.mediaConfig,
                    System.currentTimeMillis()
                );
            }
        });

        // Media is removed only after the cache update returns, and only for ads the transform
        // collected. adStore must be an AdStoreImpl, or the cast throws.
        for (Ad ad : removedAds) {
            ((AdStoreImpl) this.adStore).removeAdMedia(ad);
        }
    }
}
