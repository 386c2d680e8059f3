/*
 * Reads screen metrics from the context's resources on each call, so the values follow the current
 * display and configuration.
 */
package com.elvovia.ad.internal;

import android.app.Activity;
import android.content.Context;

// The screen's size in px and, for an activity, its orientation and system UI flags.
public class ScreenLayout {
    public final Context context;

    public ScreenLayout(Context context) {
        this.context = context;
    }

    public int getWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Activities report their requested orientation and other contexts the configuration's current
     * one; the two use different constant sets.
     */
    public int getOrientation() {
        return context instanceof Activity ? ((Activity) context).getRequestedOrientation()
                : context.getResources().getConfiguration().orientation;
    }

    public int getSystemUiFlags() {
        // Contexts that are not activities report 0.
        return context instanceof Activity
                ? ((Activity) context).getWindow().getDecorView().getSystemUiVisibility() : 0;
    }
}
