/*
 * Pairs a trigger with the URL to send when that trigger's event occurs.
 */
package com.elvovia.ad.internal.ad.beacon;

public class LifecycleBeacon {
    public final BeaconTrigger trigger;
    public final String url;

    public LifecycleBeacon(BeaconTrigger trigger, String url) {
        this.trigger = trigger;
        this.url = url;
    }
}
