/*
 * Holds one slot's settings: its id, the ad formats it accepts, whether the native API is allowed,
 * whether an ad request is used, a suppression rate and a sound mode. Every field is set once by
 * the constructor, and the formats list is kept as passed, not copied.
 */
package com.elvovia.ad.internal.media_config;

import com.elvovia.ad.FiveAdFormat;
import com.elvovia.ad.internal.soundstate.SoundMode;

import java.util.List;

public class SlotConfig {
    public final String slotId;
    public final List<FiveAdFormat> formats;
    public final boolean nativeApiAllowed;
    public final boolean useAdRequest;
    public final double suppressionRate;
    public final SoundMode soundMode;

    public SlotConfig(String slotId, List<FiveAdFormat> formats, boolean nativeApiAllowed,
            boolean useAdRequest, double suppressionRate, SoundMode soundMode) {
        this.slotId = slotId;
        this.formats = formats;
        this.nativeApiAllowed = nativeApiAllowed;
        this.useAdRequest = useAdRequest;
        this.suppressionRate = suppressionRate;
        this.soundMode = soundMode;
    }
}
