/*
 * Holds a locale string and a numeric timestamp read from JSON through two overridden hooks, each
 * reporting whether it consumed the value so that subclasses can chain to it. Two instances are
 * equal when both fields match.
 */
package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;
import java.io.Serializable;

public class TranslationInfo extends ResponseBase implements Serializable {
	/**
	 * The empty default keeps locale non-null, so equals can call locale.equals without a null
	 * check.
	 */
	private String locale = "";
	/**
	 * Stays -1 until a "timestamp" number is read.
	 */
	private long timestamp = -1;

	/**
	 * Only the two fields are compared, so a Translations instance with different map contents
	 * still equals one with the same locale and timestamp.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof TranslationInfo) {
			TranslationInfo oo = (TranslationInfo) o;
			if (this.timestamp == oo.timestamp && this.locale.equals(oo.locale)) {
				result = true;
			}
		}
		return result;
	}

	@Override
	protected boolean handleJsonString(JsonReader reader, String elementName) throws JsonParseException, IOException {
		boolean handled = false;
		if ("locale".equals(elementName)) {
			locale = reader.nextString();
			handled = true;
		}
		return handled;
	}

	@Override
	protected boolean handleJsonNumber(JsonReader reader, String elementName) throws JsonParseException, IOException {
		boolean handled = false;
		if ("timestamp".equals(elementName)) {
			timestamp = reader.nextLong();
			handled = true;
		}
		return handled;
	}

	public String getLocale() {
		return locale;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
