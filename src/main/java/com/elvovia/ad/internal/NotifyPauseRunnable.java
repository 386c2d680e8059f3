package com.elvovia.ad.internal;

// Calls the app listener's onAdPause on the main thread.
public class NotifyPauseRunnable implements Runnable {
    public final ViewUpdater viewUpdater;

    public NotifyPauseRunnable(ViewUpdater viewUpdater) {
        this.viewUpdater = viewUpdater;
    }

    @Override
    public void run() {
        if (viewUpdater.listener != null) {
            viewUpdater.listener.onAdPause();
        }
    }
}
