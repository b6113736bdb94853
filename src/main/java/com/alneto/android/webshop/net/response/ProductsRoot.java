/*
 * Parses an "articlesRoot" XML element that holds one or more "articles" groups and an optional
 * "facets" element. Each group becomes a Products object in a read-only list. An invalid group is
 * dropped and marks the root not ok. Only the product groups take part in downloadResources.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProductsRoot extends ResponseBase {
	private List<Products> productsList = new ArrayList<Products>();
	private Facets facets;
	
	@Override
	public void parseXml(XmlPullParser xpp) throws XmlPullParserException, IOException {
		ok = true;
		super.parseXml(xpp, "articlesRoot");
		productsList = Collections.unmodifiableList(productsList);
	}

	@Override
	protected boolean handleXmlSubElement(XmlPullParser xpp, String tag) throws XmlPullParserException, IOException {
		// Starts as true so that each recognized branch needs no assignment; only the final else
		// clears it.
		boolean tagRecognized = true;
		
		if("articles".equals(tag)) {
			Products prods = new Products();
			prods.parseXml(xpp, tag);
			if(prods.isOk()) {
				productsList.add(prods);
			} else {
				ok = false;
			}
		} else if("facets".equals(tag)) {
			facets = new Facets();
			// A later facets element replaces an earlier one, and its validity is not checked.
			facets.parseXml(xpp, tag);
		} else {
			tagRecognized = false;
		}
		return tagRecognized;
	}

	@Override
	public void downloadResources() throws IOException {
		for(Products prods : productsList) {
			prods.downloadResources();
		}
	}

	public List<Products> getProductsList() {
		return productsList;
	}

	public Facets getFacets() {
		return facets;
	}
}
