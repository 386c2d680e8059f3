package com.elvovia.ad.internal.beacon;

import com.elvovia.ad.internal.ad.beacon.PlaybackBeaconSetting;

public interface BeaconEventListener {
    // A playback beacon's condition was met at `value` ms.
    void onFired(long value, PlaybackBeaconSetting setting);
}
