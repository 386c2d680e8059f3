/*
 * Holds the conditions of one playback beacon and the URL it sends, all final once built;
 * PlaybackBeaconTracker creates one PlaybackBeacon per setting of an ad, and the listener receives
 * the setting back when that beacon fires.
 */
package com.elvovia.ad.internal.ad.beacon;

// When a playback beacon fires, and the URL it sends.
public class PlaybackBeaconSetting {
    public final TimeType timeType;
    public final BeaconTarget target;
    public final BeaconMeasure measure;
    public final double ratioThreshold;
    public final long durationMs;
    public final CountingMode countingMode;
    public final String url;

    public PlaybackBeaconSetting(TimeType timeType, BeaconTarget target, BeaconMeasure measure,
            double ratioThreshold, long durationMs, CountingMode countingMode, String url) {
        this.timeType = timeType;
        this.target = target;
        this.measure = measure;
        this.ratioThreshold = ratioThreshold;
        this.durationMs = durationMs;
        this.countingMode = countingMode;
        this.url = url;
    }
}
