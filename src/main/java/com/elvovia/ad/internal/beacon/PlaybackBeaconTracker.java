/*
 * Creates one PlaybackBeacon for each playback beacon setting of an ad, in the ad's order, all
 * sharing the config's logger and one listener; pauseTracking clears every beacon's inRange flag.
 */
package com.elvovia.ad.internal.beacon;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.beacon.PlaybackBeaconSetting;

import java.util.ArrayList;
import java.util.List;

public class PlaybackBeaconTracker {
    public final List<PlaybackBeacon> beacons = new ArrayList<>();

    public PlaybackBeaconTracker(Ad ad, BeaconConfig config, BeaconEventListener listener) {
        // An ad with no settings gives an empty list.
        for (PlaybackBeaconSetting setting : ad.playbackBeaconSettings) {
            beacons.add(new PlaybackBeacon(setting, listener, config.logger, ad));
        }
    }

    /** A pause ends every stretch in range; the next update starts a new one. */
    public void pauseTracking() {
        for (PlaybackBeacon beacon : beacons) {
            beacon.inRange = false;
        }
    }
}
