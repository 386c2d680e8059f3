package com.elvovia.ad.internal;

// Calls the app listener's onAdReplay on the main thread.
public class ReplayNotifyTask implements Runnable {
    public final ViewUpdater viewUpdater;

    public ReplayNotifyTask(ViewUpdater viewUpdater) {
        this.viewUpdater = viewUpdater;
    }

    @Override
    public void run() {
        if (viewUpdater.listener != null) {
            viewUpdater.listener.onAdReplay();
        }
    }
}
