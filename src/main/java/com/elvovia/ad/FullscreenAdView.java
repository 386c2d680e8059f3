/*
 * prepare binds the creative into a CustomLayoutView with the controls from layoutConfig and adds
 * any ad info text. It also installs a SwipeToDismissListener whose tap dispatches a dismiss event
 * and which gets the swipe callback only on closable layouts. destroy removes touch handling and
 * detaches the creative so another layout can take it. Layout and progress calls go to the
 * CustomLayoutView using the creative's duration. Construct, then prepare, then update, then
 * destroy.
 */
package com.elvovia.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutEvent;
import com.elvovia.ad.internal.ad.fullscreen.FullscreenSetting;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.view.FullscreenDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One layout of a full screen ad: the creative in a CustomLayoutView with the layout's controls.
 * A tap dismisses (clicks) the ad; on a closable layout a swipe closes it.
 */
public class FullscreenAdView extends FrameLayout {
    // The default or expanded layout to show: a movie setting or a custom layout setting.
    public static class LayoutSpec {
        /**
         * Each constructor sets exactly one of movieSetting and customLayoutSetting and leaves the
         * other null.
         */
        public final FullscreenSetting.MovieSetting movieSetting;
        public final FullscreenSetting.CustomLayoutSetting customLayoutSetting;
        public final String adInfo;

        public LayoutSpec(FullscreenSetting.CustomLayoutSetting customLayoutSetting) {
            this.movieSetting = null;
            this.customLayoutSetting = customLayoutSetting;
            this.adInfo = null;
        }

        public LayoutSpec(FullscreenSetting.MovieSetting movieSetting, String adInfo) {
            this.movieSetting = movieSetting;
            this.customLayoutSetting = null;
            this.adInfo = adInfo;
        }
    }

    public final Activity activity;
    public final SdkDependencies dependencies;
    public final CreativeView creativeView;
    public final AdContext adContext;
    public final FullscreenDialog.Listener dialogListener;
    public final LayoutSpec spec;
    public final AdConfig config;
    public final AdConstants.AdListener playbackListener;
    public final CustomLayoutView.ActionListener actionListener;
    public final SwipeToDismissListener.SwipeCallback swipeCallback;
    public final CustomLayoutView customLayoutView;
    // The views of this layout by role; a drag pauses them.
    public final Map<View, String> components = new LinkedHashMap<>();

    public FullscreenAdView(Activity activity, SdkDependencies dependencies,
            CreativeView creativeView, AdContext adContext, FullscreenDialog.Listener dialogListener,
            LayoutSpec spec, AdConfig config, AdConstants.AdListener playbackListener,
            CustomLayoutView.ActionListener actionListener,
            SwipeToDismissListener.SwipeCallback swipeCallback) {
        super(activity);
        this.activity = activity;
        this.dependencies = dependencies;
        this.creativeView = creativeView;
        this.adContext = adContext;
        this.dialogListener = dialogListener;
        this.spec = spec;
        this.config = config;
        this.playbackListener = playbackListener;
        this.actionListener = actionListener;
        this.swipeCallback = swipeCallback;
        this.customLayoutView = new CustomLayoutView(activity);
        components.put(creativeView, "creative");
        components.put(customLayoutView, "layout");
    }

    public boolean isClosable() {
        // Without a spec, the layout isn't closable and gets an empty control list.
        if (spec == null) {
            return false;
        }
        // The movie setting takes precedence when it is set.
        return spec.movieSetting != null ? spec.movieSetting.closable
                : spec.customLayoutSetting != null && spec.customLayoutSetting.closable;
    }

    /** The layout's controls: a custom layout's own, or sound and (when closable) close. */
    public CustomLayoutConfig layoutConfig() {
        if (spec != null && spec.customLayoutSetting != null) {
            // A custom layout's config is used as is, with no sound or close control added.
            return spec.customLayoutSetting.config;
        }
        List<CustomLayoutEvent> controls = new ArrayList<>();
        if (spec != null) {
            // A movie layout always gets the sound toggle first, and the close control follows
            // only when the layout is closable.
            controls.add(new CustomLayoutEvent(CustomLayoutEvent.Action.FULLSCREEN_TOGGLE_VOLUME, null));
            if (isClosable()) {
                controls.add(new CustomLayoutEvent(CustomLayoutEvent.Action.FULLSCREEN_CLOSE_AD, null));
            }
        }
        return new CustomLayoutConfig(controls, null);
    }

    public void prepare() {
        // A non-AdController listener, including the null that FullscreenMovieAdView passes,
        // leaves the web view client with a null controller. No event listener is given, so taps
        // reach only actionListener.
        AdController controller = playbackListener instanceof AdController
                ? (AdController) playbackListener : null;
        customLayoutView.bind(creativeView, adContext, controller, null, actionListener);
        customLayoutView.applyConfig(layoutConfig());
        if (spec != null && spec.adInfo != null) {
            TextView info = new TextView(activity);
            info.setText(spec.adInfo);
            // The info text sits inside customLayoutView, so the next bind's removeAllViews clears
            // it too.
            customLayoutView.addView(info, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        }
        addView(customLayoutView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // The tap goes through customLayoutView.dispatch so the dismiss event carries the
        // creative's position. Non-closable layouts get no swipe callback.
        setOnTouchListener(new SwipeToDismissListener(this, null,
                new SwipeToDismissListener.ClickHandler() {
                    @Override
                    public void handleEvent(float x, float y) {
                        customLayoutView.dispatch(new CustomLayoutEvent(
                                CustomLayoutEvent.Action.FULLSCREEN_DISMISS_AD, null));
                    }
                }, isClosable() ? swipeCallback : null));
    }

    public void destroy() {
        // The touch listener is removed first so that no tap or swipe reaches a torn-down layout.
        setOnTouchListener(null);
        // The creative is detached so the next layout can bind it without a parent conflict.
        ViewHelper.removeFromParent(creativeView);
        customLayoutView.removeAllViews();
    }

    public void updateLayout() {
        // Before layout the width and height are 0, and CustomLayoutView.updateLayout then only
        // sets the progress visibility.
        updateLayout(getWidth(), getHeight());
    }

    /** Fits the creative to width x height, the size available before this view is laid out. */
    public void updateLayout(int width, int height) {
        customLayoutView.updateLayout(creativeView.getDurationMs(), width, height);
    }

    public void updatePosition(int positionMs) {
        customLayoutView.updateProgress(positionMs, creativeView.getDurationMs());
    }

    public int getRequestedOrientation() {
        // The sensor variants let the device rotate between both landscape or both portrait
        // directions.
        return creativeView.isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }
}
