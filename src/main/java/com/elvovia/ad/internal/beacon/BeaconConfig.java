package com.elvovia.ad.internal.beacon;

import com.elvovia.ad.AdLogger;

// What the playback beacon trackers share: the logger they report setting problems to.
public class BeaconConfig {
    public final AdLogger logger;

    public BeaconConfig(AdLogger logger) {
        this.logger = logger;
    }
}
