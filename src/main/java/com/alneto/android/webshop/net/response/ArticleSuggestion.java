package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;

/**
 * One suggestion from the JSON suggestion list, holding ArtNr as sku and Description.
 */
public class ArticleSuggestion extends ResponseBase {

	private String sku, description;

	@Override
	/**
	 * Handles the elements 'ArtNr' (private String sku) and
	 * 'Description' (private String description) from the JSON object,
	 * <br/>ignores all other elements and attributes
	 */
	protected boolean handleJsonString(JsonReader reader, String elementName) throws JsonParseException, IOException {
		boolean handeled = true;
		if ("ArtNr".equals(elementName)) {
			sku = reader.nextString();
		} else if ("Description".equals(elementName)) {
			description = reader.nextString();
		} else {
			handeled = false;
		}

		return handeled;
	}

	/**
	 * @return the sku
	 */
	public String getSku() {
		return sku;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Anything that renders this via toString shows the article number. This is null when ArtNr
	 * was absent.
	 */
	@Override
	public String toString() {
		return sku;
	}

}
