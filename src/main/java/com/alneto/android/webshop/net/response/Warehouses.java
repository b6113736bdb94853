/*
 * Parses a list of warehouse elements and keeps only those that pass their own check, then wraps
 * the list so it cannot be modified. The ok flag is set before parsing and nothing here clears it,
 * so an empty list still reports ok.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Warehouses extends ResponseBase {
	private List<Warehouse> warehouseList = new ArrayList<Warehouse>();

	@Override
	public void parseXml(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
		ok = true;
		super.parseXml(parser, name);
		// Once the list is wrapped, adding to it throws UnsupportedOperationException, so parsing
		// again on the same instance fails at its first valid warehouse.
		warehouseList = Collections.unmodifiableList(warehouseList);
	}

	@Override
	public void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
		// This overload defaults the element name to "warehouses".
		parseXml(parser, "warehouses");
	}

	@Override
	protected boolean handleXmlSubElement(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
		boolean handled;
		if ("warehouse".equals(name)) {
			Warehouse wh = new Warehouse();
			wh.parseXml(parser);
			// An invalid warehouse has still been fully read and is reported as handled, but it is
			// left out of the list.
			if (wh.isOk()) {
				warehouseList.add(wh);
			}
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}

	public List<Warehouse> getWarehouseList() {
		return warehouseList;
	}
}
