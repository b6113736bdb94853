package com.alneto.android.webshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;

/** Building a request and handling its reply in the net package. */
public class NetTest extends ShopTestBase {

    private static class Reply<T extends ResponseBase> implements RequestCaller<T> {
        boolean done;
        T response;

        @Override
        public void requestDone(RequestHandler<T> requestHandler, T response) {
            this.done = true;
            this.response = response;
        }
    }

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
        call(false, CreatePartslist.class, "createPartslist", new StringPair("name", "Küche & Bad"));
        assertTrue(server.partslists("max@example.com").containsKey("Küche & Bad"));
    }

    @Test
    public void errorRepliesReachTheCallerAndFailedCallsGiveNull() throws Exception {
        RequestHandler.setBaseUrl(server.baseUrl() + "/shop/mobile");
        // the promotions need a user
        SearchResult result = call(true, SearchResult.class, "searchSolr", new StringPair("article_group_id", 900));
        assertFalse(result.isOk());
        assertEquals(List.of("nologin"), result.getErrors());
        assertEquals(List.of("nologin"), call(false, Partslists.class, "getPartslists").getErrors());

        RequestHandler.setUsernameAndPassword("max@example.com", "geheim123");
        // an unknown method: HTTP 404
        assertNull(call(true, SearchResult.class, "noSuchMethod"));
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        RequestHandler.setBaseUrl("http://127.0.0.1:" + port + "/shop/mobile");
        assertNull(call(true, SearchResult.class, "searchSolr"));
    }
}
