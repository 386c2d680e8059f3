package com.elvovia.ad.internal.ad.beacon;

// In SUCCESSION mode the duration must be met in one stretch; TOTAL adds up stretches.
public enum CountingMode {
    SUCCESSION,
    TOTAL
}
