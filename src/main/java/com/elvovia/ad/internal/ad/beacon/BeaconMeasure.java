package com.elvovia.ad.internal.ad.beacon;

// MOVIE_POSITION fires at a position, PLAYED_TIME after that much playing.
public enum BeaconMeasure {
    MOVIE_POSITION,
    PLAYED_TIME
}
