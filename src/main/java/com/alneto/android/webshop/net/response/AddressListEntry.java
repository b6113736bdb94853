/*
 * Holds one entry of an address list read from JSON: the string handler takes id and label, and
 * the boolean handler takes default. isPickup comes from the creator, never from JSON, and drives
 * the sort order.
 */
package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;

public class AddressListEntry extends ResponseBase implements Comparable<AddressListEntry> {

	private String id, label;
	private boolean isDefault;
	private boolean isPickup;

	/**
	 * The caller decides the pickup kind; no parsed field changes it afterwards.
	 */
	public AddressListEntry(boolean isPickup) {
		this.isPickup = isPickup;
	}

	@Override
	protected boolean handleJsonString(JsonReader reader, String elementName) throws JsonParseException, IOException {
		if ("id".equals(elementName)) {
			id = reader.nextString();
		} else if ("label".equals(elementName)) {
			label = reader.nextString();
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected boolean handleJsonBoolean(JsonReader reader, String elementName) throws JsonParseException, IOException {
		boolean handeled = true;
		if ("default".equals(elementName)) {
			isDefault = reader.nextBoolean();
		} else {
			handeled = false;
		}
		return handeled;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public boolean isPickup() {
		return isPickup;
	}

	@Override
	public int compareTo(AddressListEntry another) {
		// Pickup entries sort first, then entries order by id as strings, so "10" precedes "9";
		// both ids must be non-null.
		return (isPickup == another.isPickup) ? id.compareTo(another.id) : (isPickup ? -1 : 1);
	}

}
