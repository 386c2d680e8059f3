/*
 * Shows an ad full screen on the main thread by wrapping the controller's current creative view in
 * a FullscreenController and presenting its dialog. It registers that controller on the
 * AdController, sets orientation from the ad, enters fullscreen and records the screen's
 * orientation and system UI flags before touching the window. It then hides the system bars by API
 * level, sets content and dismissal handling, shows the dialog and stretches it to the full
 * screen. With no creative view it reports an error at position 0 and shows nothing.
 */
package com.elvovia.ad;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ad.format_config.FormatConfig;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.view.FullscreenDismissListener;
import com.elvovia.ad.internal.view.FullscreenDialog;
import com.elvovia.ad.internal.view.SystemUiVisibilityListener;
import com.safedk.android.internal.special.SpecialsBridge;

public class FullscreenShowTask extends MainThreadTask {
    public final AdController controller;
    public final Activity activity;
    public final AdContext context;
    public final FormatConfig formatConfig;

    public FullscreenShowTask(AdController controller, Activity activity, AdContext context, FormatConfig formatConfig) {
        this.controller = controller;
        this.activity = activity;
        this.context = context;
        this.formatConfig = formatConfig;
    }

    @Override
    public void execute() {
        CreativeView assetController = this.controller.assetController;
        // Checked first because everything below builds the fullscreen view around this creative
        // view.
        if (assetController == null) {
            this.controller.showErrorWithCode(
                new AdError(ErrorCode.AD_CONTROLLER_AD_VIEW_UNAVAILABLE_SHOW_FULLSCREEN),
                0
            );
            return;
        }
        FullscreenController fullscreenView = new FullscreenController(
            this.activity,
            this.controller.assetController,
            this.controller,
            this.context,
            this.formatConfig.fullscreenSetting,
            this.context.config,
            this.controller,
            this.controller.dependencies
        );
        this.controller.fullScreenActivityHolder = fullscreenView;
        if (fullscreenView.adController.isLandscape()) {
            fullscreenView.setLandscape();
        } else {
            fullscreenView.setPortrait();
        }
        fullscreenView.adController.enterFullscreen();
        fullscreenView.showAdView();
        // Orientation and system UI flags are read after setLandscape or setPortrait and
        // showAdView have run, so the saved values are those at this point.
        fullscreenView.savedOrientation = fullscreenView.screenState.getOrientation();
        fullscreenView.savedSystemUiFlags = fullscreenView.screenState.getSystemUiFlags();

        FullscreenDialog fullscreenWindow = fullscreenView.cutoutHelper;
        // Hardware acceleration and the no-title feature are set before setContentView, as
        // requestWindowFeature only takes effect before content is added.
        fullscreenWindow.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        fullscreenWindow.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = fullscreenWindow.dialog.getWindow();
        int sdkInt = Build.VERSION.SDK_INT;
        // hide the system bars and draw into the display cutout
        if (sdkInt >= Build.VERSION_CODES.R) {
            // On API 30 and above the insets controller hides status and navigation bars and lets
            // a swipe show them briefly; the window stops fitting system windows so content can
            // extend under them.
            window.getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setDecorFitsSystemWindows(false);
            window.getDecorView().getWindowInsetsController()
                    .hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            window.getInsetsController().setSystemBarsBehavior(
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else if (sdkInt >= Build.VERSION_CODES.P) {
            // On API 28 and 29 the cutout mode is set as on newer versions, while bars are hidden
            // through the legacy fullscreen flags and a listener that reacts to system UI
            // visibility changes.
            window.getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(SystemUiVisibilityListener.FULLSCREEN_FLAGS);
            decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(fullscreenWindow, window));
        } else {
            // Below API 28 there is no cutout mode, so only the legacy flags and listener are
            // used.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(SystemUiVisibilityListener.FULLSCREEN_FLAGS);
            decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(fullscreenWindow, window));
        }
        // The content view is placed in the root layout, which then becomes the dialog content;
        // the dismiss listener receives the same FullscreenDialog.
        fullscreenWindow.rootLayout.addView(fullscreenWindow.contentView);
        fullscreenWindow.dialog.setContentView(fullscreenWindow.rootLayout);
        fullscreenWindow.dialog.setOnDismissListener(new FullscreenDismissListener(fullscreenWindow));
        // FLAG_NOT_FOCUSABLE is set only while dialogShow runs and is cleared right after.
        fullscreenWindow.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        SpecialsBridge.dialogShow(fullscreenWindow.dialog);
        fullscreenWindow.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // A copy of the current attributes is changed to MATCH_PARENT in both dimensions and
        // applied, so the dialog fills the screen while keeping its other attributes.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(fullscreenWindow.dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        fullscreenWindow.dialog.getWindow().setAttributes(params);
    }
}
