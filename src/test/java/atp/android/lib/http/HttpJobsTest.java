/*
 * Runs the library's HTTP jobs against a local HttpServer from Loopback, started fresh before each
 * test. Its /items handler records the raw query and returns a small XML list. Items is a web API
 * that keeps item tag text and turns each way a load can end into a string event. Each test loads
 * a path, waits until an event arrives, then compares the events. The tests cover parsing, server
 * errors and retries, timeouts, bad XML, no server, cancelling from inside the parse, the image
 * downloader and raw GET, POST and HEAD tasks.
 */
package atp.android.lib.http;

import static atp.android.lib.Loopback.answer;
import static atp.android.lib.Loopback.send;
import static atp.android.lib.Loopback.url;
import static atp.android.lib.Loopback.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import atp.android.lib.Loopback;
import atp.android.lib.xml.ALXMLParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpJobsTest {

    /**
     * The escaped ampersand must come back decoded, so the second item reads "b & c".
     */
    private static final byte[] ITEMS = "<items><item>a</item><item>b &amp; c</item></items>".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    private ALHttpManager manager;
    /**
     * Copy-on-write because the server's handler threads add to it while the test thread reads it.
     */
    private final List<String> queries = new CopyOnWriteArrayList<String>();

    /** A web API that collects the text of its item tags and records how it ended. */
    static class Items extends ALWebApiBase<String> {
        final List<String> events = new ArrayList<String>();
        /**
         * Stays null unless endLoad is called, which the cancel test relies on.
         */
        ArrayList<String> result;
        ALHttpManager cancelOnStart;

        public void startXMLLoad(ALXMLParser parser) {
            // Cancels the very request being parsed, from inside its start callback, so a mid-load
            // cancel must end with "cancel" and no result.
            if (cancelOnStart != null) {
                cancelOnStart.cancelHttpRequest(this);
            }
        }

        public void getStartTag(ALXMLParser parser, String tag, HashMap<String, String> atributes) {
        }

        public void getTagValue(ALXMLParser parser, String tag, String value) {
            if (tag.equals("item")) {
                // _data is the list ALWebApiBase holds; the values collected here are what endLoad
                // is expected to hand back.
                _data.add(value);
            }
        }

        public void getEndTag(ALXMLParser parser, String tag) {
        }

        public void endLoad(ALWebApiBase<String> web, ArrayList<String> list) {
            result = list;
            events.add("end");
        }

        public void endLoadErrorData(ALWebApiBase<String> web, ALErrorKind kind, String str) {
            events.add("error " + kind);
        }

        public void cancelLoad(ALWebApiBase<String> web) {
            events.add("cancel");
        }

        public void errorHttpTimeout(ALWebApiBase<String> web) {
            events.add("timeout");
        }

        public void errorHttp(ALWebApiBase<String> web, int statusCode) {
            events.add("http " + statusCode);
        }

        public void errorXMLParse(ALWebApiBase<String> web) {
            events.add("parse");
        }
    }

    @Before
    public void start() throws IOException {
        server = Loopback.server();
        server.createContext("/items", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                queries.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
                send(exchange, 200, "text/xml", ITEMS);
            }
        });
        manager = new ALHttpManager(new Handler(Looper.getMainLooper()));
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Items load(String path) throws InterruptedException {
        final Items items = new Items();
        // loadHttpData returns true when the request is accepted. load then waits for the first
        // event, so each caller sees how exactly one request ended.
        assertTrue(manager.loadHttpData(url(server, path), items));
        waitFor(() -> !items.events.isEmpty());
        return items;
    }

    @Test
    public void webApiGetsTheParsedItems() throws Exception {
        Items items = load("/items");
        assertEquals(Collections.singletonList("end"), items.events);
        assertEquals(java.util.Arrays.asList("a", "b & c"), items.result);
        // A plain load sends no query string, so getRawQuery gives null, recorded as the text
        // "null".
        assertEquals(Collections.singletonList("null"), queries);
    }

    @Test
    public void webApiErrorPaths() throws Exception {
        final AtomicInteger failures = new AtomicInteger();
        server.createContext("/fail", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                failures.incrementAndGet();
                send(exchange, 500, "text/plain", "no".getBytes());
            }
        });
        server.createContext("/slow", answer(408, "text/plain", "late".getBytes()));
        server.createContext("/bad", answer(200, "text/xml", "<items><item>a</items>".getBytes()));

        assertEquals(Collections.singletonList("http 500"), load("/fail").events);
        // One load hits the server twice: a 500 is tried once more before "http 500" is reported.
        assertEquals(2, failures.get());
        // The 408 answer is reported as a timeout, not as an HTTP error.
        assertEquals(Collections.singletonList("timeout"), load("/slow").events);
        // The unclosed item tag makes the XML parse fail.
        assertEquals(Collections.singletonList("parse"), load("/bad").events);
        // No server at all: the request fails twice and is reported as 204.
        server.stop(0);
        assertEquals(Collections.singletonList("http 204"), load("/items").events);
    }

    @Test
    public void cancelDuringLoadReportsCancel() throws Exception {
        final Items items = new Items();
        items.cancelOnStart = manager;
        manager.loadHttpData(url(server, "/items"), items);
        waitFor(() -> !items.events.isEmpty());
        assertEquals(Collections.singletonList("cancel"), items.events);
        assertNull(items.result);
    }

    @Test
    public void retriedGetAsksForTheSameQuery() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        server.createContext("/flaky", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                queries.add(exchange.getRequestURI().getRawQuery());
                // The first call answers 503 and the second 200, so the load ends normally after
                // one retry. Both requests must carry the same encoded query, with the space in "a
                // b" sent as +.
                send(exchange, calls.incrementAndGet() == 1 ? 503 : 200, "text/xml", ITEMS);
            }
        });
        final Items items = new Items();
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("q", "a b");
        manager.loadHttpData(url(server, "/flaky"), params, items);
        waitFor(() -> !items.events.isEmpty());
        assertEquals(Collections.singletonList("end"), items.events);
        assertEquals(java.util.Arrays.asList("q=a+b", "q=a+b"), queries);
    }

    @Test
    public void errorKindsGiveTheirMessages() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("The data could not be read.", ALErrorKind.ERROR_XML_LOAD.getErrorMessage(context));
        assertEquals("A network error occurred.", ALErrorKind.ERROR_UNKOWN.getErrorMessage(context));
        assertEquals("No network connection.", ALErrorKind.ERROR_NETWORK_NO_CONECT.getErrorMessage(context));
        assertEquals("The request was not valid.", ALErrorKind.ERROR_BAD_REQUEST.getErrorMessage(context));
        assertEquals("The request timed out.", ALErrorKind.ERROR_TIME_OUT.getErrorMessage(context));
        assertEquals("No data.", ALErrorKind.ERROR_NO_DATA.getErrorMessage(context));
        // SUCCESSFUL is expected to have no message, so it yields null.
        assertNull(ALErrorKind.SUCCESSFUL.getErrorMessage(context));
    }

    /**
     * A 4 x 3 PNG of one colour, so the decoded bitmap's width and any pixel can be checked.
     */
    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Records what the image downloader reports. */
    static class Images implements ALImageDownloader.ImageDownloaderCallback {
        final List<Object> events = new ArrayList<Object>();

        public void endImageDownloader(ALImageDownloader downloader, ArrayList<Bitmap> list) {
            // Only the last bitmap in the list is recorded.
            events.add(list.get(list.size() - 1));
        }

        public void endImageDownloaderError(ALImageDownloader downloader, ALErrorKind kind, String data) {
            events.add(kind);
        }

        public void cancelImageDownloader(ALImageDownloader downloader) {
            events.add("cancel");
        }
    }

    @Test
    public void imageDownloadReachesTheDownloaderAlsoAfterARetry() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        final byte[] png = png(0xff00ff00);
        server.createContext("/image.png", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The first request answers 500 and the next 200, so the image only arrives after
                // a retry.
                send(exchange, calls.incrementAndGet() == 1 ? 500 : 200, "image/png", png);
            }
        });
        server.createContext("/gone.png", answer(404, "text/plain", "gone".getBytes()));
        final Images images = new Images();
        manager.loadHttpImageData(url(server, "/image.png"), new ALImageDownloader(images), 1);
        waitFor(() -> !images.events.isEmpty());
        Bitmap bitmap = (Bitmap) images.events.get(0);
        assertEquals(4, bitmap.getWidth());
        assertEquals(0xff00ff00, bitmap.getPixel(1, 1));

        images.events.clear();
        // A 404 is expected to be reported as ERROR_UNKOWN.
        manager.loadHttpImageData(url(server, "/gone.png"), new ALImageDownloader(images), 1);
        waitFor(() -> !images.events.isEmpty());
        assertEquals(ALErrorKind.ERROR_UNKOWN, images.events.get(0));
    }

    /** Records what a raw task reports. */
    static class Raw implements ALHttpTaskCallback {
        final List<String> events = new ArrayList<String>();
        ALHttpResult result;

        public void onStartCommunication(ALHttpTask task, ALHttpTask.RequestType type, String url) {
        }

        public void onResult(ALHttpTask task, ALHttpTask.RequestType type, int statusCode, ALHttpResult result) {
            this.result = result;
            events.add(type + " " + statusCode);
        }

        public void onFailed(ALHttpTask task, Throwable error) {
            events.add("failed " + error);
        }

        public void onEndCommunication(ALHttpTask task, ALHttpTask.RequestType type, String url) {
        }

        public void cancelResponse(ALHttpTask task, ALHttpTask.RequestType type, String url) {
            events.add("cancel");
        }
    }

    @Test
    public void rawTaskPostsItsFormAndHeadReportsItsStatus() throws Exception {
        final List<String> bodies = new CopyOnWriteArrayList<String>();
        server.createContext("/form", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Records the method and raw body so the test can check the form was URL-encoded,
                // with the space sent as +.
                bodies.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                send(exchange, 200, "text/plain", "thanks".getBytes());
            }
        });
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("name", "taro yamada");
        final Raw post = new Raw();
        new ALHttpTask(ALHttpTask.RequestType.POST, url(server, "/form"), form, post).execute();
        waitFor(() -> !post.events.isEmpty());
        assertEquals(Collections.singletonList("POST 200"), post.events);
        assertEquals("thanks", post.result.getString());
        assertEquals(Collections.singletonList("POST name=taro+yamada"), bodies);

        final Raw head = new Raw();
        // A HEAD response has no body, so the result's bytes are expected to be empty.
        new ALHttpTask(ALHttpTask.RequestType.HEAD, url(server, "/form"), head).execute();
        waitFor(() -> !head.events.isEmpty());
        assertEquals(Collections.singletonList("HEAD 200"), head.events);
        assertArrayEquals(new byte[0], head.result.getBytes());

        final Raw get = new Raw();
        // An ftp URL is expected to end in onFailed, not onResult.
        new ALHttpTask(ALHttpTask.RequestType.GET, "ftp://127.0.0.1/x", get).execute();
        waitFor(() -> !get.events.isEmpty());
        assertTrue(get.events.get(0).startsWith("failed"));
    }
}
