/*
 * Carries one error code, fixed at construction, to the listener held by a ViewUpdater, so each
 * posted task reports exactly one view error.
 */
package com.elvovia.ad.internal;

import com.elvovia.ad.FiveAdErrorCode;

// Calls the app listener's onAdViewError on the main thread.
public class ViewErrorNotifyTask implements Runnable {
    public final ViewUpdater viewUpdater;
    public final FiveAdErrorCode errorCode;

    public ViewErrorNotifyTask(ViewUpdater viewUpdater, FiveAdErrorCode errorCode) {
        this.viewUpdater = viewUpdater;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        // A ViewUpdater built with a null listener makes this task do nothing instead of throwing.
        if (viewUpdater.listener != null) {
            viewUpdater.listener.onAdViewError(errorCode);
        }
    }
}
