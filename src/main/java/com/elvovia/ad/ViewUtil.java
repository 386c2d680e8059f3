package com.elvovia.ad;

import android.graphics.Color;
import android.view.View;

import java.util.Set;

public class ViewUtil {
    public static int toArgb(String color) {
        return color == null ? Color.BLACK : Color.parseColor(color);
    }

    // Stops the playback of every creative view among the views.
    public static void pauseAll(Set<View> views) {
        for (View view : views) {
            if (view instanceof CreativeView) {
                ((CreativeView) view).stop();
            }
        }
    }
}
