/*
 * Holds the state of the periodic tick: the weak listener list, a main-looper handler that
 * SystemEventTask posts through, and the interval between ticks.
 */
package com.elvovia.ad.internal.system;

import android.os.Handler;
import android.os.Looper;

import com.elvovia.ad.internal.util.WeakReferenceList;

import java.util.Timer;

// The shared tick: its timer is created on the first registration.
public class SystemEventUpdater {
    public final Object lock = new Object();
    public final WeakReferenceList<SystemEventListener> listeners = new WeakReferenceList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final long intervalMs;
    /**
     * Null until that first registration; AdFixture.close cancels it only when it is non-null.
     */
    public Timer timer;

    public SystemEventUpdater(long intervalMs) {
        this.intervalMs = intervalMs;
    }
}
