package com.elvovia.ad.internal.http;

import org.json.JSONObject;

import java.util.Map;

// The remote log's request body: the log entries as one JSON object.
public class LogRequestBuilder {
    public final String packageName;

    public LogRequestBuilder(String packageName) {
        this.packageName = packageName;
    }

    public String buildBody(Map<String, String> logMap) {
        JSONObject body = new JSONObject(logMap);
        try {
            body.put("app", packageName);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
