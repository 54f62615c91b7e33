// Stand-in for the app's sign-in and licence server (the real one cannot be had here): a plain
// HTTP server on this machine that keeps the users it registers in memory. It answers the app's
// form posts /register, /login and /license with the plain-text replies the app handles; the
// licence call always refuses.
// Start: java stubs/AuthServer.java [port]   (default port 8090)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AuthServer {

    private static final Map<String, String[]> users = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/register", exchange -> {
            Map<String, String> form = readForm(exchange);
            String email = form.getOrDefault("email", "");
            if (users.putIfAbsent(email, new String[]{form.get("password"), form.get("name")}) != null) {
                reply(exchange, "User is already registered");
            } else {
                reply(exchange, "User registered successfully!");
            }
        });
        server.createContext("/login", exchange -> {
            Map<String, String> form = readForm(exchange);
            String[] user = users.get(form.getOrDefault("email", ""));
            if (user == null) {
                reply(exchange, "User not registered");
            } else if (!user[0].equals(form.get("password"))) {
                reply(exchange, "Error: wrong password");
            } else {
                reply(exchange, user[1] + ",Registered User.");
            }
        });
        server.createContext("/license", exchange -> {
            readForm(exchange);
            reply(exchange, "Entered registration code is not valid.");
        });
        server.start();
        System.out.println("AuthServer listening on http://127.0.0.1:" + port + "/");
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
