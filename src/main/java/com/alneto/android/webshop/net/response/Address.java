/*
 * Parses an XML address element into street, zip, city, phone, fax, email and map strings. The
 * inherited two-argument parseXml supplies child element names to handleXmlSubElement, and each
 * name it recognises fills exactly one field. Once parsing returns, ok is decided.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Address extends ResponseBase {
	/**
	 * Each field stays null when its element is absent.
	 */
	String street, zip, city, phone, fax, email, gmap;

	@Override
	public void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
		parseXml(parser, "address");

		// The address is ok only when street, zip and city were all read; phone, fax, email and
		// gmap are optional.
		ok = (street != null && zip != null && city != null);
	}

	@Override
	protected boolean handleXmlSubElement(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
		if ("street".equals(name)) {
			street = readSimpleXmlElement(parser, name);
		} else if ("zip".equals(name)) {
			zip = readSimpleXmlElement(parser, name);
		} else if ("city".equals(name)) {
			city = readSimpleXmlElement(parser, name);
		} else if ("phone".equals(name)) {
			phone = readSimpleXmlElement(parser, name);
		} else if ("fax".equals(name)) {
			fax = readSimpleXmlElement(parser, name);
		} else if ("email".equals(name)) {
			email = readSimpleXmlElement(parser, name);
		} else if ("gmap".equals(name)) {
			gmap = readSimpleXmlElement(parser, name);
		} else {
			// Returning false marks the element as not consumed here.
			return false;
		}
		return true;
	}

	public String getStreet() {
		return street;
	}

	public String getZip() {
		return zip;
	}

	public String getCity() {
		return city;
	}

	public String getPhone() {
		return phone;
	}

	public String getFax() {
		return fax;
	}

	public String getEmail() {
		return email;
	}

	public String getGmap() {
		return gmap;
	}

}
