/*
 * Turns the server's JSON into model objects: parse builds a CacheEntry from a whole list
 * response, and parseAd builds one Ad, also used by AdRequestTask for single-ad responses. Keys
 * read with get methods are required and throw JSONException when missing, while opt reads fall
 * back to defaults. Enum names go through valueOf, so an unknown name throws
 * IllegalArgumentException and aborts the whole parse.
 */
package com.elvovia.ad.internal.ad;

import android.util.Size;

import com.elvovia.ad.AdConfig;
import com.elvovia.ad.CreativeType;
import com.elvovia.ad.FiveAdFormat;
import com.elvovia.ad.internal.AdCacheData;
import com.elvovia.ad.internal.ad.beacon.BeaconMeasure;
import com.elvovia.ad.internal.ad.beacon.BeaconTarget;
import com.elvovia.ad.internal.ad.beacon.BeaconTrigger;
import com.elvovia.ad.internal.ad.beacon.CountingMode;
import com.elvovia.ad.internal.ad.beacon.LifecycleBeacon;
import com.elvovia.ad.internal.ad.beacon.PlaybackBeaconSetting;
import com.elvovia.ad.internal.ad.beacon.TimeType;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutEvent;
import com.elvovia.ad.internal.ad.format_config.CompletionAction;
import com.elvovia.ad.internal.ad.format_config.CompletionConfig;
import com.elvovia.ad.internal.ad.format_config.FormatConfig;
import com.elvovia.ad.internal.ad.fullscreen.FullscreenSetting;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.media_config.MediaConfig;
import com.elvovia.ad.internal.media_config.SlotConfig;
import com.elvovia.ad.internal.soundstate.SoundMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the ad server's JSON: the ad list with its media config, not-before times and slot
 * weights, and single ads. Media paths are resolved against the ad server's address.
 */
public class AdListParser {
    /**
     * The time argument is stored in the CacheEntry unchanged; a missing ads array, notBefore
     * object or weights object gives an empty list or map, but a missing mediaConfig gives null.
     */
    public static CacheEntry parse(String json, String baseUrl, long time) throws JSONException {
        JSONObject root = new JSONObject(json);
        List<Ad> ads = new ArrayList<>();
        JSONArray list = root.optJSONArray("ads");
        for (int i = 0; list != null && i < list.length(); i++) {
            ads.add(parseAd(list.getJSONObject(i), baseUrl));
        }
        Map<AdId, Long> notBefore = new HashMap<>();
        JSONObject times = root.optJSONObject("notBefore");
        // The iterator is null when notBefore is absent, which ends the loop at once; {"a1": 1000}
        // maps AdId a1 to 1000.
        for (Iterator<String> it = times != null ? times.keys() : null; it != null && it.hasNext(); ) {
            String id = it.next();
            notBefore.put(new AdId(id), times.getLong(id));
        }
        Map<String, List<AdWeight>> weights = new HashMap<>();
        JSONObject slots = root.optJSONObject("weights");
        for (Iterator<String> it = slots != null ? slots.keys() : null; it != null && it.hasNext(); ) {
            String slotId = it.next();
            List<AdWeight> slotWeights = new ArrayList<>();
            // Unlike the outer object, each slot's value must be an array, or JSONException is
            // thrown.
            JSONArray array = slots.getJSONArray(slotId);
            for (int i = 0; i < array.length(); i++) {
                JSONObject w = array.getJSONObject(i);
                // Each entry needs both keys: {"ad":"a1","weight":3} gives AdWeight(a1, 3).
                slotWeights.add(new AdWeight(new AdId(w.getString("ad")), w.getInt("weight")));
            }
            weights.put(slotId, slotWeights);
        }
        JSONObject config = root.optJSONObject("mediaConfig");
        return new CacheEntry(new AdCacheData(ads, notBefore, weights),
                config == null ? null : parseMediaConfig(config), time);
    }

    /**
     * slots is required; per slot, slotId and formats are required, the flags default to false,
     * suppressionRate to 0 and soundMode to UNSPECIFIED.
     */
    public static MediaConfig parseMediaConfig(JSONObject json) throws JSONException {
        List<SlotConfig> slots = new ArrayList<>();
        JSONArray array = json.getJSONArray("slots");
        for (int i = 0; i < array.length(); i++) {
            JSONObject s = array.getJSONObject(i);
            List<FiveAdFormat> formats = new ArrayList<>();
            for (String format : strings(s.getJSONArray("formats"))) {
                // Each format must match a FiveAdFormat name exactly, or valueOf throws.
                formats.add(FiveAdFormat.valueOf(format));
            }
            slots.add(new SlotConfig(s.getString("slotId"), formats,
                    s.optBoolean("nativeApiAllowed"), s.optBoolean("useAdRequest"),
                    s.optDouble("suppressionRate", 0),
                    SoundMode.valueOf(s.optString("soundMode", "UNSPECIFIED"))));
        }
        // Cache expiration defaults to 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes; the
        // visibility margin defaults to 0 and the booleans to false.
        return new MediaConfig(slots, json.optBoolean("readyBeaconEnabled"),
                json.optBoolean("remoteLogEnabled"),
                json.optLong("cacheExpirationMs", 30 * 60 * 1000),
                new AdConfig(json.optBoolean("simpleVisibilityCheck"),
                        json.optDouble("visibilityMargin", 0)));
    }

    /**
     * The main path is required and becomes both movieKey and the first entry of slots, followed
     * by each optional media path, all resolved against baseUrl.
     */
    public static Ad parseAd(JSONObject json, String baseUrl) throws JSONException {
        AdSlot main = new AdSlot(resolve(baseUrl, json.getString("main")));
        List<AdSlot> slots = new ArrayList<>();
        slots.add(main);
        // strings returns an empty list for a missing media array, so slots then holds only the
        // main asset.
        for (String path : strings(json.optJSONArray("media"))) {
            slots.add(new AdSlot(resolve(baseUrl, path)));
        }
        List<LifecycleBeacon> lifecycle = new ArrayList<>();
        JSONArray beacons = json.optJSONArray("lifecycleBeacons");
        for (int i = 0; beacons != null && i < beacons.length(); i++) {
            JSONObject b = beacons.getJSONObject(i);
            lifecycle.add(new LifecycleBeacon(BeaconTrigger.valueOf(b.getString("trigger")),
                    b.getString("url")));
        }
        List<PlaybackBeaconSetting> playback = new ArrayList<>();
        beacons = json.optJSONArray("playbackBeacons");
        for (int i = 0; beacons != null && i < beacons.length(); i++) {
            JSONObject b = beacons.getJSONObject(i);
            // ratio defaults to 0 and countingMode to TOTAL; timeType, target, measure, durationMs
            // and url are required.
            playback.add(new PlaybackBeaconSetting(TimeType.valueOf(b.getString("timeType")),
                    BeaconTarget.valueOf(b.getString("target")),
                    BeaconMeasure.valueOf(b.getString("measure")), b.optDouble("ratio", 0),
                    b.getLong("durationMs"),
                    CountingMode.valueOf(b.optString("countingMode", "TOTAL")), b.getString("url")));
        }
        List<FormatConfig> formats = new ArrayList<>();
        // Unlike the beacon lists, formats is required, so an ad without it throws JSONException.
        JSONArray array = json.getJSONArray("formats");
        for (int i = 0; i < array.length(); i++) {
            JSONObject f = array.getJSONObject(i);
            // A missing or JSON-null slotIds becomes null, which Ad.findFormatConfig and
            // AdAvailabilityChecker treat as covering every slot; completion defaults to NONE.
            formats.add(new FormatConfig(FiveAdFormat.valueOf(f.getString("format")),
                    f.has("slotIds") && !f.isNull("slotIds") ? strings(f.getJSONArray("slotIds")) : null,
                    new CompletionConfig(CompletionAction.valueOf(f.optString("completion", "NONE"))),
                    f.has("customLayout") ? parseCustomLayout(f.getJSONObject("customLayout")) : null,
                    f.has("fullscreen") ? parseFullscreen(f.getJSONObject("fullscreen")) : null));
        }
        // The id is read eagerly as the ccid default, so it is required even when ccid is present.
        // creativeType defaults to MOVIE, viewThreshold to 0.5, clickAction to
        // REDIRECT_IN_BROWSER, and expiresAt to Long.MAX_VALUE, which passes every expiry check.
        // Giving width makes height required; a missing durationMs boxes to 0, not null, while a
        // missing mainAssetLoadTimeMs stays null.
        return new Ad(new AdId(json.getString("id")), json.optString("ccid", json.getString("id")),
                CreativeType.valueOf(json.optString("creativeType", "MOVIE")), slots, main,
                json.has("width") ? new Size(json.getInt("width"), json.getInt("height")) : null,
                json.optInt("durationMs"), json.optDouble("viewThreshold", 0.5),
                json.has("mainAssetLoadTimeMs") ? json.getLong("mainAssetLoadTimeMs") : null,
                json.optLong("expiresAt", Long.MAX_VALUE),
                json.has("allowedSlotIds") ? strings(json.getJSONArray("allowedSlotIds")) : null,
                json.has("excludedSlotIds") ? strings(json.getJSONArray("excludedSlotIds")) : null,
                ClickAction.valueOf(json.optString("clickAction", "REDIRECT_IN_BROWSER")),
                optString(json, "appUrl"), optString(json, "beaconInfo"), optString(json, "adInfo"),
                optString(json, "omid"), lifecycle, playback, formats);
    }

    /**
     * controls may be absent, giving an empty list, but each present control needs a known action;
     * its url and the layout's html are null when absent.
     */
    public static CustomLayoutConfig parseCustomLayout(JSONObject json) throws JSONException {
        List<CustomLayoutEvent> controls = new ArrayList<>();
        JSONArray array = json.optJSONArray("controls");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject c = array.getJSONObject(i);
            controls.add(new CustomLayoutEvent(CustomLayoutEvent.Action.valueOf(c.getString("action")),
                    optString(c, "url")));
        }
        return new CustomLayoutConfig(controls, optString(json, "html"));
    }

    public static FullscreenSetting parseFullscreen(JSONObject json) throws JSONException {
        // backgroundColor defaults to #000000; the default and expanded layouts are both required.
        return new FullscreenSetting(json.optString("backgroundColor", "#000000"),
                parseLayout(json.getJSONObject("default")), parseLayout(json.getJSONObject("expanded")));
    }

    /**
     * One closable flag, false when absent, feeds both settings; a MovieSetting exists only for
     * kind MOVIE and a CustomLayoutSetting only when customLayout is present, so a layout may
     * carry both or neither.
     */
    public static FullscreenSetting.Layout parseLayout(JSONObject json) throws JSONException {
        FullscreenSetting.Kind kind = FullscreenSetting.Kind.valueOf(json.getString("kind"));
        boolean closable = json.optBoolean("closable");
        return new FullscreenSetting.Layout(kind,
                kind == FullscreenSetting.Kind.MOVIE ? new FullscreenSetting.MovieSetting(closable) : null,
                json.has("customLayout") ? new FullscreenSetting.CustomLayoutSetting(closable,
                        parseCustomLayout(json.getJSONObject("customLayout"))) : null);
    }

    /**
     * A null array yields an empty list, not null, so callers can pass optJSONArray results
     * directly.
     */
    public static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * Returns null for a missing key as well as for a JSON null, instead of optString's fallback.
     */
    public static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * The added slash makes baseUrl's last segment a directory: base .../v1 with path img/a.png
     * gives .../v1/img/a.png, while a path starting with / replaces the whole path and a full URL
     * is kept as it is.
     */
    public static String resolve(String baseUrl, String path) {
        try {
            return new URL(new URL(baseUrl + "/"), path).toString();
        } catch (MalformedURLException e) {
            // A malformed base or path is rethrown unchecked with the path as its message, so it
            // is not a JSONException.
            throw new IllegalArgumentException(path, e);
        }
    }
}
