/*
 * Holds one parts list read from JSON. String fields are converted to numbers or a flag, the
 * "items" array becomes a list of Product objects, and the item count follows that list.
 * downloadResources fetches each product's resources, and removeProduct changes the list and the
 * count together.
 */
package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Partslist extends ResponseBase{

	private int customerId;
	private boolean isActive;
	private int partslistId;
	private String description;
	private int itemCount;
	private List<Product> products;

	@Override
	protected boolean handleJsonString(JsonReader reader, String elementName) throws JsonParseException, IOException {
		boolean ret = true;

		if("customer_id".equals(elementName)) {
			customerId = Integer.parseInt(reader.nextString());
		}else if("is_active".equals(elementName)) {
			// Any nonzero number counts as active, so "2" gives true and "0" gives false; a
			// non-numeric string makes Integer.parseInt throw NumberFormatException.
			isActive = Integer.parseInt(reader.nextString()) != 0 ? true : false;
		}else if("partslist_id".equals(elementName)) {
			partslistId = Integer.parseInt(reader.nextString());
		}else if("description".equals(elementName)) {
			description = reader.nextString();
		}else{
			ret = false;
		}
		return ret;
	}

	@Override
	protected boolean handleJsonNumber(JsonReader reader, String elementName) throws JsonParseException, IOException {
		boolean ret = true;

		if("item_count".equals(elementName)){
			// If "items" is read after this field, its size replaces this value; if this field
			// comes after "items", it replaces the size.
			itemCount = reader.nextInt();
		}else {
			ret = false;
		}

		return ret;
	}
	
	@Override
	protected boolean handleJsonArray(JsonReader reader, String elementName) throws JsonParseException, IOException {
		boolean ret = true;

		if("items".equals(elementName)) {
			// Each "items" array replaces the product list instead of appending to it.
			products = new ArrayList<Product>();
			reader.beginArray();
			while (reader.hasNext()) {
				Product product = new Product();
				product.parseJsonFragment(reader, null);
				products.add(product);
			}
			reader.endArray();
			itemCount = products.size();
		} else {
			ret = false;
		}

		return ret;
	}
	
	@Override
	public void downloadResources() throws IOException {
		if(products != null) {
			for(Product p : products) {
				p.downloadResources();
			}
		}
	}

	public int getCustomerId() {
		return customerId;
	}

	public String getDescription() {
		return description;
	}

	public boolean isActive() {
		return isActive;
	}

	public int getPartslistId() {
		return partslistId;
	}

	public int getItemCount() {
		return itemCount;
	}

	public List<Product> getProducts() {
		return products;
	}

	/**
	 * Removes only the first product whose SKU equals sku and lowers the item count to match.
	 * Returning right after the removal ends the loop before the iterator advances again. Returns
	 * false and changes nothing when no SKU matches.
	 */
	public boolean removeProduct(String sku) {
		for(Product product : products){
			if(product.getSku().equals(sku)){
				products.remove(product);
				itemCount--;
				return true;
			}
		}
		return false;
	}

}
