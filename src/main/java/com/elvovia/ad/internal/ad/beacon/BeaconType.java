/*
 * Enumerates the ten event types a Beacon carries; BeaconUrlBuilder sends the name as its type
 * parameter.
 */
package com.elvovia.ad.internal.ad.beacon;

public enum BeaconType {
    LOAD,
    READY,
    REDIRECT,
    CLOSE,
    REPLAY,
    QUESTIONNAIRE,
    OPEN_URL,
    PAUSE,
    RESUME,
    VIEW_THROUGH
}
