/*
 * Builds a GET URL from the environment and slot, sends it through the executor's HTTP client, and
 * reports the outcome to the callback as a parsed ad or an error.
 */
package com.elvovia.ad.internal;

import android.net.Uri;

import com.elvovia.ad.internal.ad.AdListParser;
import com.elvovia.ad.internal.adselector.AdRequestCallback;
import com.elvovia.ad.internal.context.AdLoadContext;
import com.elvovia.ad.internal.context.EnvironmentInfo;
import com.elvovia.ad.internal.http.HttpResult;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

// Asks the ad server for an ad for the slot and hands the answer to the callback.
public class AdRequestTask implements Runnable {
    public final TaskExecutor executor;
    public final AdLoadContext loadContext;
    public final AdRequestCallback callback;

    public AdRequestTask(TaskExecutor executor, AdLoadContext loadContext,
            AdRequestCallback callback) {
        this.executor = executor;
        this.loadContext = loadContext;
        this.callback = callback;
    }

    @Override
    public void run() {
        EnvironmentInfo info = loadContext.environmentInfo;
        // With a server address ending in /v1, this gives
        // .../v1/request?slot=...&format=...&app=...&os=..., with the parameters in this order and
        // encoded by Uri.Builder.
        String url = Uri.parse(info.adServerUrl).buildUpon().appendPath("request")
                .appendQueryParameter("slot", loadContext.slotContext.slotId)
                .appendQueryParameter("format", loadContext.slotContext.format.name())
                .appendQueryParameter("app", info.packageName)
                .appendQueryParameter("os", String.valueOf(info.sdkInt))
                .build().toString();
        HttpResult result = executor.httpClient.get(url);
        // A failed request is reported with its status code as the information.
        if (!result.success) {
            callback.onError(new AdError(ErrorCode.AD_REQUEST_FAILED, "HTTP " + result.code));
            return;
        }
        // HTTP 204 counts as success but means the server has no ad, which gets its own error
        // code.
        if (result.code == HttpURLConnection.HTTP_NO_CONTENT) {
            callback.onError(new AdError(ErrorCode.AD_REQUEST_NO_AD));
            return;
        }
        // Any failure reading the body, the JSON or the ad, including a missing "ad" object, is
        // reported as a failed request carrying the exception.
        try {
            JSONObject json = new JSONObject(new String(result.body, StandardCharsets.UTF_8));
            // Media paths in the ad resolve against the same server address that the request used.
            callback.onAdReceived(AdListParser.parseAd(json.getJSONObject("ad"), info.adServerUrl));
        } catch (Exception e) {
            callback.onError(new AdError(ErrorCode.AD_REQUEST_FAILED, e));
        }
    }
}
