/*
 * Parses an "articles" XML element into a read-only list of valid Product objects, and reads the
 * total count and the group id from its attributes. One invalid article marks the whole response
 * not ok, while the valid articles stay in the list. downloadResources then fetches each product's
 * thumbnail.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Products extends ResponseBase {
	private List<Product> productList = new ArrayList<Product>();
	private int totalNumberOfObjects = -1;
	private String categoryId = null;

	@Override
	public void parseXml(XmlPullParser xpp) throws XmlPullParserException, IOException {
		super.parseXml(xpp, "articles");
	}
	
	@Override
	public void parseXml(XmlPullParser xpp, String startTag) throws XmlPullParserException, IOException {
		// Starts as true so that a failing article can clear it.
		ok = true;
		super.parseXml(xpp, startTag);
		productList = Collections.unmodifiableList(productList);
	}

	@Override
	protected boolean handleXmlSubElement(XmlPullParser xpp, String tag) throws XmlPullParserException, IOException {
		boolean tagRecognized = false;
		
		if("article".equals(tag)) {
			Product prod = new Product();
			prod.parseXml(xpp, tag);
			// Articles that fail validation are left out of the list.
			if(prod.isOk()) {
				productList.add(prod);
			} else {
				ok = false;
			}
			tagRecognized = true;
		}
		
		return tagRecognized;
	}
	
	@Override
	protected void handleXmlAttribute(String attrName, String attrValue){
		if("totalNumberOfObjects".equals(attrName)){
			// Surrounding whitespace is removed first, so " 42 " gives 42, and a non-numeric value
			// throws NumberFormatException. The field stays -1 when the attribute is absent.
			totalNumberOfObjects = Integer.parseInt(attrValue.trim());
		} else if("groupId".equals(attrName)){
			categoryId = attrValue;
		}
	}

	@Override
	public void downloadResources() throws IOException {
		for(Product prod : productList) {
			prod.downloadResources();
		}
	}

	public List<Product> getProductList() {
		return productList;
	}

	public int getTotalNumberOfObjects() {
		return totalNumberOfObjects;
	}

	public String getCategoryId() {
		return categoryId;
	}
	
}
