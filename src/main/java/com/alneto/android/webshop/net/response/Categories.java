/*
 * Parses an articleGroups XML element into Category objects, keeping only those that parsed ok.
 * After parsing, the list is made unmodifiable. ok is true only when every group parsed.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Categories extends ResponseBase {

	List<Category> categoryList = new ArrayList<Category>();

	@Override
	public void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
		// ok must be true before parsing so a failing child can clear it; an empty element leaves
		// it true.
		ok = true; // assume the best
		super.parseXml(parser, "articleGroups");

		// done loading: Ok means we loaded all Categories
		categoryList = Collections.unmodifiableList(categoryList);
	}

	@Override
	protected boolean handleXmlSubElement(XmlPullParser parser, String name)
			throws XmlPullParserException, IOException {
		boolean handled = false;
		if ("articleGroup".equals(name)) {
			Category cat = new Category();
			cat.parseXml(parser, name);
			// For example, with three groups, one lacking a name, two are kept and ok becomes
			// false.
			if (cat.isOk()) {
				categoryList.add(cat);
			} else {
				ok = false;
			}
			handled = true;
		}

		return handled;
	}

	@Override
	public void downloadResources() throws IOException {
		for (Category cat : categoryList) {
			cat.downloadResources();
		}
	}

	/**
	 * @return the categoryList
	 */
	public List<Category> getCategoryList() {
		return categoryList;
	}
}
