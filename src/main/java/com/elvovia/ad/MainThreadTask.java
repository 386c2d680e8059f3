package com.elvovia.ad;

// A task posted to a handler or run on a thread; a failure is logged, not thrown.
public abstract class MainThreadTask implements Runnable {
    public abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable t) {
            RemoteLogger.logException(t);
        }
    }
}
