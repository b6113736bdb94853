/*
 * A single tracking status parsed from JSON fragments. Four string members are stored by name and
 * other values are skipped, while nested objects are entered by the base handler so their string
 * members reach the same hook.
 */
package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;

public class TrackAndTraceStatus extends ResponseBase {

	private String status;
	private String description;
	private String date;
	private String time;
    
	@Override
	protected boolean handleJsonString(JsonReader reader, String elementName)
			throws JsonParseException, IOException {
		boolean handled = true;
		// ShipmentStatus is stored in the status field, and a key must match exactly, including
		// case.
		if ("Date".equals(elementName)) {
			date = reader.nextString();
		} else if ("Description".equals(elementName)) {
			description = reader.nextString();
		} else if ("ShipmentStatus".equals(elementName)) {
			status = reader.nextString();
		} else if ("Time".equals(elementName)) {
			time = reader.nextString();
		} else {
			handled = false;
		}
		return handled;
	}
	
	public String getStatus() {
		return status;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getDate() {
		return date;
	}
	
	public String getTime() {
		return time;
	}
}
