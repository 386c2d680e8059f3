/*
 * A timer task that does no listener work on the timer's own thread: each run posts one Runnable
 * to the updater's main-looper handler, and that Runnable walks the updater's weak listener list.
 */
package com.elvovia.ad.internal.system;

import java.util.TimerTask;

// Each tick calls every live listener's onTick on the main thread.
public class SystemEventTask extends TimerTask {
    public final SystemEventUpdater updater;

    public SystemEventTask(SystemEventUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        // Posting moves the work off the Timer thread, so every onTick runs on the main looper.
        updater.handler.post(new Runnable() {
            @Override
            public void run() {
                // The snapshot is a fresh copy built under the list's lock, so a listener added
                // during onTick does not change this loop.
                for (SystemEventListener listener : updater.listeners.snapshot()) {
                    listener.onTick();
                }
            }
        });
    }
}
