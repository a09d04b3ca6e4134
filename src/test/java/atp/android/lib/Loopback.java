/*
 * Supports tests with a real HTTP server on the loopback address and with a polling wait that
 * keeps running main-looper tasks while background work finishes. server() starts the server on a
 * free port, url() builds addresses from that port, and answer() or send() reply with a fixed
 * status, content type and body.
 */
package atp.android.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** Test helpers: a loopback HTTP server, and waiting on the main looper for background work. */
public final class Loopback {
    private Loopback() {
    }

    public static HttpServer server() throws IOException {
        // Port 0 lets the system pick a free port, and url() reads back the port that was chosen.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static HttpHandler answer(final int status, final String contentType, final byte[] body) {
        return new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, status, contentType, body);
            }
        };
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // A length of -1 tells sendResponseHeaders there is no body, which both HEAD replies and
        // empty bodies need.
        boolean empty = body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling first runs the callbacks that background work posted to the main thread, and
            // the condition is checked after that. A final check after ten seconds fails the test
            // with "timed out".
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
