/*
 * Parses one articleGroup XML element: an id attribute plus name, image paths, description,
 * product count and highlight flag. downloadResources then loads the thumbnail into a Bitmap.
 */
package com.alneto.android.webshop.net.response;

import android.graphics.Bitmap;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Category extends ResponseBase {
	/**
	 * An id of -1 means no id attribute was read, and it fails the ok check.
	 */
	int id = -1, numberOfProducts;
	String name, thumbnail, image, description;
	/**
	 * Stays null until downloadResources loads the thumbnail.
	 */
	Bitmap picture;
	boolean highlight = false;


	@Override
	public void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
		super.parseXml(parser, "articleGroup");

		// Requires both a non-negative id and a name.
		ok = (id > -1 && name != null);
	}

	@Override
	protected boolean handleXmlSubElement(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
		boolean handled = true; // assume the best
		if ("name".equals(name)) {
			this.name = readSimpleXmlElement(parser, name);
		} else if ("thumbnail".equals(name)) {
			thumbnail = readSimpleXmlElement(parser, name);
		} else if ("image".equals(name)) {
			image = readSimpleXmlElement(parser, name);
		} else if ("description".equals(name)) {
			description = readSimpleXmlElement(parser, name);
		} else if ("numberOfProducts".equals(name)) {
			String text = readSimpleXmlElement(parser, name);
			try {
				// A missing or empty count becomes 0, and a non-numeric text such as "12a" also
				// yields 0 through the catch below.
				numberOfProducts = ((text != null) && (text.length() != 0))? Integer.parseInt(text) : 0;
			} catch (NumberFormatException ne) {
				numberOfProducts = 0;
			}
		} else if ("highlight".equals(name)) {
			// Only the exact text "1" sets the flag; "true" or "yes" leave it false.
			highlight = "1".equals(readSimpleXmlElement(parser, name));
		} else {
			handled = false;
		}

		return handled;
	}

	@Override
	protected void handleXmlAttribute(String name, String value) {
		if ("id".equals(name)) {
			// Integer.parseInt is not guarded here, so a non-numeric id attribute throws
			// NumberFormatException out of parsing.
			id = Integer.parseInt(value);
		}
	}

	@Override
	public void downloadResources() throws IOException {
		// Loads only for a non-empty thumbnail path and only once; a second call keeps the
		// existing picture.
		if ((thumbnail != null) && (thumbnail.length() > 0) && (picture == null)) {
			picture = loadBitmap(thumbnail);
		}
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the thumbnail
	 */
	public String getThumbnail() {
		return thumbnail;
	}

	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the numberOfProducts
	 */
	public int getNumberOfProducts() {
		return numberOfProducts;
	}

	/**
	 * @return the picture
	 */
	public Bitmap getPicture() {
		return picture;
	}

	/**
	 * @return the highlight
	 */
	public boolean isHighlight() {
		return highlight;
	}

}
