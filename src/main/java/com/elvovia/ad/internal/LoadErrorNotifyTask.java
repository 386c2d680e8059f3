/*
 * Carries one load error code to the listener's onAdLoadError; nothing is called when the updater
 * has no listener.
 */
package com.elvovia.ad.internal;

import com.elvovia.ad.FiveAdErrorCode;

// Calls the app listener's onAdLoadError on the main thread.
public class LoadErrorNotifyTask implements Runnable {
    public final ViewUpdater viewUpdater;
    /**
     * Fixed at construction, so the code delivered is the one known when the task was created.
     */
    public final FiveAdErrorCode errorCode;

    public LoadErrorNotifyTask(ViewUpdater viewUpdater, FiveAdErrorCode errorCode) {
        this.viewUpdater = viewUpdater;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        if (viewUpdater.listener != null) {
            viewUpdater.listener.onAdLoadError(errorCode);
        }
    }
}
