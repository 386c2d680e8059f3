// Stand-in for the ad server, NOT the real server. For tests and the example, on loopback only.
// It serves the ad list (ads.json), media config and media files from a folder, answers ad
// requests from that same list, and prints and records each beacon and remote log it receives.
package com.elvovia.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInAdServer {
    /** Every beacon ("path?query") and log ("log: body") received, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private final Path folder;
    private HttpServer server;
    private ExecutorService executor;

    public StandInAdServer(File folder) {
        this.folder = folder.toPath().toAbsolutePath().normalize();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public List<String> receivedMatching(String prefix) {
        synchronized (received) {
            return received.stream().filter(s -> s.startsWith(prefix)).toList();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String line = query == null ? path : path + "?" + query;
            if (ex.getRequestMethod().equals("POST") && path.equals("/ander")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("log: " + body);
                received.add("log: " + body);
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ads")) {
                send(ex, 200, "application/json", adsText().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/")) {
                serveMedia(ex, path.substring("/media/".length()));
            } else if (path.equals("/request")) {
                System.out.println("beacon: " + line);
                received.add(line);
                Object ad = pickAd(queryParam(query, "slot"), queryParam(query, "format"));
                if (ad == null) send(ex, 204, null, null);
                else send(ex, 200, "application/json",
                        Json.write(Map.of("ad", ad)).getBytes(StandardCharsets.UTF_8));
            } else {
                System.out.println("beacon: " + line);
                received.add(line);
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** ads.json, read fresh from disk, with each {base} replaced by url(). */
    private String adsText() throws IOException {
        return Files.readString(folder.resolve("ads.json")).replace("{base}", url());
    }

    private void serveMedia(HttpExchange ex, String name) throws IOException {
        Path file = folder.resolve(name).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) { send(ex, 404, null, null); return; }
        byte[] bytes = Files.readAllBytes(file);
        String type = Optional.ofNullable(Files.probeContentType(file)).orElse("application/octet-stream");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
            if (from >= bytes.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, null, null);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            send(ex, 206, type, Arrays.copyOfRange(bytes, from, bytes.length));
        } else {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            send(ex, 200, type, bytes);
        }
    }

    /** The first ad of the list serving this format in this slot, or null. */
    private Object pickAd(String slot, String format) throws IOException {
        Object list = Json.parse(adsText());
        if (!(list instanceof Map<?, ?> top) || !(top.get("ads") instanceof List<?> ads)) return null;
        for (Object o : ads) {
            if (!(o instanceof Map<?, ?> ad)) continue;
            if (ad.get("allowedSlotIds") instanceof List<?> allowed && !allowed.contains(slot)) continue;
            if (ad.get("excludedSlotIds") instanceof List<?> excluded && excluded.contains(slot)) continue;
            if (!(ad.get("formats") instanceof List<?> formats)) continue;
            for (Object f : formats) {
                if (f instanceof Map<?, ?> fm && Objects.equals(fm.get("format"), format)
                        && (!(fm.get("slotIds") instanceof List<?> ids) || ids.contains(slot))) return ad;
            }
        }
        return null;
    }

    private static String queryParam(String rawQuery, String key) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (java.net.URLDecoder.decode(k, StandardCharsets.UTF_8).equals(key))
                return eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        if (body == null || body.length == 0) { ex.sendResponseHeaders(code, -1); return; }
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    /** A tiny JSON reader (to Map/List/String/Double/Boolean/null) and writer. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != p.s.length()) throw p.error("trailing text");
            return v;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw error("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; ws();
                if (peek('}')) return m;
                do { ws(); String k = string(); ws(); expect(':'); m.put(k, value()); ws(); } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; ws();
                if (peek(']')) return l;
                do { l.add(value()); ws(); } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw error("unexpected '" + c + "'");
            return Double.parseDouble(s.substring(start, i));
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    default -> b.append(e); // \" \\ \/
                }
            }
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        private boolean peek(char c) { if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
        private void expect(char c) { if (!peek(c)) throw error("expected '" + c + "'"); }
        private IllegalArgumentException error(String what) { return new IllegalArgumentException("JSON: " + what + " at " + i); }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null || v instanceof Boolean) b.append(v);
            else if (v instanceof Double d) b.append(d == Math.rint(d) && !d.isInfinite() && Math.abs(d) < 1e15 ? String.valueOf(d.longValue()) : d.toString());
            else if (v instanceof Number n) b.append(n);
            else if (v instanceof Map<?, ?> m) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    b.append(sep); quote(String.valueOf(e.getKey()), b); b.append(':'); write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List<?> l) {
                b.append('[');
                for (int k = 0; k < l.size(); k++) { if (k > 0) b.append(','); write(l.get(k), b); }
                b.append(']');
            } else quote(v.toString(), b);
        }

        private static void quote(String str, StringBuilder b) {
            b.append('"');
            for (char c : str.toCharArray()) {
                switch (c) {
                    case '"' -> b.append("\\\"");
                    case '\\' -> b.append("\\\\");
                    case '\n' -> b.append("\\n");
                    case '\r' -> b.append("\\r");
                    case '\t' -> b.append("\\t");
                    default -> { if (c < 0x20) b.append(String.format("\\u%04x", (int) c)); else b.append(c); }
                }
            }
            b.append('"');
        }
    }
}
