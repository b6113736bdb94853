/*
 * Parses a "userinfo" XML element into user and customer details, an employee flag, nested advisor
 * and warehouse objects, and a shopping cart item count. Each child element arrives at
 * handleXmlSubElement, and "carts" and "cart" recurse through the same hook. The cart count
 * depends on order: an id attribute of "1" resets the count and marks the basket, each cartarticle
 * seen while in the basket adds one, and finishing a cart element ends the basket. After parsing,
 * ok is set according to whether a userid was read.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserInfo extends ResponseBase {
	private String userId;
	private boolean employee;
	private String customerId;
	private String name;
	private String company;
	private PersonalAdvisors personalAdvisors;
	private Warehouse warehouse;
	/**
	 * A value of -1 means no count was seen.
	 */
	private int cartCnt = -1;
	private boolean inBasket = true;

	@Override
	public void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
		super.parseXml(parser, "userinfo");
		ok = userId != null;
	}

	@Override
	protected boolean handleXmlSubElement(final XmlPullParser parser, final String name) throws XmlPullParserException,
	IOException {
		boolean handled = true;
		if ("userid".equals(name)) {
			userId = readSimpleXmlElement(parser, name);
		} else if ("employee".equals(name)) {
			// The flag is true only when the trimmed text is exactly "1".
			employee = "1".equals(readSimpleXmlElement(parser, name).trim());
		} else if ("customer_id".equals(name)) {
			customerId = readSimpleXmlElement(parser, name);
		} else if ("name".equals(name)) {
			this.name = readSimpleXmlElement(parser, name);
		} else if ("company".equals(name)) {
			company = readSimpleXmlElement(parser, name);
		} else if ("personalAdvisors".equals(name)) {
			personalAdvisors = new PersonalAdvisors();
			personalAdvisors.parseXml(parser, name);
		} else if ("carts".equals(name)) {
			// Recursing with the same hooks sends the cart elements inside "carts" back to this
			// method.
			super.parseXml(parser, name);
		} else if ("warehouse".equals(name)) {
			this.warehouse = new Warehouse();
			this.warehouse.parseXml(parser);
		} else if ("shoppingCartItemsCount".equals(name)) {
			try {
				final String strCnt = readSimpleXmlElement(parser, name);
				cartCnt = Integer.parseInt(strCnt);
			} catch (final NumberFormatException e) {
				// Text that is not a number, such as "abc", gives a count of 1 rather than leaving
				// -1.
				cartCnt = 1;
			}
		} else if ("cart".equals(name)) {
			// Parsing the whole cart first lets its cartarticle children be counted. Clearing
			// inBasket afterwards stops articles in later carts from being added. For example, a
			// cart with id "1" and three articles gives 0, 1, 2, 3.
			super.parseXml(parser, name);
			inBasket = false;
		} else if ("cartarticle".equals(name)) {
			if (inBasket) {
				cartCnt++;
			}
			// The article is counted, but false is still returned, so it remains unhandled here.
			handled = false;
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	protected void handleXmlAttribute(final String name, final String value) {
		if ("id".equals(name)) {
			// This applies to an id attribute of "1" on any element that reaches this hook.
			if ("1".equals(value)) {
				inBasket = true;
				cartCnt = 0;
			}
		}
	}

	public String getUserId() {
		return userId;
	}

	public boolean isEmployee() {
		return employee;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getName() {
		return name;
	}

	public String getCompany() {
		return company;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(final Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public PersonalAdvisors getPersonalAdvisors() {
		return personalAdvisors;
	}

	public int getCartCnt() {
		return cartCnt;
	}

	public void setCartCnt(final int cartCnt) {
		this.cartCnt = cartCnt;
	}

	@Override
	public void downloadResources() throws IOException {
		if (personalAdvisors != null) {
			personalAdvisors.downloadResources();
		}
	}
}
