package com.elvovia.ad.internal;

import com.elvovia.ad.FiveAdFormat;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.format_config.FormatConfig;

public class AdAvailabilityChecker {
    /** An ad is eligible when one of its format configs has the format and covers the slot. */
    public boolean isEligible(Ad ad, String slotId, FiveAdFormat format) {
        for (FormatConfig config : ad.formatConfigs) {
            if (config.format == format && (config.slotIds == null || config.slotIds.contains(slotId))) {
                return true;
            }
        }
        return false;
    }

    public boolean isPlayable(Ad ad, String slotId, FiveAdFormat format, CacheStatus cacheStatus,
            long nowMs) {
        return isEligible(ad, slotId, format) && ad.expiresAt >= nowMs
                && (cacheStatus == CacheStatus.COMPLETE || cacheStatus == CacheStatus.ENOUGH);
    }
}
