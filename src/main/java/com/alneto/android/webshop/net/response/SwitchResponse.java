/*
 * Reads a flat JSON object of connection settings without the data and errors envelope of the base
 * parser. Only string values under four known keys are stored and everything else is skipped. The
 * response counts as ok only when a non-empty secureUrl was found.
 */
package com.alneto.android.webshop.net.response;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

public class SwitchResponse extends ResponseBase {

    private String server;
    private String url;
    private String secureUrl;
    private String wwsCustomerId;

    public void parseJson(JsonReader reader) throws IOException, JsonParseException {
        // Replaces the base reader entirely, so an "errors" member is just skipped and the errors
        // list stays null.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            JsonToken tok = reader.peek();
            // Non-string values, even under a known key, are skipped and leave that field null.
            if (tok == JsonToken.STRING) {
                String val = reader.nextString();
                if ("wws_cust_id".equals(name)) {
                    wwsCustomerId = val;
                } else if ("server".equals(name)) {
                    server = val;
                } else if ("url".equals(name)) {
                    url = val;
                } else if ("secureUrl".equals(name)) {
                    secureUrl = val;
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        ok = secureUrl != null && secureUrl.length() > 0;
    }

    public String getServer() {
        return server;
    }

    public String getUrl() {
        return url;
    }

    public String getSecureUrl() {
        return secureUrl;
    }

    public String getWwsCustomerId() {
        return wwsCustomerId;
    }
}
