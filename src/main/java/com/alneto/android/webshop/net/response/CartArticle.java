package com.alneto.android.webshop.net.response;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One cart line. item_id comes from an attribute, and the nested "article" element is parsed as a
 * Product.
 */
public class CartArticle extends ResponseBase {
	private String itemId, articleid, name, price, surcharge, pricetype, totalprice, icon;
	private int quantity;

	private Product product;

	@Override
	protected void handleXmlAttribute(String name, String value) {
		if ("item_id".equals(name)) {
			itemId = value;
		}
	}

	/*
		<cartarticle item_id="96891986">
			<articleid>11300018</articleid>
			<name><![CDATA[Schlagschrauber CI-KW 22 ERP]]></name>
			<price>599.00</price>
			<surcharge>0.00</surcharge>
			<pricetype>1</pricetype>
			<quantity>5</quantity>
			<totalprice>2990.00</totalprice>
			<icon><![CDATA[media/livesystem/wrench_2_thumb.jpg]]></icon>
			<article>...</article>
		</cartarticle>
	 */

	@Override
	protected boolean handleXmlSubElement(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
		if ("articleid".equals(name)) {
			articleid = readSimpleXmlElement(parser, name);
		} else if ("name".equals(name)) {
			this.name = readSimpleXmlElement(parser, name);
		} else if ("price".equals(name)) {
			this.price = readSimpleXmlElement(parser, name);
		} else if ("surcharge".equals(name)) {
			this.surcharge = readSimpleXmlElement(parser, name);
		} else if ("pricetype".equals(name)) {
			this.pricetype = readSimpleXmlElement(parser, name);
		} else if ("quantity".equals(name)) {
			// The quantity text must be a plain integer. Empty or non-numeric text throws
			// NumberFormatException out of parsing, with no fallback to 0.
			this.quantity = Integer.parseInt(readSimpleXmlElement(parser, name));
		} else if ("totalprice".equals(name)) {
			// totalprice is taken as sent, not computed. In the sample above, 5 × 599.00 would
			// be 2995.00, yet 2990.00 is kept.
			this.totalprice = readSimpleXmlElement(parser, name);
		} else if ("icon".equals(name)) {
			this.icon = readSimpleXmlElement(parser, name);
		} else if ("article".equals(name)) {
			// Product picks its own root element. A product whose ok is false clears this
			// article's ok.
			product = new Product();
			product.parseXml(parser);
			ok &= product.ok;
		} else {
			return false;
		}
		return true;
	}


	@Override
	public void downloadResources() throws IOException {
		// Requires that an "article" element was parsed, since product is only set there.
		product.downloadResources();
	}


	/**
	 * @return the itemId
	 */
	public String getItemId() {
		return itemId;
	}


	/**
	 * @return the articleid
	 */
	public String getArticleid() {
		return articleid;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @return the price
	 */
	public String getPrice() {
		return price;
	}


	/**
	 * @return the surcharge
	 */
	public String getSurcharge() {
		return surcharge;
	}


	/**
	 * @return the pricetype
	 */
	public String getPricetype() {
		return pricetype;
	}


	/**
	 * @return the quantity
	 */
	public int getQuantity() {
		return quantity;
	}


	/**
	 * @return the totalprice
	 */
	public String getTotalprice() {
		return totalprice;
	}

	/**
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * @return the product
	 */
	public Product getProduct() {
		return product;
	}

}
