package com.elvovia.ad.internal.ad.beacon;

// What a playback beacon watches.
public enum BeaconTarget {
    MOVIE,
    VIEW
}
