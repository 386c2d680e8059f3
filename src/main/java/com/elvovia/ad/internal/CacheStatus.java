package com.elvovia.ad.internal;

public enum CacheStatus {
    // Every media file of the ad is stored.
    COMPLETE,
    // The other media are stored and the movie is partly downloaded; it can play while the rest loads.
    ENOUGH,
    NOT_CACHED
}
