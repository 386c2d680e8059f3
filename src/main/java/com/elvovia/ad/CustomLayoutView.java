/*
 * bind stacks the creative, the progress text and the control bar as children. applyConfig
 * rebuilds the buttons from a config and replaces any HTML web view, so it should follow bind,
 * which supplies the controller. A tap on a control goes through dispatch with the creative's
 * current position, and it reaches both listeners when both are set. updateLayout and
 * updateProgress resize the creative and update the countdown.
 */
package com.elvovia.ad;

import android.content.Context;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutEvent;
import com.elvovia.ad.internal.context.AdContext;

import java.util.Locale;

/**
 * Shows a creative with the controls of a custom layout config, its progress and an optional
 * HTML part. A tapped control's event goes to the event listener (in-feed) or the action listener
 * (full screen).
 */
public class CustomLayoutView extends FrameLayout {
    public interface EventListener {
        void handleEvent(CustomLayoutEvent event, int position);
    }

    public interface ActionListener {
        void onCustomLayoutAction(CustomLayoutEvent event, int position);
    }

    public CreativeView creativeView;
    public AdContext adContext;
    public AdController controller;
    public EventListener eventListener;
    public ActionListener actionListener;
    public final LinearLayout controlBar;
    public final TextView progressView;
    public WebView htmlView;

    public CustomLayoutView(Context context) {
        super(context);
        controlBar = new LinearLayout(context);
        progressView = new TextView(context);
    }

    public void bind(CreativeView creativeView, AdContext adContext, AdController controller,
            EventListener eventListener, ActionListener actionListener) {
        // Clearing the children keeps a rebind from stacking old views. htmlView still refers to
        // the removed view until applyConfig drops it.
        removeAllViews();
        this.creativeView = creativeView;
        this.adContext = adContext;
        this.controller = controller;
        this.eventListener = eventListener;
        this.actionListener = actionListener;
        // Android refuses to add a view that already has a parent, so the creative is first
        // detached from any earlier container.
        ViewHelper.removeFromParent(creativeView);
        addView(creativeView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        addView(controlBar, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public void applyConfig(CustomLayoutConfig config) {
        controlBar.removeAllViews();
        for (final CustomLayoutEvent control : config.controls) {
            Button button = new Button(getContext());
            // An action name becomes its label: FULLSCREEN_TOGGLE_VOLUME becomes "toggle volume",
            // and FULLSCREEN_CLOSE_AD becomes "close ad".
            button.setText(control.action.name().replace("FULLSCREEN_", "").replace('_', ' ')
                    .toLowerCase(Locale.ROOT));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button captures its own final control, so it dispatches its own event.
                    dispatch(control);
                }
            });
            controlBar.addView(button);
        }
        // The previous HTML part is dropped so that successive configs don't leave several web
        // views.
        if (htmlView != null) {
            removeView(htmlView);
            htmlView = null;
        }
        if (config.html != null) {
            htmlView = new WebView(getContext());
            // The client gets the controller from bind, which is null if bind hasn't run.
            htmlView.setWebViewClient(new AdWebViewClient(controller));
            htmlView.loadDataWithBaseURL(null, config.html, "text/html", "utf-8", null);
            addView(htmlView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void dispatch(CustomLayoutEvent event) {
        // With no creative bound, events report position 0.
        int position = creativeView != null ? creativeView.getPosition() : 0;
        if (eventListener != null) {
            eventListener.handleEvent(event, position);
        }
        if (actionListener != null) {
            actionListener.onCustomLayoutAction(event, position);
        }
    }

    public void onSizeChanged(int width, int height) {
        updateLayout(creativeView != null ? creativeView.getDurationMs() : 0, width, height);
    }

    /** Fits the creative into width x height keeping the ad's aspect; progress shows for movies. */
    public void updateLayout(int durationMs, int width, int height) {
        // Visibility is set before the early return, so a zero duration hides the progress even
        // when there is no creative or no size.
        progressView.setVisibility(durationMs > 0 ? VISIBLE : GONE);
        if (creativeView == null || width <= 0 || height <= 0) {
            return;
        }
        Size size = adContext != null ? adContext.ad.movieSize : null;
        int w = width;
        int h = height;
        if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
            // For example, a 1080x1920 view and a 1280x720 movie give scales of 0.84375 and 2.667.
            // The smaller one wins, so the creative is 1080x607, with 607.5 truncated.
            double scale = Math.min((double) width / size.getWidth(),
                    (double) height / size.getHeight());
            w = (int) (size.getWidth() * scale);
            h = (int) (size.getHeight() * scale);
        }
        creativeView.setLayoutParams(new LayoutParams(w, h, Gravity.CENTER));
    }

    public void updateProgress(int positionMs, int durationMs) {
        // Whole seconds are truncated: with a 3000 ms duration at 1500 ms the view shows 1. A
        // position past the duration clamps to 0.
        int remaining = Math.max(0, durationMs - positionMs) / 1000;
        progressView.setText(String.valueOf(remaining));
    }
}
