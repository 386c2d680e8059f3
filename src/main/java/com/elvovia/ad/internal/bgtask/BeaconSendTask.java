/*
 * Turns a Beacon into its URL with BeaconUrlBuilder and sends it with one GET when run. The URL is
 * built at run time, so changes made to the beacon's parameters before then are included.
 */
package com.elvovia.ad.internal.bgtask;

import com.elvovia.ad.internal.beacon.Beacon;
import com.elvovia.ad.internal.beacon.BeaconUrlBuilder;
import com.elvovia.ad.internal.http.HttpClient;

public class BeaconSendTask implements Runnable {
    public final Beacon beacon;
    public final BeaconUrlBuilder beaconBuilder;
    public final HttpClient httpClient;

    public BeaconSendTask(Beacon beacon, BeaconUrlBuilder beaconBuilder, HttpClient httpClient) {
        this.beacon = beacon;
        this.beaconBuilder = beaconBuilder;
        this.httpClient = httpClient;
    }

    @Override
    public void run() {
        httpClient.get(beaconBuilder.buildUrl(beacon));
    }
}
