/*
 * A FrameLayout that carries the layout params for its children; MovieView passes
 * childLayoutParams to addView when it attaches itself.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.widget.FrameLayout;

// Holds a creative's content; each child gets childLayoutParams.
public class ContainerView extends FrameLayout {
    public FrameLayout.LayoutParams childLayoutParams;

    public ContainerView(Context context, FrameLayout.LayoutParams childLayoutParams) {
        super(context);
        this.childLayoutParams = childLayoutParams;
    }
}
