package com.elvovia.ad.internal.system;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elvovia.ad.internal.ViewLifecycleObserver;
import com.elvovia.ad.internal.util.WeakReferenceList;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Marks the registered observers active while an activity of the app is resumed; an attached
 * observer that becomes active is told its view is visible.
 */
public class FiveLifecycleObserverManager implements Application.ActivityLifecycleCallbacks {
    public final WeakReferenceList<ViewLifecycleObserver> observers = new WeakReferenceList<>();
    public final Set<Activity> resumedActivities =
            Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    /**
     * The SDK may start while an activity is resumed, its resume reported before this manager was
     * registered: the activities resumed now are read from the app's activity records.
     */
    public FiveLifecycleObserverManager() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread")
                    .invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            for (Object record : ((Map<?, ?>) activitiesField.get(activityThread)).values()) {
                Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                if ((Boolean) Activity.class.getMethod("isResumed").invoke(activity)) {
                    resumedActivities.add(activity);
                }
            }
        } catch (Exception e) {
            // Without the records, only the resumes that follow are known.
        }
    }

    public void register(ViewLifecycleObserver observer) {
        observer.active = !resumedActivities.isEmpty();
        observers.add(observer);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivities.add(activity);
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
        resumedActivities.remove(activity);
        if (resumedActivities.isEmpty()) {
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
