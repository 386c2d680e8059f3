/*
 * Puts the immersive full screen flags back on the window's decor view whenever a visibility
 * change shows the status bar.
 */
package com.elvovia.ad.internal.view;

import android.view.View;
import android.view.Window;

// Hides the system bars again when they come back over a full screen ad.
public class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    /**
     * Non-sticky immersive mode with the stable, hide-navigation layout flags, so content stays
     * laid out full screen while the bars are hidden.
     */
    public static final int FULLSCREEN_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    public final FullscreenDialog fullscreenDialog;
    public final Window window;

    public SystemUiVisibilityListener(FullscreenDialog fullscreenDialog, Window window) {
        this.fullscreenDialog = fullscreenDialog;
        this.window = window;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Only the FULLSCREEN bit is tested: a change that shows just the navigation bar while the
        // status bar stays hidden is left alone.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            window.getDecorView().setSystemUiVisibility(FULLSCREEN_FLAGS);
        }
    }
}
