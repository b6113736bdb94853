/*
 * Holds one drum read from XML, storing each recognised child element in its field and returning
 * false for any other name. Drums order by description, which lets a TreeSet sort them and drop
 * duplicates.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Drum extends ResponseBase implements Comparable<Drum> {

    private String id;
    private String name;
    private String type;
    private String description;
    private int size;
    private int qty;
    private boolean lessenDelivery, lessenPickup;

    @Override
    public void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Without an explicit tag, the element is expected to be named drum.
        parseXml(parser, "drum");
    }

    @Override
    protected boolean handleXmlSubElement(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {

        if ("id".equals(elementName)) {
            id = readSimpleXmlElement(parser, elementName);
        } else if ("name".equals(elementName)) {
            name = readSimpleXmlElement(parser, elementName);
        } else if ("type".equals(elementName)) {
            type = readSimpleXmlElement(parser, elementName);
        } else if ("description".equals(elementName)) {
            description = readSimpleXmlElement(parser, elementName);
        } else if ("size".equals(elementName)) {
            // Text that is not an integer makes parseInt throw, and the exception propagates out
            // of this method.
            size = Integer.parseInt(readSimpleXmlElement(parser, elementName));
        } else if ("qty".equals(elementName)) {
            qty = Integer.parseInt(readSimpleXmlElement(parser, elementName));
        } else if ("lessen_delivery".equals(elementName)) {
            // Only the exact text 1 gives true; 0, true or an empty value all give false.
            lessenDelivery = "1".equals(readSimpleXmlElement(parser, elementName));
        } else if ("lessen_pickup".equals(elementName)) {
            lessenPickup = "1".equals(readSimpleXmlElement(parser, elementName));
        } else {
            return (false);
        }

        return (true);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public int getSize() {
        return size;
    }

    public int getQty() {
        return qty;
    }

    public boolean isLessenDelivery() {
        return lessenDelivery;
    }

    public boolean isLessenPickup() {
        return (lessenPickup);
    }

    @Override
    public int compareTo(Drum another) {
        // Only descriptions are compared, so two drums with the same description sort as equal;
        // both descriptions must be non-null.
        return description.compareTo(another.description);
    }
}
