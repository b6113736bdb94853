/*
 * Holds one order line read from JSON, keeping every field as the string it arrived as, except
 * that the quantity loses its fractional part.
 */
package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;

public class OrderItem extends ResponseBase {

    private String description;
    private String name;
    private String price;
    private String qty;
    private String rowTotal;
    private String sku;

    @Override
    protected boolean handleJsonString(JsonReader reader, String elementName) throws JsonParseException, IOException {
        boolean handled = false;

        if ("description".equals(elementName)) {
            description = reader.nextString();
            handled = true;
        } else if ("name".equals(elementName)) {
            name = reader.nextString();
            handled = true;
        } else if ("price".equals(elementName)) {
            price = reader.nextString();
            handled = true;
        } else if ("qty".equals(elementName)) {
            qty = reader.nextString();
            // Cut at the first dot only when the dot is not the first character: 2.0000 becomes 2,
            // while .5 stays .5 and 3 stays 3.
            int i = qty.indexOf('.');
            if (i > 0) {
                qty = qty.substring(0, i);
            }
            handled = true;
        } else if ("row_total".equals(elementName)) {
            rowTotal = reader.nextString();
            handled = true;
        } else if ("sku".equals(elementName)) {
            sku = reader.nextString();
            handled = true;
        }

        return handled;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getQty() {
        return qty;
    }

    public String getRowTotal() {
        return rowTotal;
    }

    public String getSku() {
        return sku;
    }
}
