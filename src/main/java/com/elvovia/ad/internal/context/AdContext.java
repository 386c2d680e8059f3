/*
 * Gathers a loaded ad with its slot, slot config, prepared ad, ad config, file cache and OMID
 * session, as AdSelectedTask builds it. The constructor copies the player type from the prepared
 * ad and the beacon info and ad info from the ad, so these stay fixed after load.
 */
package com.elvovia.ad.internal.context;

import com.elvovia.ad.AdConfig;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.beacon.PlayerType;
import com.elvovia.ad.internal.cache.FileCache;
import com.elvovia.ad.internal.media_config.SlotConfig;
import com.elvovia.ad.internal.omid.OmidSession;

// The loaded ad and what showing it needs.
public class AdContext {
    public final Ad ad;
    public final SlotContext slotContext;
    public final SlotConfig slotConfig;
    public final PreparedAd preparedAd;
    public final AdConfig config;
    public final FileCache cache;
    public final PlayerType playerType;
    public final String beaconInfo;
    public final String adInfo;
    public final boolean fromCache;
    public final OmidSession omidSession;
    /**
     * Created new for each context, so no two loads share display state.
     */
    public final DisplayState displayState = new DisplayState();
    // Written under this object's lock.
    public long loadTimeMs;

    public AdContext(Ad ad, SlotContext slotContext, SlotConfig slotConfig, PreparedAd preparedAd,
            AdConfig config, FileCache cache, boolean fromCache, OmidSession omidSession,
            long loadTimeMs) {
        this.ad = ad;
        this.slotContext = slotContext;
        this.slotConfig = slotConfig;
        this.preparedAd = preparedAd;
        this.config = config;
        this.cache = cache;
        // Comes from the preparer's choice: the partial cache player when the movie was only
        // partly stored.
        this.playerType = preparedAd.playerType;
        this.beaconInfo = ad.beaconInfo;
        this.adInfo = ad.adInfo;
        this.fromCache = fromCache;
        this.omidSession = omidSession;
        // Milliseconds from the load's request to the creation of this context.
        this.loadTimeMs = loadTimeMs;
    }
}
