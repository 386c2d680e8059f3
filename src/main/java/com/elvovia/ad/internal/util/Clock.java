/*
 * Gives wall-clock time in epoch milliseconds through an instance that callers hold.
 */
package com.elvovia.ad.internal.util;

public class Clock {
    public long now() {
        return System.currentTimeMillis();
    }
}
