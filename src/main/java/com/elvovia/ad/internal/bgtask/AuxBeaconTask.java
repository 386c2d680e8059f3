/*
 * Issues one GET on the given URL when run and ignores the response, unlike ErrorBeaconTask, which
 * checks it.
 */
package com.elvovia.ad.internal.bgtask;

import com.elvovia.ad.internal.http.HttpClient;

// Sends one of the ad's own beacon URLs.
public class AuxBeaconTask implements Runnable {
    public final String url;
    public final HttpClient httpClient;

    public AuxBeaconTask(String url, HttpClient httpClient) {
        this.url = url;
        this.httpClient = httpClient;
    }

    @Override
    public void run() {
        httpClient.get(url);
    }
}
