/*
 * Turns an ErrorBeacon into its URL and sends it once when run, checking the HTTP client's success
 * flag.
 */
package com.elvovia.ad.internal.bgtask;

import com.elvovia.ad.AdLogger;
import com.elvovia.ad.internal.beacon.BeaconUrlBuilder;
import com.elvovia.ad.internal.beacon.ErrorBeacon;
import com.elvovia.ad.internal.http.HttpClient;

// Sends an error beacon; an error beacon that can't be sent is logged instead.
public class ErrorBeaconTask implements Runnable {
    public final ErrorBeacon beacon;
    public final BeaconUrlBuilder beaconBuilder;
    public final HttpClient httpClient;
    public final AdLogger errorReporter;

    public ErrorBeaconTask(ErrorBeacon beacon, BeaconUrlBuilder beaconBuilder,
            HttpClient httpClient, AdLogger errorReporter) {
        this.beacon = beacon;
        this.beaconBuilder = beaconBuilder;
        this.httpClient = httpClient;
        this.errorReporter = errorReporter;
    }

    @Override
    public void run() {
        // On failure it logs through the AdLogger held as errorReporter, with the error's
        // describe() text after the fixed prefix. No retry follows, so that beacon is not sent.
        if (!httpClient.get(beaconBuilder.buildUrl(beacon)).success) {
            errorReporter.log("error beacon not sent: " + beacon.error.describe());
        }
    }
}
