/*
 * Builds URLs under the ad server's base URL. buildUrl(Beacon) adds a "beacon" path and one query
 * parameter per beacon field, and buildUrl(ErrorBeacon) adds an "error" path with the error code,
 * slot and played time. BeaconSendTask and ErrorBeaconTask send the results.
 */
package com.elvovia.ad.internal.beacon;

import android.net.Uri;

import java.util.Map;

// Turns beacons into the ad server's URLs; a REDIRECT beacon's URL is the click URL.
public class BeaconUrlBuilder {
    public final String adServerUrl;

    public BeaconUrlBuilder(String adServerUrl) {
        this.adServerUrl = adServerUrl;
    }

    public String buildUrl(Beacon beacon) {
        // Uri.Builder encodes each value. Booleans become 1 or 0: sound on and not from cache
        // gives sound=1&cache=0.
        Uri.Builder b = Uri.parse(adServerUrl).buildUpon().appendPath("beacon")
                .appendQueryParameter("type", beacon.beaconType.name())
                .appendQueryParameter("ad", beacon.ad.adId.value)
                .appendQueryParameter("slot", beacon.slotContext.slotId)
                .appendQueryParameter("vt", beacon.viewType.name())
                .appendQueryParameter("sound", beacon.soundState.isSoundEnabled() ? "1" : "0")
                .appendQueryParameter("cache", beacon.fromCache ? "1" : "0")
                .appendQueryParameter("pm", String.valueOf(beacon.playedMs))
                .appendQueryParameter("lt", String.valueOf(beacon.loadTimeMs))
                .appendQueryParameter("pr", String.valueOf(beacon.playbackRatio))
                .appendQueryParameter("vc", beacon.validClick ? "1" : "0");
        // bi is left out, not sent empty, when the beacon has no info.
        if (beacon.beaconInfo != null) {
            b.appendQueryParameter("bi", beacon.beaconInfo);
        }
        // Extra parameters come last; a key equal to a fixed one is appended a second time and
        // does not replace it.
        if (beacon.parameters != null) {
            for (Map.Entry<String, String> e : beacon.parameters.entrySet()) {
                b.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        return b.build().toString();
    }

    public String buildUrl(ErrorBeacon beacon) {
        Uri.Builder b = Uri.parse(adServerUrl).buildUpon().appendPath("error")
                .appendQueryParameter("code", beacon.error.code.name())
                .appendQueryParameter("slot", beacon.slotContext.slotId)
                .appendQueryParameter("pm", String.valueOf(beacon.playedMs));
        // An error with no loaded ad carries no ad parameter.
        if (beacon.adContext != null) {
            b.appendQueryParameter("ad", beacon.adContext.ad.adId.value);
        }
        return b.build().toString();
    }
}
