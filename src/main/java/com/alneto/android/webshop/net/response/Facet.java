/*
 * Parses one facet: key and label come from attributes, and each facetTerm child becomes a
 * FacetTerm. The facet counts as ok only with both attributes and at least one valid term.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Facet extends ResponseBase {

    private String key;
    private String label;
    private List<FacetTerm> termList = new ArrayList<FacetTerm>();

    @Override
    public void parseXml(XmlPullParser parser, String startTag) throws XmlPullParserException, IOException {
        super.parseXml(parser, startTag);

        // Wrapped after parsing, so getTermList hands out a read-only view.
        termList = Collections.unmodifiableList(termList);

        // The &= keeps a false already set by an invalid term, so one bad term fails the whole
        // facet.
        ok &= key != null && label != null && termList.size() > 0;
    }

    @Override
    protected void handleXmlAttribute(String attrName, String attrValue) {
        if ("key".equals(attrName)) {
            key = attrValue;
        } else if ("label".equals(attrName)) {
            label = attrValue;
        }
    }

    @Override
    protected boolean handleXmlSubElement(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        boolean result;

        if ("facetTerm".equals(elementName)) {
            FacetTerm facetTerm = new FacetTerm();
            facetTerm.parseXml(parser, elementName);

            if (facetTerm.isOk()) {
                termList.add(facetTerm);
            } else {
                ok = false;
            }

            result = true;
        } else {
            result = false;
        }

        return (result);
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public List<FacetTerm> getTermList() {
        return termList;
    }
}
