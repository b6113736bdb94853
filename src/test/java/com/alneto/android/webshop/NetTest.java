/*
 * Tests the request layer without screens. call runs an XML or JSON request handler with a Reply
 * collector and waits until requestDone has run, returning the parsed response or null. The base
 * URL and credentials are static on RequestHandler and must be set before a call. parseXml feeds a
 * string through the parseXmlBase entry point the XML handler uses. A local HttpServer serves a
 * picture that changes between reads.
 */
package com.alneto.android.webshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.alneto.android.webshop.net.JsonRequestHandler;
import com.alneto.android.webshop.net.RequestCaller;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.RequestParameter;
import com.alneto.android.webshop.net.StringPair;
import com.alneto.android.webshop.net.XmlRequestHandler;
import com.alneto.android.webshop.net.response.CreatePartslist;
import com.alneto.android.webshop.net.response.Partslists;
import com.alneto.android.webshop.net.response.ResponseBase;
import com.alneto.android.webshop.net.response.SearchResult;
import com.alneto.android.webshop.net.response.UserInfo;
import com.alneto.android.webshop.net.response.Warehouses;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParser;

/** Building a request and handling its reply in the net package. */
public class NetTest extends ShopTestBase {

    /**
     * Keeps the one reply. done is set even when the response is null, so a failed call still ends
     * the wait.
     */
    private static class Reply<T extends ResponseBase> implements RequestCaller<T> {
        boolean done;
        T response;

        @Override
        public void requestDone(RequestHandler<T> requestHandler, T response) {
            this.done = true;
            this.response = response;
        }
    }

    /**
     * xml selects the handler, and the method name and params travel as one RequestParameter.
     */
    private static <T extends ResponseBase> T call(boolean xml, Class<T> cls, String method, StringPair... params) {
        Reply<T> r = new Reply<>();
        (xml ? new XmlRequestHandler<>(r, cls, false) : new JsonRequestHandler<>(r, cls, false)).execute(new RequestParameter(method, params));
        waitUntil(() -> r.done);
        return r.response;
    }

    @Test
    public void parametersAndCredentialsAreSentEncoded() {
        RequestHandler.setBaseUrl(server.baseUrl() + "/shop/mobile");
        RequestHandler.setUsernameAndPassword("max@example.com", "geheim123");
        // The server finding the list under exactly this name shows that the umlaut, the blanks
        // and the ampersand reached it intact.
        call(false, CreatePartslist.class, "createPartslist", new StringPair("name", "Küche & Bad"));
        assertTrue(server.partslists("max@example.com").containsKey("Küche & Bad"));
    }

    @Test
    public void errorRepliesReachTheCallerAndFailedCallsGiveNull() throws Exception {
        RequestHandler.setBaseUrl(server.baseUrl() + "/shop/mobile");
        // the promotions need a user
        SearchResult result = call(true, SearchResult.class, "searchSolr", new StringPair("article_group_id", 900));
        // Without credentials the server answers with an error. It reaches the caller as a
        // response with isOk false and the code nologin, in both formats.
        assertFalse(result.isOk());
        assertEquals(List.of("nologin"), result.getErrors());
        Partslists lists = call(false, Partslists.class, "getPartslists");
        assertFalse(lists.isOk());
        assertEquals(List.of("nologin"), lists.getErrors());

        RequestHandler.setUsernameAndPassword("max@example.com", "geheim123");
        // an unknown method: HTTP 404
        assertNull(call(true, SearchResult.class, "noSuchMethod"));
        // A free port is taken and released at once, so a connection to it is refused and the call
        // yields null.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        RequestHandler.setBaseUrl("http://127.0.0.1:" + port + "/shop/mobile");
        assertNull(call(true, SearchResult.class, "searchSolr"));
    }

    /** Parses the XML reply as XmlRequestHandler does. */
    private static <T extends ResponseBase> T parseXml(T response, String xml) throws Exception {
        // nextTag moves to the root element, where parseXmlBase expects to start.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        parser.nextTag();
        response.parseXmlBase(parser);
        return response;
    }

    @Test
    public void incompleteStoresAndAdvisorsAreLeftOutAndAUserNeedsNoAdvisor() throws Exception {
        Warehouses stores = parseXml(new Warehouses(), "<warehouses><warehouse id=\"1\"><name>Wien</name></warehouse>"
                + "<warehouse id=\"2\"><name>Graz</name><address><street>Lagergasse 7</street><zip>8020</zip><city>Graz</city></address></warehouse></warehouses>");
        // The first store has no address and is dropped; only the store with a full address
        // remains.
        assertEquals(1, stores.getWarehouseList().size());
        UserInfo user = parseXml(new UserInfo(), "<userinfo><name>Max</name><personalAdvisors><personalAdvisor><phone>1</phone></personalAdvisor>"
                + "<personalAdvisor><name>Anna</name></personalAdvisor></personalAdvisors></userinfo>");
        // The advisor with only a phone is dropped, and the one with a name is kept.
        assertEquals("Anna", user.getPersonalAdvisors().getPersonalAdvisorList().get(0).getName());
        assertEquals(1, user.getPersonalAdvisors().getPersonalAdvisorList().size());
        // A user with no advisors must get through downloadResources without failing.
        parseXml(new UserInfo(), "<userinfo><name>Max</name></userinfo>").downloadResources();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void largePictureThatCantBeDecodedTheSecondTimeGivesNoPicture() throws Exception {
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1600, 1000, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        // the size is read first, then the picture: by then the server sends an error page
        AtomicInteger reads = new AtomicInteger();
        HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictures.createContext("/", ex -> {
            // Only the first request gets the JPEG. Later requests get HTML with status 200, so
            // the second read fails in decoding rather than in HTTP.
            byte[] body = reads.getAndIncrement() == 0 ? jpg.toByteArray() : "<html>busy</html>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        pictures.start();
        try {
            // A picture whose second read can't be decoded gives null rather than an exception.
            assertNull(ResponseBase.loadBitmap("http://127.0.0.1:" + pictures.getAddress().getPort() + "/p-big.jpg"));
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            pictures.stop(0);
        }
    }
}
