/*
 * Collects one beacon's data for BeaconUrlBuilder to turn into query parameters and BeaconSendTask
 * to send: the ad, slot, beacon type, view type, sound state and playback numbers. All fields but
 * two are final; parameters and validClick stay mutable and start unset.
 */
package com.elvovia.ad.internal.beacon;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.context.SlotContext;
import com.elvovia.ad.internal.soundstate.SoundState;

import java.util.Map;

// One event of a loaded ad, sent to the ad server.
public class Beacon {
    public final Ad ad;
    public final SlotContext slotContext;
    public final BeaconType beaconType;
    public final ViewType viewType;
    public final SoundState soundState;
    public final String beaconInfo;
    public final boolean fromCache;
    public final long playedMs;
    public final long loadTimeMs;
    public final double playbackRatio;
    /**
     * Extra query parameters appended after the fixed ones; null means there are none.
     */
    public Map<String, String> parameters;
    /**
     * Sent as vc=1 or vc=0, and false until set.
     */
    public boolean validClick;

    public Beacon(Ad ad, SlotContext slotContext, BeaconType beaconType, ViewType viewType,
            SoundState soundState, String beaconInfo, boolean fromCache, long playedMs,
            long loadTimeMs, double playbackRatio) {
        this.ad = ad;
        this.slotContext = slotContext;
        this.beaconType = beaconType;
        this.viewType = viewType;
        this.soundState = soundState;
        this.beaconInfo = beaconInfo;
        this.fromCache = fromCache;
        this.playedMs = playedMs;
        this.loadTimeMs = loadTimeMs;
        this.playbackRatio = playbackRatio;
    }
}
