package com.elvovia.ad.internal;

// Calls the app listener's onAdClose on the main thread.
public class CloseNotifyTask implements Runnable {
    public final ViewUpdater viewUpdater;

    public CloseNotifyTask(ViewUpdater viewUpdater) {
        this.viewUpdater = viewUpdater;
    }

    @Override
    public void run() {
        if (viewUpdater.listener != null) {
            viewUpdater.listener.onAdClose();
        }
    }
}
