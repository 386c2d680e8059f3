package com.elvovia.ad.internal.beacon;

// The partial cache player plays a movie whose download is not finished.
public enum PlayerType {
    DEFAULT_PLAYER,
    PARTIAL_CACHE_PLAYER
}
