/*
 * Enumerates the two view types, sent by name as the vt parameter.
 */
package com.elvovia.ad.internal.beacon;

public enum ViewType {
    NORMAL,
    FULL_SCREEN
}
