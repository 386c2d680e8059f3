/*
 * Bundles the random source, the availability checker and the ad preparer used to pick among
 * cached ads.
 */
package com.elvovia.ad.internal.adselector;

import com.elvovia.ad.internal.AdAvailabilityChecker;
import com.elvovia.ad.internal.ErrorHolder;

import java.util.Random;

// What selecting among the cached ads draws on; lastError is the preparer's.
public class LocalAdSelector {
    public final Random random;
    public final AdAvailabilityChecker checker;
    public final AdPreparer adPreparer;
    public final ErrorHolder lastError;

    public LocalAdSelector(Random random, AdAvailabilityChecker checker, AdPreparer adPreparer) {
        this.random = random;
        this.checker = checker;
        this.adPreparer = adPreparer;
        // Shares the preparer's holder instead of keeping its own, so AdRequestCallback reads and
        // clears here the errors that prepare records.
        this.lastError = adPreparer.lastError;
    }
}
