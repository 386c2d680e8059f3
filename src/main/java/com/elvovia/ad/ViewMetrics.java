package com.elvovia.ad;

import android.graphics.Rect;
import android.view.View;

public class ViewMetrics {
    public static long area(Rect rect) {
        return (long) Math.max(0, rect.width()) * Math.max(0, rect.height());
    }

    // Views with a greater z are drawn above.
    public static float zOrder(View view) {
        return view.getZ();
    }
}
