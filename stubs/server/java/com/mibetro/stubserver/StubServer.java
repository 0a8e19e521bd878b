package com.mibetro.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in of the app's HTTP server, for tests and local runs. It listens on loopback; the app reaches it through the
 * JVM proxy properties (http.proxyHost/http.proxyPort), so requests come with absolute URIs of the app's hosts and
 * are routed by path alone: /android/name is answered by {@link Store#call}, any other path is an image the store
 * holds (seeded or uploaded). Parameters come from the query string and from an urlencoded or multipart body.
 *
 * <pre>
 * StubServer server = new StubServer(0).start();
 * server.useAsProxy();           // http.proxyHost/http.proxyPort point here
 * ... server.lastCode("13800000001") ... server.stop();
 * </pre>
 */
public class StubServer {

    /** A file part of a multipart body. */
    public static final class Part {
        public final String filename, contentType;
        public final byte[] data;

        Part(String filename, String contentType, byte[] data) {
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Store store;

    /** A server on the given loopback port (0: any free port), with the state of seed.json. */
    public StubServer(int port) throws IOException {
        InputStream seed = StubServer.class.getResourceAsStream("/seed.json");
        try (InputStream in = seed != null ? seed : new FileInputStream("stubs/server/resources/seed.json")) {
            store = new Store(in);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Points the JVM's plain-HTTP proxy at this server. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        return this;
    }

    /** The state, for tests that look at or change it (synchronize on it). */
    public Store store() {
        return store;
    }

    /** The last code sendsoe sent to this phone or e-mail, or null. */
    public String lastCode(String phoneOrEmail) {
        synchronized (store) {
            return store.codes.get(phoneOrEmail);
        }
    }

    /** The hourly skey the server expects now. */
    public static String currentSkey() {
        return Store.skey(System.currentTimeMillis());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path != null && path.startsWith("/android/")) {
                Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
                Map<String, String> params = new LinkedHashMap<>(query);
                Map<String, Part> files = new HashMap<>();
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.toLowerCase().startsWith("multipart/")) {
                    parseMultipart(body, boundary(type), params, files);
                } else if (body.length > 0) {
                    params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                }
                Object reply;
                synchronized (store) {
                    reply = store.call(path.substring("/android/".length()), params, files);
                }
                if (reply == null) {
                    send(ex, 404, "application/json;charset=utf-8", "{\"status\":\"0\",\"msg\":\"no such path\"}");
                } else {
                    send(ex, 200, reply instanceof String ? "text/plain;charset=utf-8" : "application/json;charset=utf-8",
                            reply.toString());
                }
            } else {
                byte[] image;
                synchronized (store) {
                    image = store.images.get(path);
                }
                if (image == null) {
                    send(ex, 404, "text/plain;charset=utf-8", "not found");
                } else {
                    send(ex, 200, "image/" + Store.format(path), image);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** Name=value pairs of a query string or urlencoded body; empty pieces (the app's "&&") are skipped. */
    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("[&?]")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(contentType);
        return m.find() ? m.group(2) : "";
    }

    /** Splits a multipart/form-data body into text fields and file parts. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Part> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attribute(headers, "name"), filename = attribute(headers, "filename");
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(headers);
            if (name != null && filename != null) {
                files.put(name, new Part(filename, type.find() ? type.group(1).trim() : null, data));
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("(?<![A-Za-z])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++) {
                if (data[i + k] != pattern[k]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Runs the server on the port given (default 8080) until the process ends. */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("stub server on 127.0.0.1:" + server.getPort() + " (use it as the HTTP proxy)");
    }
}
