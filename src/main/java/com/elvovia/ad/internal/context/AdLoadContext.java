/*
 * Carries one load's decisions to the ad selection and the request: the slot, the media and slot
 * config, a cache snapshot, the candidate ads, the environment, the sound state and the request
 * time. AdSelectedTask reads the slot context, the slot config and the media config's ad config
 * from it, and subtracts requestTime from the current time to get the load time.
 */
package com.elvovia.ad.internal.context;

import com.elvovia.ad.internal.AdCandidate;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.media_config.MediaConfig;
import com.elvovia.ad.internal.media_config.SlotConfig;
import com.elvovia.ad.internal.soundstate.SoundState;

import java.util.List;

// Everything one loadAd call decided on, handed to the selection and the request.
public class AdLoadContext {
    public final SlotContext slotContext;
    public final MediaConfig mediaConfig;
    public final SlotConfig slotConfig;
    /**
     * Each CacheEntry's fields are final, so later CacheStore updates, which install new entries,
     * leave this one as it was.
     */
    public final CacheEntry cacheData;
    public final List<AdCandidate> candidates;
    public final EnvironmentInfo environmentInfo;
    public final SoundState soundState;
    /**
     * On the System.currentTimeMillis() clock, because AdSelectedTask subtracts it from a reading
     * of that clock.
     */
    public final long requestTime;

    public AdLoadContext(SlotContext slotContext, MediaConfig mediaConfig, SlotConfig slotConfig,
            CacheEntry cacheData, List<AdCandidate> candidates, EnvironmentInfo environmentInfo,
            SoundState soundState, long requestTime) {
        this.slotContext = slotContext;
        this.mediaConfig = mediaConfig;
        this.slotConfig = slotConfig;
        this.cacheData = cacheData;
        this.candidates = candidates;
        this.environmentInfo = environmentInfo;
        this.soundState = soundState;
        this.requestTime = requestTime;
    }
}
