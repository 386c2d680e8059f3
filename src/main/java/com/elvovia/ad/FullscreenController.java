/*
 * Runs a full screen ad inside a dialog whose content is a single FrameLayout filled with the ad's
 * background colour. showAdView builds the primary view from the payload's default setting, and
 * recreateAdView replaces it with a secondary view built from the expanded setting. Each of them
 * sets the activity's requested orientation at once but attaches or hands off its view only
 * through a task posted to the main thread. Custom layout actions, size changes and drag gestures
 * arrive through the implemented listener interfaces and the gesture callback, and are passed on
 * to whichever views exist. The closed flag lets close run only once; after it, a close action
 * only reports the close to the AdController again, and the refresh action and dismiss do nothing.
 */
package com.elvovia.ad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.ScreenLayout;
import com.elvovia.ad.internal.SizeChangeListener;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutEvent;
import com.elvovia.ad.internal.ad.fullscreen.FullscreenSetting;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.view.FullscreenDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

// Handles a full screen ad.
public class FullscreenController
        implements SizeChangeListener, CustomLayoutView.ActionListener, FullscreenDialog.Listener {

    /**
     * Set once by close() and never cleared. dismiss and the refresh and close actions read it to
     * skip their work after teardown.
     */
    @NonNull public final AtomicBoolean closed = new AtomicBoolean(false);

    @NonNull public final Activity activity;
    @NonNull public final CreativeView adController;
    @NonNull public final AdController controller;
    @NonNull public final AdContext fullscreenContext;
    @NonNull public final FullscreenSetting adPayload;
    @NonNull public final AdConfig config;
    @NonNull public final AdConstants.AdListener playbackListener;
    @NonNull public final SdkDependencies appEnv;
    @NonNull public final ScreenLayout screenLayout;
    @NonNull public final FrameLayout rootLayout;
    // Dialog hosting the full screen ad; its window provides the display cutout insets.
    @NonNull public final FullscreenDialog cutoutHelper;
    /**
     * Captured in the constructor, before showAdView or recreateAdView change the requested
     * orientation, so close() can put back the value the activity had before the ad.
     */
    public final int originalOrientation;
    // The activity's screen state, saved when the ad is shown.
    @NonNull public final ScreenLayout screenState;
    public int savedOrientation;
    public int savedSystemUiFlags;

    @Nullable public FullscreenAdView primaryAdView;
    @Nullable public FullscreenAdView secondaryAdView;

    /**
     * Shared by every ad view this controller creates. When it fires, it acts on whichever primary
     * and secondary views exist at that moment.
     */
    @NonNull public final SwipeToDismissListener.SwipeCallback gestureCallback;
    /** Create a full screen ad view / controller. */
    public FullscreenController(
            @NonNull Activity activity,
            @NonNull CreativeView adController,
            @NonNull AdController controller,
            @NonNull AdContext fullscreenContext,
            @NonNull FullscreenSetting adPayload,
            @NonNull AdConfig config,
            @NonNull AdConstants.AdListener playbackListener,
            @NonNull SdkDependencies appEnv) {
        this.activity = activity;
        this.adController = adController;
        this.controller = controller;
        this.fullscreenContext = fullscreenContext;
        this.adPayload = adPayload;
        this.config = config;
        this.playbackListener = playbackListener;
        this.appEnv = appEnv;
        // Supplies the screen width and height that updateLayout reduces by the cutout insets.
        this.screenLayout = appEnv.screenLayout;

        // root view, inset by the display cutout in updateLayout()
        int boxBackgroundArgb = ViewUtil.toArgb(adPayload.backgroundColor);
        // The same ARGB colour is given to the root layout and to the dialog that hosts it.
        this.rootLayout = new FrameLayout(activity);
        rootLayout.setBackgroundColor(boxBackgroundArgb);
        this.cutoutHelper = new FullscreenDialog(this.activity, this, this.rootLayout, boxBackgroundArgb);

        // remember the orientation of the activity to restore it on close
        this.originalOrientation = this.activity.getRequestedOrientation();
        this.screenState = new ScreenLayout(activity);

        // Main-looper handler that posts the view attach, secondary-view and swap tasks, so those
        // tasks run on the UI thread whichever thread calls in.
        this.mainHandler = new Handler(Looper.getMainLooper());

        this.gestureCallback = new SwipeToDismissListener.SwipeCallback() {
            @Override
            public void onPlay() {
                // Each view field is copied to a local and null-checked, because either view may
                // be absent; for example, there is no secondary view until recreateAdView has
                // built one.
                FullscreenAdView primary = primaryAdView;
                if (primary != null) {
                    primary.updateLayout();
                }
                FullscreenAdView secondary = secondaryAdView;
                if (secondary != null) {
                    secondary.updateLayout();
                }
            }

            @Override
            public void onDrag(@NonNull View v, @Nullable Object tag) {
                // When a drag starts, the key set of each existing view's components map is passed
                // to ViewUtil.pauseAll.
                FullscreenAdView primary = primaryAdView;
                if (primary != null) {
                    ViewUtil.pauseAll(primary.components.keySet());
                }
                FullscreenAdView secondary = secondaryAdView;
                if (secondary != null) {
                    ViewUtil.pauseAll(secondary.components.keySet());
                }
            }
        };
    }

    /**
     * Returns true only if a running process whose name equals this app's package name has
     * foreground importance. A null process list gives false, and so does a match at any other
     * importance level.
     */
    public static boolean isAppInForeground(@NonNull Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
        if (running == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : running) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public void close() {
        // getAndSet lets the teardown run at most once. A second call returns here without
        // destroying or reporting anything again.
        if (closed.getAndSet(true)) {
            return;
        }
        if (primaryAdView != null) {
            primaryAdView.destroy();
        }
        if (secondaryAdView != null) {
            secondaryAdView.destroy();
        }
        this.cutoutHelper.dialog.dismiss();
        // The position is taken before stop() and is passed to controller.onClose after the
        // original orientation has been put back.
        final int position = adController.getPosition();
        adController.stop();
        // restore the original orientation
        this.activity.setRequestedOrientation(originalOrientation);
        this.controller.onClose(position);
    }

    /**
     * SENSOR_LANDSCAPE lets the sensor choose either landscape direction; setPortrait does the
     * same for the two portrait directions.
     */
    public void setLandscape() {
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public void setPortrait() {
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /** Last available size, used to detect changes in updateLayout. */
    public int lastWidth;

    /**
     * Both fields start at 0, so the first updateLayout with a non-zero available size always
     * reaches the ad views, while an available size of 0 by 0 would not.
     */
    public int lastHeight;

    // Applies the display cutout insets and propagates size changes to the ad views.
    public void updateLayout() {
        // The dialog's window and the root layout's MarginLayoutParams are used without checks.
        // Below API 28 (P), or before the decor view has insets, or when there is no cutout, all
        // four insets are 0.
        Window window = this.cutoutHelper.dialog.getWindow();
        WindowInsets rootWindowInsets;
        DisplayCutout displayCutout;
        FullscreenDialog.SafeInsets insets;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && (rootWindowInsets = window.getDecorView().getRootWindowInsets()) != null
                && (displayCutout = rootWindowInsets.getDisplayCutout()) != null) {
            insets = new FullscreenDialog.SafeInsets(
                    displayCutout.getSafeInsetLeft(),
                    displayCutout.getSafeInsetTop(),
                    displayCutout.getSafeInsetRight(),
                    displayCutout.getSafeInsetBottom());
        } else {
            insets = new FullscreenDialog.SafeInsets(0, 0, 0, 0);
        }

        ((ViewGroup.MarginLayoutParams) this.rootLayout.getLayoutParams())
                .setMargins(insets.left, insets.top, insets.right, insets.bottom);

        // Example: a 1080 by 2340 screen with a 90 px top safe inset gives margins of (0, 90, 0,
        // 0) and an available size of 1080 by 2250.
        int availableWidth = this.screenLayout.getWidth() - insets.left - insets.right;
        int availableHeight = this.screenLayout.getHeight() - insets.top - insets.bottom;

        // The ad views are told only when the available size changes, so repeated calls with the
        // same screen and insets only reapply the margins.
        if (availableWidth != lastWidth || availableHeight != lastHeight) {
            lastWidth = availableWidth;
            lastHeight = availableHeight;

            if (this.primaryAdView != null) {
                this.primaryAdView.updateLayout(availableWidth, availableHeight);
            }
            if (this.secondaryAdView != null) {
                this.secondaryAdView.updateLayout(availableWidth, availableHeight);
            }
        }
    }

    public void recreateAdView() {
        // Builds the expanded view in place of the default one. The primary view is destroyed and
        // dropped, and any old secondary view is emptied and replaced. MOVIE uses
        // FullscreenMovieAdView with the movie setting, and CUSTOM_LAYOUT uses FullscreenAdView
        // with the custom layout setting.
        this.rootLayout.removeAllViews();

        if (this.primaryAdView != null) {
            this.primaryAdView.destroy();
            this.primaryAdView.removeAllViews();
            this.primaryAdView = null;
        }

        if (this.secondaryAdView != null) {
            this.secondaryAdView.removeAllViews();
        }
        this.secondaryAdView = null;

        // CUSTOM_LAYOUT without a custom layout setting leaves secondaryAdView null, and
        // isFullscreenActive() then stays false.
        switch (adPayload.expandedSetting.kind) {
            case MOVIE:
                this.secondaryAdView =
                        new FullscreenMovieAdView(
                                activity,
                                appEnv,
                                adController,
                                fullscreenContext,
                                this,
                                adPayload.expandedSetting.movieSetting,
                                config,
                                this,
                                gestureCallback);
                break;
            case CUSTOM_LAYOUT:
                if (null == adPayload.expandedSetting.customLayoutSetting) {
                    break;
                }
                this.secondaryAdView =
                        new FullscreenAdView(
                                activity,
                                appEnv,
                                adController,
                                fullscreenContext,
                                this,
                                new FullscreenAdView.LayoutSpec(adPayload.expandedSetting.customLayoutSetting),
                                config,
                                playbackListener,
                                this,
                                gestureCallback);
                break;
            default:
                break;
        }

        // The activity orientation follows the new view immediately, while SecondaryAdViewTask
        // runs later on the main thread with this controller. With no secondary view, neither
        // happens and the orientation stays as it was.
        if (this.secondaryAdView != null) {
            // Adjust orientation to point to a new ad's configuration.
            final int requestedOrientation = this.secondaryAdView.getRequestedOrientation();
            this.activity.setRequestedOrientation(requestedOrientation);

            this.mainHandler.post(new SecondaryAdViewTask(this));
        }
    }

    public final Handler mainHandler;

    /**
     * Goes back to the default ad view, which also drops any secondary view. It then replays the
     * creative from its current position, or from 0 when the AdController has no assetController.
     */
    public void refresh() {
        this.showAdView();
        AdController adControl = this.controller;
        CreativeView creativeView = adControl.assetController;
        adControl.replay(creativeView == null ? 0 : creativeView.getPosition(), true);
    }

    /** Unless closed, report a click and optionally swap the ad view on the main thread. */
    public void dismiss(boolean swap) {
        // Callers in this file pass canClose() as swap. While the controller is open, the click is
        // always reported, but the view is swapped only when the current setting is closable.
        if (this.closed.get()) {
            return;
        }
        this.controller.onClick();
        if (swap) {
            this.mainHandler.post(new SwapAdViewTask(this));
        }
    }

    /**
     * Forwards the new size to the custom layout view of each existing ad view. Unlike
     * updateLayout, this does not subtract cutout insets or compare with lastWidth and lastHeight.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        if (primaryAdView != null) {
            primaryAdView.customLayoutView.onSizeChanged(width, height);
        }
        if (secondaryAdView != null) {
            secondaryAdView.customLayoutView.onSizeChanged(width, height);
        }
    }

    /**
     * position is used only when a close action arrives after teardown, so that the close can be
     * reported again.
     */
    @Override
    public void onCustomLayoutAction(@NonNull CustomLayoutEvent payload, final int position) {
        switch (payload.action) {
            case FULLSCREEN_REFRESH_AD:
                if (!closed.get()) {
                    this.refresh();
                }
                break;
            case FULLSCREEN_CLOSE_AD:
                if (!this.closed.get()) {
                    this.close();
                } else {
                    // already closed: only report the close again
                    this.controller.onClose(position);
                }
                break;
            case FULLSCREEN_TOGGLE_VOLUME:
                // Inverts whatever sound state the AdController reports. No closed check guards
                // this action.
                this.controller.setSoundEnabled(!this.controller.isSoundEnabled());
                break;
            case FULLSCREEN_EXPAND_AD:
                // Expansion is not carried out; after logging, the action is handled exactly like
                // FULLSCREEN_DISMISS_AD.
                this.appEnv.logger.log(
                        "PLAY_IN_FULLSCREEN feature is currently not supported (ResizableFullScreen).");
                dismiss(this.canClose());
                break;
            case FULLSCREEN_DISMISS_AD:
                dismiss(this.canClose());
                break;
            case FULLSCREEN_OPEN_URL:
                final String openURL = payload.url;
                // A missing URL ends the action with nothing opened.
                if (openURL == null) {
                    break;
                }
                this.controller.openUrl(openURL);
                break;
            case HANDLE_FATALITY:
                this.controller.onFatalError();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the setting for the current mode: the expanded setting while a secondary view exists,
     * and the default setting otherwise. A custom layout setting wins over a movie setting, and
     * false is returned when neither is set. For example, in default mode with a custom layout
     * whose closable is false, the result is false even if the movie setting is closable.
     */
    public final boolean canClose() {
        if (this.isFullscreenActive()) {
            if (adPayload.expandedSetting.customLayoutSetting != null) return adPayload.expandedSetting.customLayoutSetting.closable;
            if (adPayload.expandedSetting.movieSetting != null) return adPayload.expandedSetting.movieSetting.closable;
        } else {
            if (adPayload.defaultSetting.customLayoutSetting != null) return adPayload.defaultSetting.customLayoutSetting.closable;
            if (adPayload.defaultSetting.movieSetting != null) return adPayload.defaultSetting.movieSetting.closable;
        }
        return false;
    }

    /**
     * Size of the creative view, not of rootLayout or of the area left after the insets.
     */
    public int getAdWidth() {
        return this.adController.getWidth();
    }

    public int getAdHeight() {
        return this.adController.getHeight();
    }

    /**
     * True exactly while a secondary view exists, that is, after recreateAdView has built one and
     * before showAdView clears it.
     */
    public boolean isFullscreenActive() {
        return this.secondaryAdView != null;
    }

    // Show the main ad view.
    public final void showAdView() {
        // rootLayout and any secondary view are cleared first, so the new primary view starts from
        // an empty root.
        this.rootLayout.removeAllViews();

        if (this.secondaryAdView != null) {
            this.secondaryAdView.destroy();
            this.secondaryAdView.removeAllViews();
            this.secondaryAdView = null;
        }

        if (this.primaryAdView != null) {
            // make sure the old ad view no longer holds any children
            this.primaryAdView.removeAllViews();
        }
        this.primaryAdView = null;

        // Filled by the switch below; the MOVIE spec also carries fullscreenContext.adInfo.
        FullscreenAdView.LayoutSpec showSettings = null;

        // MOVIE builds from the movie setting, CUSTOM_LAYOUT from the custom layout setting. Any
        // other kind returns here with no primary view, leaving the orientation unchanged.
        switch (adPayload.defaultSetting.kind) {
            case MOVIE:
                showSettings =
                        new FullscreenAdView.LayoutSpec(
                                adPayload.defaultSetting.movieSetting,
                                fullscreenContext.adInfo);
                break;
            case CUSTOM_LAYOUT:
                if (adPayload.defaultSetting.customLayoutSetting != null) {
                    showSettings = new FullscreenAdView.LayoutSpec(adPayload.defaultSetting.customLayoutSetting);
                }
                break;
            default:
                return;
        }
        this.primaryAdView =
                new FullscreenAdView(
                        this.activity,
                        appEnv,
                        this.adController,
                        this.fullscreenContext,
                        this,
                        showSettings,
                        this.config,
                        this.playbackListener,
                        this,
                        this.gestureCallback);
        // Adjust orientation to point to a new ad's configuration.
        int requestedOrientation = this.primaryAdView.getRequestedOrientation();
        // Orientation is set synchronously here, while the view is attached only when the posted
        // task runs.
        this.activity.setRequestedOrientation(requestedOrientation);

        // Add the new view to rootLayout on the main thread.
        this.mainHandler.post(
                new MainThreadTask() {
                    @Override
                    public void execute() {
                        // prepare() is called before addView, and both run on the main thread.
                        primaryAdView.prepare();
                        rootLayout.addView(primaryAdView);
                    }
                });
    }

}
