/*
 * create makes the reflection calls in order: first the ad session from the context and the
 * resource, then the ad events and the media events, each built from that session. When OMID is
 * absent it returns null without a report. A failed session call is reported as a resource-load
 * error and also yields null; a failed events call is reported as generic, but a session is still
 * returned.
 */
package com.elvovia.ad.internal.omid;

import android.content.Context;

import com.elvovia.ad.AdLogger;
import com.elvovia.ad.internal.util.ActivityResult;

// An OMID ad session with its ad and media events, for an ad that carries a measurement resource.
public class OmidSession {
    public final Object session;
    public final Object adEvents;
    public final Object mediaEvents;
    public final String resource;
    public final OmidErrorReporter errorReporter;
    public final AdLogger logger;

    public OmidSession(Object session, Object adEvents, Object mediaEvents, String resource,
            OmidErrorReporter errorReporter, AdLogger logger) {
        this.session = session;
        this.adEvents = adEvents;
        this.mediaEvents = mediaEvents;
        this.resource = resource;
        this.errorReporter = errorReporter;
        this.logger = logger;
    }

    /** The session for the resource, or null, after a report, when OMID can't make one. */
    public static OmidSession create(Context context, String resource, OmidErrorReporter reporter,
            AdLogger logger) {
        if (!OmidReflection.isAvailable()) {
            return null;
        }
        ActivityResult session = OmidReflection.invoke(OmidReflection.createAdSession, Object.class,
                null, context, resource);
        if (!session.isOk) {
            reporter.report(OmidErrorReporter.ErrorType.ERROR_DURING_RESOURCE_LOAD, resource,
                    session.error);
            return null;
        }
        ActivityResult adEvents = OmidReflection.invoke(OmidReflection.createAdEvents, Object.class,
                null, session.value);
        ActivityResult mediaEvents = OmidReflection.invoke(OmidReflection.createMediaEvents,
                Object.class, null, session.value);
        // Only one failure is reported: the ad-events error when both calls fail.
        if (!adEvents.isOk || !mediaEvents.isOk) {
            reporter.report(OmidErrorReporter.ErrorType.GENERIC, resource,
                    adEvents.isOk ? mediaEvents.error : adEvents.error);
        }
        // Returned even after an events failure, carrying whatever value that failed result holds.
        return new OmidSession(session.value, adEvents.value, mediaEvents.value, resource,
                reporter, logger);
    }
}
