/*
 * Enumerates the four click actions an ad can be set up with.
 */
package com.elvovia.ad.internal.ad;

public enum ClickAction {
    REDIRECT_IN_BROWSER,
    REDIRECT_IN_WEBVIEW,
    BEACON,
    REDIRECT_TO_APP
}
