package com.elvovia.ad;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.cache.CacheEntry;

// Where the ad list and the ads' media come from.
public interface AdStore {
    // The ad server's current ad list and media config, or null when it can't be had.
    CacheEntry fetchAdList();

    // The list last fetched, kept on disk, or null.
    CacheEntry loadStoredAdList();

    // Stores every media file of the ad; false when one can't be had.
    boolean storeAdMedia(Ad ad);
}
