/*
 * Reads a JSON array of parts lists into a read-only list of Partslist objects, and offers their
 * descriptions as a separate list that is built on first request.
 */
package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Partslists extends ResponseBase{
	private List<Partslist> partslistList = null;
	private List<String> descriptionArray = null;

	@Override
	protected boolean handleJsonArray(JsonReader reader, String elementName) throws JsonParseException, IOException {
		// The array is taken whatever its name, and ok is set even when the array is empty.
		List<Partslist> partslists = new ArrayList<Partslist>();
		reader.beginArray();
		while (reader.hasNext()) {
			Partslist partslist = new Partslist();
			partslist.parseJsonFragment(reader, null);
			partslists.add(partslist);
		}
		partslistList = Collections.unmodifiableList(partslists);
		reader.endArray();
		ok = true;
		return true;
	}

	public List<Partslist> getPartslists() {
		return partslistList;
	}
	/**
	 * Built once from the parsed lists, in the same order, and then cached, so it must be called
	 * only after parsing; later calls return the same list object.
	 */
	public List<String> getDescriptionArray() {
		if(descriptionArray == null){
			descriptionArray = new ArrayList<String>(partslistList.size()); 
			for(Partslist partslist : partslistList){
				descriptionArray.add(partslist.getDescription());
			}
		}
		return descriptionArray;
	}
}
