/*
 * Collects the facet children of one element into a list that becomes read-only after parsing,
 * dropping any facet that fails its own check.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Facets extends ResponseBase {

    /**
     * Package-private; replaced by a read-only view once parsing ends.
     */
    List<Facet> facetList = new ArrayList<Facet>();

    @Override
    public void parseXml(XmlPullParser parser, String startTag) throws XmlPullParserException, IOException {
        // might have no facets, so return ok
        ok = true;
        super.parseXml(parser, startTag);

        facetList = Collections.unmodifiableList(facetList);
    }

    protected boolean handleXmlSubElement(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        boolean result;

        if ("facet".equals(elementName)) {

            Facet facet = new Facet();
            facet.parseXml(parser, elementName);

            if (facet.isOk()) {
                facetList.add(facet);
            } else {
                // One invalid facet marks the whole collection not ok, though the valid facets are
                // still kept.
                ok = false;
            }

            result = true;
        } else {
            result = false;
        }

        return (result);
    }

    public List<Facet> getFacetList() {
        return facetList;
    }

}
