package com.elvovia.ad.internal;

// Calls the app listener's onAdResume on the main thread.
public class NotifyResumeRunnable implements Runnable {
    public final ViewUpdater viewUpdater;

    public NotifyResumeRunnable(ViewUpdater viewUpdater) {
        this.viewUpdater = viewUpdater;
    }

    @Override
    public void run() {
        if (viewUpdater.listener != null) {
            viewUpdater.listener.onAdResume();
        }
    }
}
