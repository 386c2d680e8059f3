package com.elvovia.ad.internal.ad;

import android.util.Size;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.internal.ad.beacon.LifecycleBeacon;
import com.elvovia.ad.internal.ad.beacon.PlaybackBeaconSetting;
import com.elvovia.ad.internal.ad.format_config.FormatConfig;

import java.util.List;

// One ad of the ad list. slots lists the keys of every media file it uses.
public class Ad {
    public final AdId adId;
    public final String ccid;
    public final CreativeType creativeType;
    public final List<AdSlot> slots;
    // The main asset: the movie of a movie ad, the image of an image ad.
    public final AdSlot movieKey;
    public final Size movieSize;
    public final Integer movieDurationMs;
    public final double viewThreshold;
    // The time (ms) the main asset may take to become ready once the view is visible.
    public final Long mainAssetLoadTime;
    public final long expiresAt;
    public final List<String> allowedSlotIds;
    public final List<String> excludedSlotIds;
    public final ClickAction clickAction;
    public final String appUrl;
    public final String beaconInfo;
    public final String adInfo;
    // The OMID verification resource, or null for an ad without measurement.
    public final String omidResource;
    public final List<LifecycleBeacon> lifecycleBeacons;
    public final List<PlaybackBeaconSetting> playbackBeaconSettings;
    public final List<FormatConfig> formatConfigs;

    public Ad(AdId adId, String ccid, CreativeType creativeType, List<AdSlot> slots, AdSlot movieKey,
            Size movieSize, Integer movieDurationMs, double viewThreshold, Long mainAssetLoadTime,
            long expiresAt, List<String> allowedSlotIds, List<String> excludedSlotIds,
            ClickAction clickAction, String appUrl, String beaconInfo, String adInfo,
            String omidResource, List<LifecycleBeacon> lifecycleBeacons,
            List<PlaybackBeaconSetting> playbackBeaconSettings, List<FormatConfig> formatConfigs) {
        this.adId = adId;
        this.ccid = ccid;
        this.creativeType = creativeType;
        this.slots = slots;
        this.movieKey = movieKey;
        this.movieSize = movieSize;
        this.movieDurationMs = movieDurationMs;
        this.viewThreshold = viewThreshold;
        this.mainAssetLoadTime = mainAssetLoadTime;
        this.expiresAt = expiresAt;
        this.allowedSlotIds = allowedSlotIds;
        this.excludedSlotIds = excludedSlotIds;
        this.clickAction = clickAction;
        this.appUrl = appUrl;
        this.beaconInfo = beaconInfo;
        this.adInfo = adInfo;
        this.omidResource = omidResource;
        this.lifecycleBeacons = lifecycleBeacons;
        this.playbackBeaconSettings = playbackBeaconSettings;
        this.formatConfigs = formatConfigs;
    }

    public String getCcid() {
        return ccid;
    }

    /** The first format config that covers the slot, or null. */
    public static FormatConfig findFormatConfig(Ad ad, String slotId) {
        for (FormatConfig config : ad.formatConfigs) {
            if (config.slotIds == null || config.slotIds.contains(slotId)) {
                return config;
            }
        }
        return null;
    }
}
