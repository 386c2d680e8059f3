package com.elvovia.ad.internal.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;

import com.elvovia.ad.internal.SizeChangeListener;

/**
 * The dialog a full screen ad shows in: its outer rootLayout, in the background color, holds the
 * controller's layout as contentView, whose size changes (the size left by the display cutout)
 * it reports to the listener.
 */
public class FullscreenDialog {
    public interface Listener extends SizeChangeListener {
        void close();
    }

    // The display cutout's safe insets in px.
    public static class SafeInsets {
        public final int left;
        public final int top;
        public final int right;
        public final int bottom;

        public SafeInsets(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    public final Listener listener;
    public final Dialog dialog;
    public final FrameLayout rootLayout;
    public final FrameLayout contentView;

    public FullscreenDialog(Activity activity, final Listener listener, FrameLayout contentView,
            int backgroundColor) {
        this.listener = listener;
        this.contentView = contentView;
        this.dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.rootLayout = new FrameLayout(activity);
        rootLayout.setBackgroundColor(backgroundColor);
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    listener.onSizeChanged(right - left, bottom - top);
                }
            }
        });
    }
}
