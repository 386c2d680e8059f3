package com.elvovia.ad.internal;

// Calls the app listener's onAdLoad on the main thread.
public class LoadNotifyTask implements Runnable {
    public final ViewUpdater viewUpdater;

    public LoadNotifyTask(ViewUpdater viewUpdater) {
        this.viewUpdater = viewUpdater;
    }

    @Override
    public void run() {
        if (viewUpdater.listener != null) {
            viewUpdater.listener.onAdLoad();
        }
    }
}
