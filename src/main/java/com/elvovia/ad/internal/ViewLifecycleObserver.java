package com.elvovia.ad.internal;

// Tracks whether a view is attached and its app is in the foreground.
public class ViewLifecycleObserver {
    public interface Listener {
        // Called when the view is attached while its app is active.
        void onVisible();
    }

    public final Listener listener;
    public boolean attached;
    public boolean active;

    public ViewLifecycleObserver(Listener listener) {
        this.listener = listener;
    }
}
