/*
 * Holds the shared services that background tasks read, such as the HTTP client that AdRequestTask
 * uses; it keeps only references and does no work itself.
 */
package com.elvovia.ad.internal;

import com.elvovia.ad.AdLogger;
import com.elvovia.ad.internal.beacon.BeaconUrlBuilder;
import com.elvovia.ad.internal.bgtask.TaskQueue;
import com.elvovia.ad.internal.http.HttpClient;

// What the background tasks need: the URL builder, the HTTP client and the two send queues.
public class TaskExecutor {
    public final BeaconUrlBuilder beaconBuilder;
    public final HttpClient httpClient;
    public final AdLogger errorReporter;
    public final TaskQueue beaconQueue;
    /**
     * A second queue beside beaconQueue; which tasks go to which queue is decided by the callers.
     */
    public final TaskQueue auxBeaconQueue;

    public TaskExecutor(BeaconUrlBuilder beaconBuilder, HttpClient httpClient, AdLogger errorReporter,
            TaskQueue beaconQueue, TaskQueue auxBeaconQueue) {
        this.beaconBuilder = beaconBuilder;
        this.httpClient = httpClient;
        this.errorReporter = errorReporter;
        this.beaconQueue = beaconQueue;
        this.auxBeaconQueue = auxBeaconQueue;
    }
}
