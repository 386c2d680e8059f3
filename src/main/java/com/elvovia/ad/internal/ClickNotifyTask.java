package com.elvovia.ad.internal;

// Calls the app listener's onAdClick on the main thread.
public class ClickNotifyTask implements Runnable {
    public final ViewUpdater viewUpdater;

    public ClickNotifyTask(ViewUpdater viewUpdater) {
        this.viewUpdater = viewUpdater;
    }

    @Override
    public void run() {
        if (viewUpdater.listener != null) {
            viewUpdater.listener.onAdClick();
        }
    }
}
