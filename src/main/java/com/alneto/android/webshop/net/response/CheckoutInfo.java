/*
 * Reads the url child of a checkout XML element; url stays null when no such child appears.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckoutInfo extends ResponseBase {

	private String url;

	@Override
	public void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
		parseXml(parser, "checkout");
	}

	@Override
	protected boolean handleXmlSubElement(XmlPullParser parser, String name)
			throws XmlPullParserException, IOException {
		boolean handled = true;

		if ("url".equals(name)) {
			url = readSimpleXmlElement(parser, name);
		} else {
			// Children other than url are reported as unhandled.
			handled = false;
		}

		return handled;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

}
