/*
 * Extends TranslationInfo so that every JSON string except "locale" goes into a map keyed by its
 * element name and can then be looked up with get.
 */
package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Translations extends TranslationInfo implements Serializable {
	private static final long serialVersionUID = -7298756175992321382L;
	private Map<String, String> translationMap = new HashMap<String, String>();

	@Override
	protected boolean handleJsonString(JsonReader reader, String elementName) throws JsonParseException, IOException {
		// The parent gets "locale" first. Any other key is stored, and a repeated key overwrites
		// the earlier value. The method always returns true, so every string counts as consumed.
		if (!super.handleJsonString(reader, elementName)) {
			String val = reader.nextString();
			translationMap.put(elementName, val);
		}
		return true;
	}

	public String get(String key) {
		// Returns null for a key that was never read.
		return translationMap.get(key);
	}
}
