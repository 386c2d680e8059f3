/*
 * During a collapse, writes each animated height into shared layout params and reapplies them to
 * the swipe listener's target view.
 */
package com.elvovia.ad;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

// Applies each animated height to the view being collapsed.
public class CollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SwipeToDismissListener swipeListener;
    public final ViewGroup.LayoutParams params;

    public CollapseUpdateListener(SwipeToDismissListener swipeListener, ViewGroup.LayoutParams params) {
        this.swipeListener = swipeListener;
        this.params = params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast requires an int animator such as ValueAnimator.ofInt; a float animator would
        // throw ClassCastException.
        params.height = (Integer) animation.getAnimatedValue();
        swipeListener.targetView.setLayoutParams(params);
    }
}
