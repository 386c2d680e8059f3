package com.elvovia.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

// Once collapsed, the view gets its height and look back, and a full screen ad view is closed.
public class CollapseAnimatorListener extends AnimatorListenerAdapter {
    public final SwipeToDismissListener outer;
    public final ViewGroup.LayoutParams params;
    public final int height;

    public CollapseAnimatorListener(SwipeToDismissListener outer, ViewGroup.LayoutParams params,
            int height) {
        this.outer = outer;
        this.params = params;
        this.height = height;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        params.height = height;
        outer.targetView.setLayoutParams(params);
        outer.targetView.setAlpha(1);
        outer.targetView.setTranslationX(0);
        outer.targetView.setTranslationY(0);
        if (outer.targetView instanceof FullscreenAdView) {
            ((FullscreenAdView) outer.targetView).dialogListener.close();
        }
    }
}
