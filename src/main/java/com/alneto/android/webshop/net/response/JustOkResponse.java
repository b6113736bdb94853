/*
 * Reads a success flag from a JSON ok field, given either as a boolean or as a string; as a
 * string, only TRUE in any letter case counts.
 */
package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;

public class JustOkResponse extends ResponseBase {

    /**
     * A field of its own, separate from the inherited flag; isOk returns this one, so it stays
     * false unless an ok field with a true value is read.
     */
    private boolean ok;

    @Override
    protected boolean handleJsonBoolean(JsonReader reader, String elementName) throws JsonParseException, IOException {
        boolean handled;

        if ("ok".equals(elementName)) {
            ok = reader.nextBoolean();
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    protected boolean handleJsonString(JsonReader reader, String elementName) throws JsonParseException, IOException {
        boolean handled;

        if ("ok".equals(elementName)) {
            ok = "TRUE".equalsIgnoreCase(reader.nextString());
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public boolean isOk() {
        return ok;
    }
}
