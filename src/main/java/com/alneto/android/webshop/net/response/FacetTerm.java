/*
 * Parses one facet term from XML: key, label and selection come from attributes, and the element
 * text becomes the count. The term is ok only when all four were found.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FacetTerm extends ResponseBase {

    private String key;
    private String label;
    private String count;
    /**
     * A Boolean rather than a boolean, so a missing isSelected attribute stays null and fails the
     * ok check; when the attribute is present, only 1 means selected.
     */
    private Boolean isSelected;

    @Override
    public void parseXml(XmlPullParser parser, String startTag) throws XmlPullParserException, IOException {
        super.parseXml(parser, startTag);

        ok = key != null && label != null && isSelected != null && count != null;
    }

    @Override
    protected void handleXmlAttribute(String attrName, String attrValue) {
        if ("key".equals(attrName)) {
            key = attrValue;
        } else if ("label".equals(attrName)) {
            label = attrValue;
        } else if ("isSelected".equals(attrName)) {
            isSelected = "1".equals(attrValue);
        }
    }

    @Override
    protected void handleXmlCurrentElementText(String text) {
        count = text;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public Boolean isSelected() {
        return isSelected;
    }

    public String getCount() {
        return count;
    }
}
