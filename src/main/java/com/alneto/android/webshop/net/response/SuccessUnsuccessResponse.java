/*
 * Response whose data holds a "successMessage" entry. A string value is stored as the success
 * message, while an array value under the same key is read entry by entry as strings into the
 * unsuccess list. Other members go through the base handling and are skipped or descended into.
 */
package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SuccessUnsuccessResponse extends ResponseBase {
	private String successMessage;
	private List<String> unSuccessMessages;

	@Override
	protected boolean handleJsonString(JsonReader reader, String elementName)
			throws JsonParseException, IOException {
		boolean handled = true;
		if ("successMessage".equals(elementName)) {
			successMessage = reader.nextString();
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	protected boolean handleJsonArray(JsonReader reader, String elementName)
			throws JsonParseException, IOException {
		boolean handled = true;
		if ("successMessage".equals(elementName)) {
			// A fresh list replaces any earlier one each time such an array is met, and each
			// getter returns null when its form was absent.
			unSuccessMessages = new ArrayList<String>();
			reader.beginArray();
			while (reader.hasNext()) {
				unSuccessMessages.add(reader.nextString());
			}
			reader.endArray();
		} else {
			handled = false;
		}
		return handled;
	}

	
	public String getSuccessMessage() {
		return successMessage;
	}

	public List<String> getUnSuccessMessages() {
		return unSuccessMessages;
	}
}
