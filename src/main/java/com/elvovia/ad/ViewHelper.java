/*
 * Detaches a view from a ViewGroup parent, and tests a ratio against a threshold.
 */
package com.elvovia.ad;

import android.view.View;
import android.view.ViewGroup;

public class ViewHelper {
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static boolean meetsThreshold(double ratio, double threshold) {
        // Inclusive, so a ratio of 0.5 meets a threshold of 0.5.
        return ratio >= threshold;
    }
}
