package com.elvovia.ad.internal;

// Calls the app listener's onAdComplete on the main thread.
public class NotifyCompleteRunnable implements Runnable {
    public final ViewUpdater viewUpdater;

    public NotifyCompleteRunnable(ViewUpdater viewUpdater) {
        this.viewUpdater = viewUpdater;
    }

    @Override
    public void run() {
        if (viewUpdater.listener != null) {
            viewUpdater.listener.onAdComplete();
        }
    }
}
