/*
 * Parses a "warehouse" XML element, taking its id from an attribute and its name and nested
 * Address from child elements. The warehouse counts as ok only when all three are present and the
 * address passes its own check.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Warehouse extends ResponseBase {
	String id;
	String name;
	Address address;

	@Override
	public void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
		super.parseXml(parser, "warehouse");
		// A warehouse with an id and a name but an address that is not ok, or no address at all,
		// is not ok.
		this.ok = this.id != null && this.name != null && this.address != null && this.address.isOk();
	}

	@Override
	protected void handleXmlAttribute(String name, String value) {
		if (name.equals("id")) {
			// Only the "id" attribute is kept; any other attribute is ignored.
			this.id = value;
		}
	}

	@Override
	protected boolean handleXmlSubElement(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
		boolean handled = true;
		if ("name".equals(name)) {
			this.name = readSimpleXmlElement(parser, name);
		} else if ("address".equals(name)) {
			this.address = new Address();
			this.address.parseXml(parser);
		} else {
			// Any other child returns false, which leaves it to the caller.
			handled = false;
		}
		return handled;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Address getAddress() {
		return address;
	}
}
