/*
 * Stand-in for the app's backend (subscribe.php and the account page account.php), which cannot
 * be reached from here: a small HTTP server on this machine's loopback, built on the JDK's
 * com.sun.net.httpserver. It keeps its subscribers in memory, by email.
 * Run by hand: java stubs/backend/BackendServer.java PORT [ACTIVATED_CODE ...]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BackendServer {
    private final HttpServer server;
    private final Set<String> activatedCodes;
    /** The form parts of each subscriber's latest subscription, and its "userId", by email. */
    private final Map<String, Map<String, String>> subscribers = new HashMap<>();

    public BackendServer(int port, String... activatedCodes) throws IOException {
        this.activatedCodes = new HashSet<>(Arrays.asList(activatedCodes));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/subscribe.php", this::subscribe);
        server.createContext("/account.php", this::account);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Map<String, String> getSubscriber(String email) {
        return subscribers.get(email);
    }

    private synchronized void subscribe(HttpExchange exchange) throws IOException {
        Map<String, String> parts = readMultipart(exchange);
        String email = parts.get("email");
        if (!"POST".equals(exchange.getRequestMethod()) || parts.get("name") == null || email == null) {
            answer(exchange, 400, "text/plain", "name and email are required");
            return;
        }
        Map<String, String> known = subscribers.get(email);
        parts.put("userId", known == null ? String.valueOf(subscribers.size() + 1) : known.get("userId"));
        parts.put("status", activatedCodes.contains(parts.get("code")) ? "1" : "0");
        subscribers.put(email, parts);
        answer(exchange, 200, "application/json",
                "{\"userId\":" + parts.get("userId") + ",\"status\":" + parts.get("status") + "}");
    }

    private synchronized void account(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String email = query != null && query.startsWith("email=")
                ? URLDecoder.decode(query.substring(6), StandardCharsets.UTF_8) : null;
        Map<String, String> subscriber = subscribers.get(email);
        if (subscriber == null) {
            answer(exchange, 404, "text/plain", "unknown email");
            return;
        }
        answer(exchange, 200, "text/html", "<html><body><h1>" + subscriber.get("name") + "</h1>"
                + "<p>Email: " + email + "</p><p>Code: " + subscriber.get("code") + "</p>"
                + "<p>Status: " + subscriber.get("status") + "</p></body></html>");
    }

    /** Each part of a multipart/form-data body, by the name in its Content-Disposition. */
    private static Map<String, String> readMultipart(HttpExchange exchange) throws IOException {
        Map<String, String> parts = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            return parts;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : body.split("--" + type.substring(at + 9))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String value = part.substring(headerEnd + 4);
            parts.put(part.substring(nameAt + 6, part.indexOf('"', nameAt + 6)),
                    value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return parts;
    }

    private static void answer(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(Integer.parseInt(args[0]),
                Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }
}
