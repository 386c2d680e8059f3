/*
 * Holds one HTTP call's outcome: the success flag, the status code and the body bytes.
 */
package com.elvovia.ad.internal.http;

public class HttpResult {
    public final boolean success;
    public final int code;
    public final byte[] body;

    public HttpResult(boolean success, int code, byte[] body) {
        this.success = success;
        this.code = code;
        this.body = body;
    }
}
