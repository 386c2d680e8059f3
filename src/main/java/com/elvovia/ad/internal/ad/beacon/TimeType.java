package com.elvovia.ad.internal.ad.beacon;

// REAL counts wall-clock time while visible, MOVIE counts the movie's own time.
public enum TimeType {
    REAL,
    MOVIE
}
