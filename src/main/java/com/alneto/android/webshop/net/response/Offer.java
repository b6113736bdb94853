/*
 * Reads an offer from XML and marks it ok only when its errorCode element is exactly 0.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Offer extends ResponseBase {

    /**
     * Starts non-zero, so an offer without an errorCode element is not ok.
     */
    private int errorCode = -987;

    @Override
    public void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        parseXml(parser, "offer");
    }

    @Override
    public void parseXml(XmlPullParser parser, String startTag) throws XmlPullParserException, IOException {
        super.parseXml(parser, startTag);

        ok = errorCode == 0;
    }

    @Override
    protected boolean handleXmlSubElement(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        boolean result;

        if ("errorCode".equals(elementName)) {

            // Text that is not an integer makes parseInt throw out of this method.
            errorCode = Integer.parseInt(readSimpleXmlElement(parser, elementName));

            result = true;
        } else {
            result = false;
        }

        return (result);
    }

}
