/*
 * Checks that ALXMLParser gives the same callback events whether it reads a string, an asset or a
 * URL served by a local HTTP server, and that an unreachable URL gives only the load and end
 * events. Events records each callback as text. run starts the parse and waits for the end or
 * error event, because the events arrive asynchronously.
 */
package atp.android.lib.xml;

import static atp.android.lib.Loopback.answer;
import static atp.android.lib.Loopback.url;
import static atp.android.lib.Loopback.waitFor;
import static org.junit.Assert.assertEquals;

import atp.android.lib.Loopback;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XMLParserTest {

    /**
     * The inner a holds the text 1, while b holds 2 after it, so values go to the innermost open
     * tag. The c text arrives from XML as x&quot;y followed by a backslash and n, and is expected
     * as x, a double quote, y, a newline and z.
     */
    static final String NESTED = "<r><a id=\"1\"><b><a>1</a>2</b></a><c>x&amp;quot;y\\nz</c></r>";

    /** Records every event as text. */
    static class Events implements ALXMLParserCallback {
        final List<String> list = new ArrayList<String>();

        public void startXMLLoad(ALXMLParser xmlParser) {
            list.add("load");
        }

        public void startXMLTag(ALXMLParser xmlParser, String tagName, HashMap<String, String> attributeList) {
            // Tags without attributes are expected as plain "<r>", so the parser passes null for
            // them, not an empty map.
            list.add("<" + tagName + (attributeList == null ? "" : " " + attributeList) + ">");
        }

        public void endXMLTag(ALXMLParser xmlParser, String tagName) {
            list.add("</" + tagName + ">");
        }

        public void getXMLValue(ALXMLParser xmlParser, String tagName, String value) {
            list.add(tagName + "=" + value);
        }

        public void endXMLLoad(ALXMLParser xmlParser) {
            list.add("end");
        }

        public void errorXMLLoad(ALXMLParser xmlParser, Throwable error) {
            list.add("error");
        }

        public void cancelXMLLoad(ALXMLParser xmlParser) {
            list.add("cancel");
        }
    }

    static final List<String> EXPECTED = Arrays.asList("load", "<r>", "<a {id=1}>", "<b>", "<a>", "a=1", "</a>",
            "b=2", "</b>", "</a>", "<c>", "c=x\"y\nz", "</c>", "</r>", "end");

    private static List<String> run(ALXMLParser parser, final Events events) throws InterruptedException {
        parser.execute();
        // Waiting for error as well as end keeps a failed parse from hanging the test, and the
        // list is then compared as a whole.
        waitFor(() -> events.list.contains("end") || events.list.contains("error"));
        return events.list;
    }

    @Test
    public void stringAssetAndUrlGiveTheSameEventsWithTextUnderTheInnermostTag() throws Exception {
        Events fromString = new Events();
        ALXMLParser parser = new ALXMLParser();
        parser.initClass(fromString, NESTED);
        assertEquals(EXPECTED, run(parser, fromString));

        Events fromAsset = new Events();
        parser = new ALXMLParser();
        // The asset feed.xml is expected to give exactly the same events as the string.
        parser.initClassWithAssets(fromAsset, RuntimeEnvironment.getApplication(), "feed.xml");
        assertEquals(EXPECTED, run(parser, fromAsset));

        HttpServer server = Loopback.server();
        try {
            server.createContext("/feed.xml", answer(200, "text/xml", NESTED.getBytes(StandardCharsets.UTF_8)));
            Events fromUrl = new Events();
            parser = new ALXMLParser();
            parser.initClassWithUrl(fromUrl, url(server, "/feed.xml"));
            assertEquals(EXPECTED, run(parser, fromUrl));

            // An address that does not answer gives no data: no tags at all.
            server.stop(0);
            Events unreachable = new Events();
            parser = new ALXMLParser();
            parser.initClassWithUrl(unreachable, url(server, "/feed.xml"));
            // An unreachable URL still reports load and end, with no error event.
            assertEquals(Arrays.asList("load", "end"), run(parser, unreachable));
        } finally {
            // Stopping again in finally is also reached on the path where the server was already
            // stopped.
            server.stop(0);
        }
    }
}
