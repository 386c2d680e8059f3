/*
 * Routes a WebView's navigation inside an ad creative: special macro URLs become calls on the
 * AdController that the listener must be, and any other URL loads normally. Each callback first
 * runs the WebViewClient default, then passes the page, resource or response through
 * CreativeInfoManager, returning what that call returns for intercepted requests.
 * shouldOverrideUrlLoading decides through shouldOverrideUrlLoadingInternal and reports that
 * decision before returning it.
 */
package com.elvovia.ad;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorCode;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

public class AdWebViewClient extends WebViewClient {
    /**
     * Cast to AdController on every macro URL, so a listener of another type throws
     * ClassCastException, which the outer catch logs.
     */
    public final AdConstants.AdListener listener;

    public AdWebViewClient(AdConstants.AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        super.onLoadResource(webView, url);
        CreativeInfoManager.onResourceLoaded("com.elvovia.ad",webView, url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        CreativeInfoManager.onWebViewPageFinished("com.elvovia.ad",webView, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        WebResourceResponse webResourceResponse = super.shouldInterceptRequest(webView, webResourceRequest);
        return CreativeInfoManager.onWebViewResponseWithHeaders("com.elvovia.ad",webView, webResourceRequest, webResourceResponse);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        WebResourceResponse webResourceResponse = super.shouldInterceptRequest(webView, url);
        return CreativeInfoManager.onWebViewResponse("com.elvovia.ad",webView, url, webResourceResponse);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Logger.d("LINE|SafeDK: Execution> Lcom/elvovia/ad/c0;->shouldOverrideUrlLoading(Landroid/webkit/WebView;Ljava/lang/String;)Z");
        boolean result = shouldOverrideUrlLoadingInternal(webView, url);
        CreativeInfoManager.onOverrideUrlLoading("com.elvovia.ad",webView, url, result);
        return result;
    }

    /**
     * Returns true when a macro URL was handled and the WebView should not load it, and false for
     * ordinary URLs; any throwable is logged and reported as handled.
     */
    public boolean shouldOverrideUrlLoadingInternal(WebView view, String url) {
        try {
            // the user has clicked the ad.
            if (url.equals("https://macro.fivecdm.com/click")) {
                ((AdController)listener).onClick();
                return true;
            }
            // The close macro passes the current playback position, or 0 when no asset controller
            // exists.
            if (url.equals("https://macro.fivecdm.com/closeDeprecated")) {
                AdController c = (AdController) listener;
                c.onClose(c.assetController != null ? c.assetController.getPosition() : 0);
                return true;
            }
            String choicePrefix = "https://macro.fivecdm.com/choice";
            if (! url.startsWith(choicePrefix)) {
                return false;
            }
            // The answer index is the text after the choice prefix, so a URL ending in choice2
            // gives 2. If parsing fails, an HTML content error is shown and onQuestionnaireAnswer
            // still runs with -1.
            int choiceIndex = -1;
            try {
                choiceIndex = Integer.parseInt(url.replace(choicePrefix, ""));
            } catch (Throwable e) {
                AdController c = (AdController) listener;
                c.showErrorWithCode(
                    new AdError(ErrorCode.HTML_CONTENT_ERROR, null, e, null),
                    c.assetController != null ? c.assetController.getPosition() : 0
                );
            }
            AdController c = (AdController) listener;
            c.onQuestionnaireAnswer(choiceIndex);
            return true;
        } catch (Throwable t) {
            RemoteLogger.logException(t);
            return true;
        }
    }
}
