/*
 * Turns any XML element into a tree: the tag becomes the name, and each attribute goes into a map.
 * Each child element, whatever its name, is parsed recursively into a nested object.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GenericComplexObject extends ResponseBase {

    String name;
    /**
     * Both collections are created on first use, so they stay null for an element with no children
     * or no attributes.
     */
    List<GenericComplexObject> subObjects;
    Map<String, String> values;

    @Override
    public void parseXml(XmlPullParser parser, String startTag) throws XmlPullParserException, IOException {
        name = startTag;
        super.parseXml(parser, startTag);

        // Set after parsing regardless of content, so every parsed object reports ok.
        ok = true;
    }

    @Override
    protected boolean handleXmlSubElement(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        GenericComplexObject subObj = new GenericComplexObject();
        subObj.parseXml(parser, elementName);

        if (subObjects == null) {
            subObjects = new ArrayList<GenericComplexObject>();
        }

        subObjects.add(subObj);

        return true;
    }

    @Override
    protected void handleXmlAttribute(String attrName, String attrValue) {
        if (values == null) {
            values = new HashMap<String, String>();
        }

        // A repeated attribute name keeps the last value.
        values.put(attrName, attrValue);
    }

    public String getName() {
        return name;
    }

    public List<GenericComplexObject> getSubObjects() {
        return subObjects;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
