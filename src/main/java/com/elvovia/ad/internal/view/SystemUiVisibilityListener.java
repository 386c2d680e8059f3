package com.elvovia.ad.internal.view;

import android.view.View;
import android.view.Window;

// Hides the system bars again when they come back over a full screen ad.
public class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public static final int FULLSCREEN_FLAGS = 2822;

    public final FullscreenDialog fullscreenDialog;
    public final Window window;

    public SystemUiVisibilityListener(FullscreenDialog fullscreenDialog, Window window) {
        this.fullscreenDialog = fullscreenDialog;
        this.window = window;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            window.getDecorView().setSystemUiVisibility(FULLSCREEN_FLAGS);
        }
    }
}
