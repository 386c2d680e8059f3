/*
 * Finishes a collapse that CollapseUpdateListener animated frame by frame on the same layout
 * params. It restores the target view's saved height, opacity and translation so the view can be
 * reused, then closes the dialog when the target is a FullscreenAdView.
 */
package com.elvovia.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

// Once collapsed, the view gets its height and look back, and a full screen ad view is closed.
public class CollapseAnimatorListener extends AnimatorListenerAdapter {
    public final SwipeToDismissListener swipeListener;
    public final ViewGroup.LayoutParams params;
    public final int height;

    public CollapseAnimatorListener(SwipeToDismissListener swipeListener, ViewGroup.LayoutParams params,
            int height) {
        this.swipeListener = swipeListener;
        this.params = params;
        this.height = height;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // These are the same params object that the update listener shrank on each frame, so the
        // saved height has to be written back.
        params.height = height;
        swipeListener.targetView.setLayoutParams(params);
        swipeListener.targetView.setAlpha(1);
        swipeListener.targetView.setTranslationX(0);
        swipeListener.targetView.setTranslationY(0);
        if (swipeListener.targetView instanceof FullscreenAdView) {
            ((FullscreenAdView) swipeListener.targetView).dialogListener.close();
        }
    }
}
