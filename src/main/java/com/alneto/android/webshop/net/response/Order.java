/*
 * Holds one order document read from JSON field by field. Only doc_type is taken from a JSON
 * number; every other field, including the two flags and order_entity_id, arrives as a string and
 * is converted where needed. The three-argument constructor builds an order from known values
 * without parsing. getDocumentDate derives the date part of the document time and caches it.
 */
package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;

public class Order extends ResponseBase {

    private String wwsDocumentNumber;
    private boolean acceptableOffer;
    private String createdAt;
    private String documentDateTime;
    private String documentDate;
    private int docType;
    private boolean isComplete;
    private long orderEntityId;
    private String updatedAt;
    private String wwsOrderNumber;
    private String wwsParcels;
    private String wwsReference;
    private String wwsStatus;

    public Order(int docType, long orderEntityId, String wwsDocumentNumber) {
        this.docType = docType;
        this.orderEntityId = orderEntityId;
        this.wwsDocumentNumber = wwsDocumentNumber;
    }

    /**
     * Used when parsing; all fields start at their defaults.
     */
    public Order() {
    }

    @Override
    protected boolean handleJsonNumber(JsonReader reader, String elementName) throws JsonParseException, IOException {
        boolean handled;

        if ("doc_type".equals(elementName)) {
            // nextInt throws if the number does not fit an int, for example 1.5.
            docType = reader.nextInt();
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    protected boolean handleJsonString(JsonReader reader, String elementName) throws JsonParseException, IOException {
        boolean handled = false;

        if ("acceptable_offer".equals(elementName)) {
            // The string must hold an integer: 0 gives false and any other integer gives true,
            // while other text makes parseInt throw; is_complete follows the same rule.
            acceptableOffer = Integer.parseInt(reader.nextString()) != 0;
            handled = true;
        } else if ("created_at".equals(elementName)) {
            createdAt = reader.nextString();
            handled = true;
        } else if ("document_date_time".equals(elementName)) {
            documentDateTime = reader.nextString();
            handled = true;
        } else if ("is_complete".equals(elementName)) {
            isComplete = Integer.parseInt(reader.nextString()) != 0;
            handled = true;
        } else if ("order_entity_id".equals(elementName)) {
            // The id is read only as a string here, so a JSON number for order_entity_id is not
            // handled by this method.
            orderEntityId = Long.parseLong(reader.nextString());
            handled = true;
        } else if ("updated_at".equals(elementName)) {
            updatedAt = reader.nextString();
            handled = true;
        } else if ("wws_document_number".equals(elementName)) {
            wwsDocumentNumber = reader.nextString();
            handled = true;
        } else if ("wws_order_number".equals(elementName)) {
            wwsOrderNumber = reader.nextString();
            handled = true;
        } else if ("wws_parcels".equals(elementName)) {
            wwsParcels = reader.nextString();
            handled = true;
        } else if ("wws_reference".equals(elementName)) {
            wwsReference = reader.nextString();
            handled = true;
        } else if ("wws_status".equals(elementName)) {
            wwsStatus = reader.nextString();
            handled = true;
        }

        return handled;
    }

    public String getDocumentDate() {
        if (documentDate == null) {
            // Needs document_date_time to have been read, since indexOf is called on it. The part
            // before the first space is taken, so X Y gives X, and a value without a space is kept
            // whole; the result is then cached.
            int i = documentDateTime.indexOf(' ');
            if (i < 0) {
                documentDate = documentDateTime;
            } else {
                documentDate = documentDateTime.substring(0, i);
            }
        }

        return (documentDate);
    }

    public boolean isAcceptableOffer() {
        return acceptableOffer;
    }

    public String getDocumentDateTime() {
        return documentDateTime;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getDocType() { return docType; }

    public boolean isComplete() {
        return isComplete;
    }

    public long getOrderEntityId() { return orderEntityId; }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getWwsDocumentNumber() {
        return wwsDocumentNumber;
    }

    public String getWwsOrderNumber() {
        return wwsOrderNumber;
    }

    public String getWwsParcels() {
        return wwsParcels;
    }

    public String getWwsReference() {
        return wwsReference;
    }

    public String getWwsStatus() {
        return wwsStatus;
    }
}
