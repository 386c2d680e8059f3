/*
 * A full screen layout for a movie setting that takes the ad info text from the ad context and has
 * no playback listener. prepare therefore binds with a null controller, and the setting's closable
 * flag decides the close control and the swipe.
 */
package com.elvovia.ad;

import android.app.Activity;

import com.elvovia.ad.internal.ad.fullscreen.FullscreenSetting;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.view.FullscreenDialog;

// The expanded layout of a movie: the movie with the movie setting's controls.
public class FullscreenMovieAdView extends FullscreenAdView {
    public FullscreenMovieAdView(Activity activity, SdkDependencies dependencies,
            CreativeView creativeView, AdContext adContext, FullscreenDialog.Listener dialogListener,
            FullscreenSetting.MovieSetting movieSetting, AdConfig config,
            CustomLayoutView.ActionListener actionListener,
            SwipeToDismissListener.SwipeCallback swipeCallback) {
        // adContext.adInfo is read while the arguments are evaluated, so a null adContext throws
        // before the view is built.
        super(activity, dependencies, creativeView, adContext, dialogListener,
                new LayoutSpec(movieSetting, adContext.adInfo), config, null, actionListener,
                swipeCallback);
    }
}
