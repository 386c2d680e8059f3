package com.elvovia.ad;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.cache.CacheEntry;

// Where the ad list and the ads' media come from.
public interface AdStore {
    // The ad server's current ad list and media config, or null when it can't be had.
    CacheEntry fetchAdList();

    // The list last fetched, kept on disk, or null.
    CacheEntry loadStoredAdList();

    // Stores the media files of the ad; false unless all are stored, but for a partly stored movie.
    boolean storeAdMedia(Ad ad);
}
