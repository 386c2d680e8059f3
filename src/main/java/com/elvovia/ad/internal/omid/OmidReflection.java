/*
 * The static block looks up each class, method and the CLICK constant once, when the class loads.
 * invoke then calls a handle and checks the type of its return value, turning each failure into an
 * error ActivityResult instead of an exception. A failed lookup clears only createAdSession, which
 * isAvailable tests, so handles set before the failure keep their values but invoke refuses every
 * call.
 */
package com.elvovia.ad.internal.omid;

import android.content.Context;
import android.view.View;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.util.ActivityResult;

import java.lang.reflect.Method;

/**
 * Calls the OMID measurement SDK through reflection, so the app may leave it out. When its classes
 * are absent every handle is null and each call returns an error result.
 */
public class OmidReflection {
    /**
     * Package prefix of all four looked-up classes.
     */
    public static final String PACKAGE = "com.iab.omid.library.elvovia";

    public static Method createAdSession;
    public static Method createAdEvents;
    public static Method createMediaEvents;
    public static Method sessionRegisterAdView;
    public static Method sessionStart;
    public static Method sessionFinish;
    public static Method adEventsReady;
    public static Method mediaEventsUserInteraction;
    public static Method mediaEventsVolumeChange;
    public static Method MEDIA_EVENTS_START;
    public static Method MEDIA_EVENTS_PAUSE;
    public static Method MEDIA_EVENTS_RESUME;
    public static Method MEDIA_EVENTS_COMPLETE;
    /**
     * Read from a static field, so get is given null as its target.
     */
    public static Object interactionTypeClick;

    static {
        try {
            Class<?> session = Class.forName(PACKAGE + ".adsession.AdSession");
            Class<?> adEvents = Class.forName(PACKAGE + ".adsession.AdEvents");
            Class<?> mediaEvents = Class.forName(PACKAGE + ".media.MediaEvents");
            Class<?> interactionType = Class.forName(PACKAGE + ".media.InteractionType");
            createAdSession = session.getMethod("createAdSession", Context.class, String.class);
            // The factories take a session as their parameter, so they are looked up with the
            // session class itself.
            createAdEvents = adEvents.getMethod("createAdEvents", session);
            createMediaEvents = mediaEvents.getMethod("createMediaEvents", session);
            sessionRegisterAdView = session.getMethod("registerAdView", View.class);
            sessionStart = session.getMethod("start");
            sessionFinish = session.getMethod("finish");
            adEventsReady = adEvents.getMethod("loaded");
            mediaEventsUserInteraction = mediaEvents.getMethod("adUserInteraction", interactionType);
            mediaEventsVolumeChange = mediaEvents.getMethod("volumeChange", float.class);
            // Two float parameters, looked up with float.class, the primitive type.
            MEDIA_EVENTS_START = mediaEvents.getMethod("start", float.class, float.class);
            MEDIA_EVENTS_PAUSE = mediaEvents.getMethod("pause");
            MEDIA_EVENTS_RESUME = mediaEvents.getMethod("resume");
            MEDIA_EVENTS_COMPLETE = mediaEvents.getMethod("complete");
            interactionTypeClick = interactionType.getField("CLICK").get(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            // Only this handle is cleared; isAvailable depends on it alone.
            createAdSession = null;
        }
    }

    public static boolean isAvailable() {
        return createAdSession != null;
    }

    public static ActivityResult invoke(Method method, Class<?> returnType, Object target,
            Object... args) {
        // Both checks come before any reflection, so a null handle is never invoked.
        if (!isAvailable() || method == null) {
            return ActivityResult.error(ErrorCode.OMID_UNAVAILABLE);
        }
        try {
            // A null target suits static methods such as the factories.
            Object value = method.invoke(target, args);
            // void.class skips the check, and a null value also passes; any other value must be an
            // instance of returnType, so asking for String and getting an Integer gives
            // OMID_INVOCATION_FAILED naming java.lang.Integer.
            if (returnType != void.class && value != null
                    && !returnType.isInstance(value)) {
                return ActivityResult.error(new AdError(ErrorCode.OMID_INVOCATION_FAILED,
                        method.getName() + " returned " + value.getClass().getName()));
            }
            return ActivityResult.ok(value);
        } catch (Exception e) {
            return ActivityResult.error(new AdError(ErrorCode.OMID_INVOCATION_FAILED, e));
        }
    }
}
