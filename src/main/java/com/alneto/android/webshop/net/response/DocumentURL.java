/*
 * Reads the document address from the JSON string field getDocumentURL; other string fields are
 * left unhandled, and url stays null when the field is absent.
 */
package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;

public class DocumentURL extends ResponseBase {

    private String url;

    @Override
    protected boolean handleJsonString(JsonReader reader, String elementName) throws JsonParseException, IOException {
        boolean handled;

        if ("getDocumentURL".equals(elementName)) {
            url = reader.nextString();
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    public String getUrl() {
        return url;
    }

}
