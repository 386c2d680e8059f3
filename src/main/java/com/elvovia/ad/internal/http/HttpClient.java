package com.elvovia.ad.internal.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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
        return send(url, "GET", null, null, null);
    }

    /**
     * A GET of what the part file lacks, asked with a Range header when it holds bytes. The body
     * goes into the part as it arrives: after them for a 206 answer, in their place otherwise (a
     * server that ignores the range sends the whole file again).
     */
    public HttpResult get(String url, File part) {
        long from = part.length();
        return send(url, "GET", from > 0 ? "bytes=" + from + "-" : null, null, part);
    }

    public HttpResult post(String url, String body) {
        return send(url, "POST", null, body.getBytes(StandardCharsets.UTF_8), null);
    }

    /** Successful only for a 2xx answer whose whole announced body came. */
    private HttpResult send(String url, String method, String range, byte[] body, File part) {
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
            boolean ok = code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (ok) {
                long received = 0;
                try (InputStream in = connection.getInputStream();
                        OutputStream out = part != null
                                ? new FileOutputStream(part, code == HttpURLConnection.HTTP_PARTIAL) : buffer) {
                    byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) > 0; ) {
                        out.write(chunk, 0, n);
                        received += n;
                    }
                }
                long announced = connection.getContentLengthLong();
                ok = announced < 0 || received == announced;
            }
            return new HttpResult(ok, code, buffer.toByteArray());
        } catch (IOException | RuntimeException e) {
            return new HttpResult(false, 0, new byte[0]);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
