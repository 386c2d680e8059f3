/*
 * Holds what selecting an ad needs: the load environment, the availability checker, the local
 * selector, the handler and the task executor. It also routes load errors to the controller,
 * because notifyError posts an ErrorTask to the handler, whose run calls showError.
 */
package com.elvovia.ad.internal.adselector;

import android.os.Handler;

import com.elvovia.ad.AdController;
import com.elvovia.ad.internal.AdAvailabilityChecker;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.TaskExecutor;
import com.elvovia.ad.internal.context.AdLoadEnvironment;

// Chooses the ad for a load; its results and errors reach the controller on the main thread.
public class AdSelector {
    public final AdLoadEnvironment environment;
    public final AdAvailabilityChecker checker;
    public final LocalAdSelector localSelector;
    public final Handler handler;
    public final TaskExecutor executor;

    public AdSelector(AdLoadEnvironment environment, AdAvailabilityChecker checker,
            LocalAdSelector localSelector, Handler handler, TaskExecutor executor) {
        this.environment = environment;
        this.checker = checker;
        this.localSelector = localSelector;
        this.handler = handler;
        this.executor = executor;
    }

    /**
     * Can be called off the handler's thread, as AdRequestCallback does from the request's thread;
     * showError itself runs later on the handler's thread.
     */
    public void notifyError(AdError error, AdController controller) {
        handler.post(new ErrorTask(this, controller, error));
    }

    // Reports a load error to the controller.
    public static class ErrorTask implements Runnable {
        public final AdSelector selector;
        public final AdController controller;
        public final AdError error;

        public ErrorTask(AdSelector selector, AdController controller, AdError error) {
            this.selector = selector;
            this.controller = controller;
            this.error = error;
        }

        @Override
        public void run() {
            controller.showError(error);
        }
    }
}
