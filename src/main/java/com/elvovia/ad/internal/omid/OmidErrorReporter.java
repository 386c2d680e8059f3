/*
 * Writes one log line per OMID failure naming the error type, the resource and the error's
 * description, such as "OMID GENERIC for r: " and then the description.
 */
package com.elvovia.ad.internal.omid;

import com.elvovia.ad.AdLogger;
import com.elvovia.ad.internal.AdError;

// Reports failures of an OMID session to the SDK's log.
public class OmidErrorReporter {
    public enum ErrorType {
        GENERIC,
        ERROR_DURING_RESOURCE_LOAD
    }

    public final AdLogger logger;

    public OmidErrorReporter(AdLogger logger) {
        this.logger = logger;
    }

    public void report(ErrorType type, String resource, AdError error) {
        logger.log("OMID " + type + " for " + resource + ": " + error.describe());
    }
}
