/*
 * Turns a root JSON array into a list of ArticleSuggestion objects, one per array element, and
 * marks the response ok.
 */
package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ArticleSuggestions extends ResponseBase {

	/**
	 * Stays null until an array is handled, so getSuggestions returns null when none was seen.
	 */
	private List<ArticleSuggestion> suggestions = null;

	/**
	 * Handles the root array element.
	 */
	@Override
	protected boolean handleJsonArray(JsonReader reader, String elementName) throws JsonParseException, IOException {
		// Each handled array replaces any earlier list.
		suggestions = new ArrayList<ArticleSuggestion>();
		reader.beginArray();
		while (reader.hasNext()) {
			ArticleSuggestion sugg = new ArticleSuggestion();
			sugg.parseJsonFragment(reader, null);
			suggestions.add(sugg);
		}
		reader.endArray();
		ok = true;
		return true;
	}

	/**
	 * @return the suggestions
	 */
	public List<ArticleSuggestion> getSuggestions() {
		return suggestions;
	}

}
