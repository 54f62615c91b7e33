/*
 * Serves preset replies over HTTP on a free port on this machine. The constructor starts the
 * server and publishes its URL in the "msgsend.server" system property, so it must be built before
 * the code that reads that property; stop() ends it. Each request is recorded before it is
 * answered, and replies are matched on the exact path. waitUntil is a separate polling helper.
 */
package com.brivator.MSGSend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Serves the sign-in server's replies to a test on this machine: each path answers the reply set
 * for it (empty by default), and every request is kept as "path?form".
 */
class TestServer {

    final Map<String, String> replies = new ConcurrentHashMap<>();
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    TestServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back from the bound address for
        // the property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + "?" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = replies.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            // For an empty reply the length is 0, which HttpServer treats as a chunked body with
            // no data.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("msgsend.server", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 10 ms make the five seconds; when time runs out it returns without
        // failing, so callers assert afterwards.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }
}
