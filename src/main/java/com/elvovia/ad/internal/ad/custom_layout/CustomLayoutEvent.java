/*
 * Holds one action-and-URL pair; CustomLayoutConfig keeps a list of these as its controls, and the
 * Action enum lists the nine actions a control can carry.
 */
package com.elvovia.ad.internal.ad.custom_layout;

// A control's event: its action and, for OPEN_URL, the URL.
public class CustomLayoutEvent {
    public enum Action {
        NONE,
        TOGGLE_PAUSE,
        FULLSCREEN_DISMISS_AD,
        FULLSCREEN_EXPAND_AD,
        FULLSCREEN_TOGGLE_VOLUME,
        FULLSCREEN_REFRESH_AD,
        FULLSCREEN_CLOSE_AD,
        FULLSCREEN_OPEN_URL,
        HANDLE_FATALITY
    }

    public final Action action;
    public final String url;

    public CustomLayoutEvent(Action action, String url) {
        this.action = action;
        this.url = url;
    }
}
