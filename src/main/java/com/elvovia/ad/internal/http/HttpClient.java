package com.elvovia.ad.internal.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// GET and POST over HttpURLConnection; any failure is an unsuccessful result.
public class HttpClient {
    public final int timeoutMs;

    public HttpClient(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public HttpResult get(String url) {
        return get(url, 0);
    }

    /** A GET from byte offset `from` on, asked with a Range header when it is above 0. */
    public HttpResult get(String url, long from) {
        return send(url, "GET", from > 0 ? "bytes=" + from + "-" : null, null);
    }

    public HttpResult post(String url, String body) {
        return send(url, "POST", null, body.getBytes(StandardCharsets.UTF_8));
    }

    private HttpResult send(String url, String method, String range, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            if (range != null) {
                connection.setRequestProperty("Range", range);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            byte[] bytes = new byte[0];
            if (ok) {
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) > 0; ) {
                        buffer.write(chunk, 0, n);
                    }
                    bytes = buffer.toByteArray();
                }
            }
            return new HttpResult(ok, code, bytes);
        } catch (IOException | RuntimeException e) {
            return new HttpResult(false, 0, new byte[0]);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
