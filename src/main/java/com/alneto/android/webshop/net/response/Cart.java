/*
 * Parses a cart XML element: its id attribute, price strings such as totalprice, tax and vat, and
 * every cartarticle child as a CartArticle. The cart's ok reflects the articles' ok flags.
 * downloadResources, called after parsing, passes the download on to each article in list order.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Cart extends ResponseBase {
	
	/**
	 * Filled in document order; it starts empty, so a cart without articles yields an empty list,
	 * not null.
	 */
	private List<CartArticle> cartArticleList = new ArrayList<CartArticle>();
	/**
	 * Amounts are kept as the received text; nothing here parses or recomputes them.
	 */
	private String totalprice, tax, grossprice, vat, currency, id;
	
	@Override
	public void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
		super.parseXml(parser, "cart");
	}

	@Override
	protected void handleXmlAttribute(String name, String value) {
		if ("id".equals(name)) {
			// Attributes other than id are ignored.
			id = value;
		}
	}

	@Override
	protected boolean handleXmlSubElement(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
		if ("totalprice".equals(name)) {
			totalprice = readSimpleXmlElement(parser, name);
		} else if ("tax".equals(name)) {
			tax = readSimpleXmlElement(parser, name);
		} else if ("grossprice".equals(name)) {
			grossprice = readSimpleXmlElement(parser, name);
		} else if ("vat".equals(name)) {
			vat = readSimpleXmlElement(parser, name);
		} else if ("currency".equals(name)) {
			currency = readSimpleXmlElement(parser, name);
		} else if ("cartarticle".equals(name)) {
			CartArticle cartarticle = new CartArticle();
			cartarticle.parseXml(parser, name);
			// Articles are kept even when they failed to parse; only the cart's ok records the
			// failure.
			cartArticleList.add(cartarticle);
			// The &= assignment can only clear ok, so one failed article leaves the whole cart not
			// ok.
			ok &= cartarticle.ok;
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void downloadResources()	throws IOException {
		// Relies on parsing having filled the list; on an unparsed cart it loops zero times.
		for (CartArticle article : cartArticleList) {
			article.downloadResources();
		}
	}

	/**
	 * @return the cartArticleList
	 */
	public List<CartArticle> getCartArticleList() {
		return cartArticleList;
	}

	/**
	 * @return the totalprice
	 */
	public String getTotalprice() {
		return totalprice;
	}

	/**
	 * @return the tax
	 */
	public String getTax() {
		return tax;
	}

	/**
	 * @return the grossprice
	 */
	public String getGrossprice() {
		return grossprice;
	}

	/**
	 * @return the vat
	 */
	public String getVat() {
		return vat;
	}

	/**
	 * @return the currency
	 */
	public String getCurrency() {
		return currency;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

}
