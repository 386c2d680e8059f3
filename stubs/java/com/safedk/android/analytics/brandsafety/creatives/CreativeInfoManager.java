// Stand-in for the SafeDK SDK's class of this name: only what this library calls.
// The response hooks hand back the response they are given.
package com.safedk.android.analytics.brandsafety.creatives;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public final class CreativeInfoManager {
    private CreativeInfoManager() {}

    public static void onResourceLoaded(String sdk, WebView v, String url) {
    }

    public static void onWebViewPageFinished(String sdk, WebView v, String url) {
    }

    public static WebResourceResponse onWebViewResponseWithHeaders(
            String sdk, WebView v, WebResourceRequest req, WebResourceResponse resp) {
        return resp;
    }

    public static WebResourceResponse onWebViewResponse(
            String sdk, WebView v, String url, WebResourceResponse resp) {
        return resp;
    }

    public static void onOverrideUrlLoading(String sdk, WebView v, String url, boolean result) {
    }
}
