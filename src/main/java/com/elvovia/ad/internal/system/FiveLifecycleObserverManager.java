package com.elvovia.ad.internal.system;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elvovia.ad.internal.ViewLifecycleObserver;
import com.elvovia.ad.internal.util.WeakReferenceList;

/**
 * Marks the registered observers active while an activity of the app is resumed; an attached
 * observer that becomes active is told its view is visible.
 */
public class FiveLifecycleObserverManager implements Application.ActivityLifecycleCallbacks {
    public final WeakReferenceList<ViewLifecycleObserver> observers = new WeakReferenceList<>();
    public int resumedCount = 0;

    public void register(ViewLifecycleObserver observer) {
        observer.active = resumedCount > 0;
        observers.add(observer);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
        for (ViewLifecycleObserver observer : observers.snapshot()) {
            if (!observer.active) {
                observer.active = true;
                if (observer.attached) {
                    observer.listener.onVisible();
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedCount = Math.max(0, resumedCount - 1);
        if (resumedCount == 0) {
            for (ViewLifecycleObserver observer : observers.snapshot()) {
                observer.active = false;
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
