package com.elvovia.ad;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

// Applies each animated height to the view being collapsed.
public class CollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SwipeToDismissListener outer;
    public final ViewGroup.LayoutParams params;

    public CollapseUpdateListener(SwipeToDismissListener outer, ViewGroup.LayoutParams params) {
        this.outer = outer;
        this.params = params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        params.height = (Integer) animation.getAnimatedValue();
        outer.targetView.setLayoutParams(params);
    }
}
