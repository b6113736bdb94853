/*
 * Parses a JSON array of orders into a read-only list, keeping only the first order for each pair
 * of entity id and document type. The list stays null until an array has been read.
 */
package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Orders extends ResponseBase {

	private List<Order> orderList = null;
	
	@Override
	protected boolean handleJsonArray(JsonReader reader, String elementName) throws JsonParseException, IOException {
		// Any array is taken, whatever its element name. For example, two entries with the same
		// entity id and the same doc type yield one list element, the one read first.
		List<Order> tmpOrderList = new ArrayList<Order>();
		Set<String> orderSet = new HashSet<String>();
		reader.beginArray();
		while (reader.hasNext()) {
			Order order = new Order();
			order.parseJsonFragment(reader, null);
			String orderKey = order.getOrderEntityId() + "_" + order.getDocType();
			if(!orderSet.contains(orderKey)){ // only add order if orderEntity_docType is not already in orderset list
				orderSet.add(orderKey);
				tmpOrderList.add(order);
			}
		}
		orderList = Collections.unmodifiableList(tmpOrderList);
		reader.endArray();
		// The ok flag is set for any array, including an empty one, which gives an empty list.
		ok = true;
		return true;
	}
	
	public List<Order> getOrderList() {
		return orderList;
	}

	
}
