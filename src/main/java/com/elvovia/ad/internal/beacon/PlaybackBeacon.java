/*
 * Pairs a playback beacon setting with its listener and its tracking state, which can change:
 * whether it was sent, whether playback is in range, the last position and the accumulated time.
 */
package com.elvovia.ad.internal.beacon;

import com.elvovia.ad.AdLogger;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.beacon.PlaybackBeaconSetting;

// The tracking state of one playback beacon of an ad.
public class PlaybackBeacon {
    public final PlaybackBeaconSetting setting;
    public final BeaconEventListener listener;
    public final AdLogger logger;
    public final Ad ad;
    public boolean sent;
    public boolean inRange;
    public long lastPositionMs;
    public long accumulatedMs;

    public PlaybackBeacon(PlaybackBeaconSetting setting, BeaconEventListener listener,
            AdLogger logger, Ad ad) {
        this.setting = setting;
        this.listener = listener;
        this.logger = logger;
        this.ad = ad;
    }

    /**
     * Marks the beacon sent before notifying, so the listener already sees sent as true.
     */
    public void fire(long value) {
        sent = true;
        listener.onFired(value, setting);
    }
}
