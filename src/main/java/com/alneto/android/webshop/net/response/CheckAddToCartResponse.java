package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents the response of an add-to-cart check. Decodes the response from JSON.
 */
public class CheckAddToCartResponse extends ResponseBase {
	private String newDrumId;
	private int newQuantity;
	private boolean setNewDrum, setNewQuantity, valid;

	/**
	 * Null until a messages array is read, and unmodifiable afterwards.
	 */
	private List<String> messages;

	/**
	 * Handles String elements. Note that array elements are
	 * handeled in {@link #handleJsonArray(JsonReader, String)}
	 */
	@Override
	protected boolean handleJsonString(JsonReader reader, String elementName) throws JsonParseException, IOException {
		boolean handeled = true;
		if ("newDrumId".equals(elementName)) {
			newDrumId = reader.nextString();
		} else if ("line".equals(elementName)) {
			String msg = reader.nextString();
			// messages is only created in handleJsonArray, so a "line" string must appear inside
			// that array.
			messages.add(msg);
		} else {
			handeled = false;
		}
		return handeled;
	}

	/**
	 * Handles boolean elements within the root element.
	 */
	@Override
	protected boolean handleJsonBoolean(JsonReader reader, String elementName) throws JsonParseException, IOException {
		boolean handeled = true;
		if ("setNewDrum".equals(elementName)) {
			setNewDrum = reader.nextBoolean();
		} else if ("setNewQuantity".equals(elementName)) {
			setNewQuantity = reader.nextBoolean();
		} else if ("valid".equals(elementName)) {
			valid = reader.nextBoolean();
		} else {
			handeled = false;
		}
		return handeled;
	}

	/**
	 * Handles numbered elements within the root element.
	 */
	@Override
	protected boolean handleJsonNumber(JsonReader reader, String elementName) throws JsonParseException, IOException {
		boolean handeled = true;
		if ("newQuantity".equals(elementName)) {
			// nextInt throws NumberFormatException for values that are not exact ints, such as
			// 2.5.
			newQuantity = reader.nextInt();
		} else {
			handeled = false;
		}
		return handeled;
	}

	/**
	 * Handles the messages array; its entries are collected via their "line" elements.
	 */
	@Override
	protected boolean handleJsonArray(JsonReader reader, String elementName)
			throws JsonParseException, IOException {
		// A fresh list per array, so a second array replaces earlier messages.
		messages = new ArrayList<String>();
		reader.beginArray();
		while (reader.hasNext()) {
			// Each array entry is parsed by this same object. Its "line" strings land in messages,
			// and any other known keys inside it overwrite the root fields.
			parseJsonFragment(reader, null);
		}
		// Wrapped only after the loop, because the adds above would throw on an unmodifiable list.
		messages = Collections.unmodifiableList(messages);
		reader.endArray();
		// ok is set true only here, so a response without an array does not set it.
		ok = true;
		return true;
	}

	/**
	 * @return the newDrumId
	 */
	public String getNewDrumId() {
		return newDrumId;
	}

	/**
	 * @return the newQuantity
	 */
	public int getNewQuantity() {
		return newQuantity;
	}

	/**
	 * @return the setNewDrum
	 */
	public boolean isSetNewDrum() {
		return setNewDrum;
	}

	/**
	 * @return the setNewQuantity
	 */
	public boolean isSetNewQuantity() {
		return setNewQuantity;
	}

	/**
	 * @return the valid
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * @return Returns <code>true</code> if there are messages to the user, else <code>false</code>
	 */
	public boolean hasMessages() {
		// Null-safe: returns false before any array is read.
		return (messages != null) && (messages.size() > 0);
	}

	/**
	 * @return the messages
	 */
	public List<String> getMessages() {
		return messages;
	}
}
