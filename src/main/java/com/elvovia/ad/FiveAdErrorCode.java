package com.elvovia.ad;

// The error codes the app's listener hears.
public enum FiveAdErrorCode {
    NO_AD,
    BAD_SLOT_ID,
    NETWORK_ERROR,
    INVALID_STATE,
    PLAYER_ERROR,
    INTERNAL_ERROR
}
