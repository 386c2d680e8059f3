package com.elvovia.ad;

import android.view.View;

// Lays out a custom layout view's creative at the view's size, and again as the view changes size.
public class LayoutController {
    public final CreativeView creativeView;

    public LayoutController(CreativeView creativeView) {
        this.creativeView = creativeView;
    }

    public void attach(final CustomLayoutView view) {
        view.updateLayout(creativeView.getDurationMs(), view.getWidth(), view.getHeight());
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    view.updateLayout(creativeView.getDurationMs(), right - left, bottom - top);
                }
            }
        });
    }
}
