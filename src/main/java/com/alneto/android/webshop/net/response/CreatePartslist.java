/*
 * Takes the id of a created parts list from a JSON string field and passes every other string
 * field to the superclass handler.
 */
package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;

public class CreatePartslist extends ResponseBase {

	private String id;

	@Override
	protected boolean handleJsonString(JsonReader reader, String elementName) throws JsonParseException, IOException {
		boolean handeled = true;
		if ("id".equals(elementName)) {
			id = reader.nextString();
		} else {
				handeled = super.handleJsonString(reader, elementName);
		}
		return handeled;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

}
