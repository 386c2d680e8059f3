package com.elvovia.ad.internal.ad.beacon;

// The events an ad's lifecycle URLs are sent on. A repeatable trigger sends its URLs each time.
public enum BeaconTrigger {
    LOADED(false),
    CLICK_BEACON(true),
    CLOSE(false),
    ERROR(false),
    REWIND(true),
    PAUSE(true),
    RESUME(true),
    VT_100(false);

    public final boolean repeatable;

    BeaconTrigger(boolean repeatable) {
        this.repeatable = repeatable;
    }
}
