/*
 * Holds the app-wide settings: the slot configs, one switch for the ready beacon and one for the
 * remote log, a cache expiration in milliseconds and an AdConfig. Every field is set once by the
 * constructor, and the list is stored as passed, so later changes to it show through.
 */
package com.elvovia.ad.internal.media_config;

import com.elvovia.ad.AdConfig;

import java.util.List;

// The app's settings served with the ad list.
public class MediaConfig {
    public final List<SlotConfig> slotConfigs;
    public final boolean readyBeaconEnabled;
    public final boolean remoteLogEnabled;
    public final long cacheExpirationMs;
    public final AdConfig adConfig;

    public MediaConfig(List<SlotConfig> slotConfigs, boolean readyBeaconEnabled,
            boolean remoteLogEnabled, long cacheExpirationMs, AdConfig adConfig) {
        this.slotConfigs = slotConfigs;
        this.readyBeaconEnabled = readyBeaconEnabled;
        this.remoteLogEnabled = remoteLogEnabled;
        this.cacheExpirationMs = cacheExpirationMs;
        this.adConfig = adConfig;
    }
}
