/*
 * Holds an error of a slot, with the sound state and played time at that moment, for
 * ErrorBeaconTask to send. BeaconUrlBuilder reads from it the error code, the slot id, the played
 * time and, when there is one, the ad id.
 */
package com.elvovia.ad.internal.beacon;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.context.SlotContext;
import com.elvovia.ad.internal.soundstate.SoundState;

// An error of a slot; adContext is null when no ad was loaded.
public class ErrorBeacon {
    public final AdContext adContext;
    public final SlotContext slotContext;
    public final AdError error;
    public final SoundState soundState;
    public final long playedMs;

    public ErrorBeacon(AdContext adContext, SlotContext slotContext, AdError error,
            SoundState soundState, long playedMs) {
        this.adContext = adContext;
        this.slotContext = slotContext;
        this.error = error;
        this.soundState = soundState;
        this.playedMs = playedMs;
    }
}
