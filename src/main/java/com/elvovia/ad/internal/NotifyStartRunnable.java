package com.elvovia.ad.internal;

// Calls the app listener's onAdStart on the main thread.
public class NotifyStartRunnable implements Runnable {
    public final ViewUpdater viewUpdater;

    public NotifyStartRunnable(ViewUpdater viewUpdater) {
        this.viewUpdater = viewUpdater;
    }

    @Override
    public void run() {
        if (viewUpdater.listener != null) {
            viewUpdater.listener.onAdStart();
        }
    }
}
