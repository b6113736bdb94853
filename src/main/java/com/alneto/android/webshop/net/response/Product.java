/*
 * Models one catalog article read from either an XML "article" element or a JSON object, holding
 * price text, flags, stocks, graduated prices and parts list data. The two formats mostly share
 * names but differ in places: the SKU comes from an "id" attribute in XML and from an "id" field
 * in JSON. This class reads stocks, graduated prices and "complete" only from XML, and parts list
 * id and quantity only from JSON. Thumbnails are fetched separately by downloadResources. The
 * pickup and delivery quantities are computed from the parsed stocks on first request and then
 * cached.
 */
package com.alneto.android.webshop.net.response;

import android.graphics.Bitmap;
import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Product extends ResponseBase {

	/**
	 * Shared by all instances and incremented by each instance's field initializer, so the first
	 * Product gets id 1, the second gets 2, and so on; the id never comes from the data.
	 */
	private static long idCounter = 0;
	private long id = ++idCounter;
	
	private String sku;
	private String ean;
	private String description;
	private String price;
	private String quantityUnit;
	private String priceUnit;
	private String currency;
	private boolean hasDrums;
	private boolean isComplete;
	private Stocks deliveryStocks;
	private Stocks pickupStocks;
	private String regularPrice;
	private String additionalPictureLabel;
	private boolean isPromotion = false;
	private boolean isSale = false;
	private boolean isRestricted = false;
	private boolean isEndOfLifecycle = false;
	private boolean isHideStockQantities = false;
	private Map<String, String> graduatedPrices;
	private String partslistID;
	/**
	 * -1 means no qty field was read, while an unparseable qty gives 0.
	 */
	private double  partslistQuantity = -1.0;
	
	private String thumbnailUrl;
	private Bitmap thumbnail;

	/**
	 * -1 marks a quantity as not yet computed, both here and in the next field; the getters fill
	 * them on their first call.
	 */
	private double pickupQuantity = -1.0;
	private double maxDeliveryQuantity = -1.0;	
	
	@Override
	public void parseXml(XmlPullParser xpp) throws XmlPullParserException, IOException {
		super.parseXml(xpp, "article");
		// Valid only when the id attribute, the description and the ean were all read; price and
		// every other field may be missing.
		ok = (sku != null) && (description != null) && (ean != null);
	}

	@Override
	protected boolean handleXmlSubElement(XmlPullParser xpp, String tag) throws XmlPullParserException, IOException {
		if("ean".equals(tag)) {
			ean = readSimpleXmlElement(xpp, tag);
		} else if("description".equals(tag)) {
			description = readSimpleXmlElement(xpp, tag);
		} else if("price".equals(tag)) {
			price = readSimpleXmlElement(xpp, tag);
		} else if("unit".equals(tag)) {
			quantityUnit = readSimpleXmlElement(xpp, tag);
		} else if("priceunit".equals(tag)) {
			priceUnit = readSimpleXmlElement(xpp, tag);
		} else if("currency".equals(tag)) {
			currency = readSimpleXmlElement(xpp, tag);
		} else if("hasdrums".equals(tag)) {
			// Flags are true only when the safeTrim result equals "1". Values like "true" or "01"
			// give false.
			hasDrums = ("1".equals(safeTrim(readSimpleXmlElement(xpp, tag))));
		} else if("complete".equals(tag)){
			isComplete = ("1".equals(safeTrim(readSimpleXmlElement(xpp, tag))));
		} else if("thumbnail".equals(tag)){
			thumbnailUrl = readSimpleXmlElement(xpp, tag);
		} else if("graduated_prices".equals(tag)){
			// Keys are the qty strings in natural string order, so "10" sorts before "5". A
			// repeated qty keeps the last price. Each entry needs a qty, because a TreeMap with
			// natural ordering rejects a null key.
			graduatedPrices = new TreeMap<String, String>();
			GenericComplexObject tmpObject = new GenericComplexObject();
			tmpObject.parseXml(xpp, tag);
			for (GenericComplexObject sub : tmpObject.subObjects){
				String qty = sub.values.get("qty");
				String price = sub.values.get("price");
				graduatedPrices.put(qty, price);
			}
		}
		else if("delivery_stocks".equals(tag)) {
			// The stock type is fixed when the object is built, before the nested element is
			// parsed.
			deliveryStocks = new Stocks(Stock.StockType.DELIVERY);
			deliveryStocks.parseXml(xpp, tag);
		} else if("pickup_stocks".equals(tag)) {
			pickupStocks = new Stocks(Stock.StockType.PICKUP);
			pickupStocks.parseXml(xpp, tag);
		} else if("isPromotion".equals(tag)) {
			isPromotion = ("1".equals(safeTrim(readSimpleXmlElement(xpp, tag))));
		} else if("isSale".equals(tag)) {
			isSale = ("1".equals(safeTrim(readSimpleXmlElement(xpp, tag))));
		} else if("isRestricted".equals(tag)) {
			isRestricted = ("1".equals(safeTrim(readSimpleXmlElement(xpp, tag))));
		} else if("isHideStockQantities".equals(tag)) {
			isHideStockQantities = ("1".equals(safeTrim(readSimpleXmlElement(xpp, tag))));
		} else if("additionalPictureLabel".equals(tag)) {
			additionalPictureLabel = readSimpleXmlElement(xpp, tag);
		} else if("regularPrice".equals(tag)) {
			regularPrice = readSimpleXmlElement(xpp, tag);
		} else if("endOfLifecycle".equals(tag)) {
			isEndOfLifecycle = ("1".equals(safeTrim(readSimpleXmlElement(xpp, tag))));
		} else {
			// Unknown tags return false, which marks them as not recognized.
			return false;
		}
		return true;
	}

	@Override
	protected void handleXmlAttribute(String attrName, String attrValue) {
		// Only the "id" attribute is used; it supplies the SKU that parseXml requires.
		if("id".equals(attrName)){
			sku = attrValue;
		}
	}

	@Override
	protected boolean handleJsonString(JsonReader reader, String elementName) throws JsonParseException, IOException {
		
		if("ean".equals(elementName)) {
			ean = reader.nextString();
		} else if ("id".equals(elementName)) {
			sku = reader.nextString();
		} else if("description".equals(elementName)) {
			description = reader.nextString();
		} else if("price".equals(elementName)) {
			price = reader.nextString();
		} else if("unit".equals(elementName)) {
			quantityUnit = reader.nextString();
		} else if("priceunit".equals(elementName)) {
			priceUnit = reader.nextString();
		} else if("currency".equals(elementName)) {
			currency = reader.nextString();
		} else if("hasDrums".equals(elementName)) {
			// JSON spells this "hasDrums" where XML uses "hasdrums"; the same rule of only "1"
			// being true applies.
			hasDrums = "1".equals(safeTrim(reader.nextString()));
		} else if("thumbnail".equals(elementName)) {
			thumbnailUrl = reader.nextString();
		} else if("isPromotion".equals(elementName)) {
			isPromotion = "1".equals(safeTrim(reader.nextString()));
		} else if("isSale".equals(elementName)){
			isSale = ("1".equals(safeTrim(reader.nextString())));
		} else if("isRestricted".equals(elementName)) {
			isRestricted = ("1".equals(safeTrim(reader.nextString())));
		} else if("isHideStockQantities".equals(elementName)) {
			isHideStockQantities = ("1".equals(safeTrim(reader.nextString())));
		} else if("additionalPictureLabel".equals(elementName)) {
			additionalPictureLabel = reader.nextString();
		} else if("regularPrice".equals(elementName)) {
			regularPrice = reader.nextString();
		}else if("endOfLifecycle".equals(elementName)) {
			isEndOfLifecycle = ("1".equals(safeTrim(reader.nextString())));
		} else if("item_id".equals(elementName)) {
			partslistID = reader.nextString();
		} else if("qty".equals(elementName)) {
			// For example "2.5" gives 2.5 and "abc" gives 0.0; when the field is absent the value
			// stays -1.
			String s = reader.nextString();
			try{
				partslistQuantity = Double.parseDouble(s);
			}catch(NumberFormatException e){
				partslistQuantity = 0.;
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected boolean handleJsonArray(JsonReader reader, String elementName) throws JsonParseException, IOException {
		if("delivery_stocks".equals(elementName) || "pickup_stocks".equals(elementName) || 
				"files".equals(elementName) || "relatedproducts".equals(elementName)){
			/* nothing to do here */
		} else if("graduated_prices".equals(elementName)){
			/* nothing to do here */
		}
		// every array is left to the base class
		return super.handleJsonArray(reader, elementName);
	}

	@Override
	public void downloadResources() throws IOException {
		// Fetches at most once per instance and only for a non-empty URL; thumbnail stays null
		// until this runs.
		if((thumbnailUrl != null) && (thumbnailUrl.length() > 0) && (thumbnail == null)) {
			thumbnail = loadBitmap(thumbnailUrl);
		}
	}
	
	public String getSku() {
		return sku;
	}
	
	public String getEan() {
		return ean;
	}

	public String getDescription() {
		return description;
	}
	
	public Map<String, String> getGraduatedPrices(){
		return graduatedPrices;
	}

	public String getPrice() {
		return price;
	}

	public String getQuantityUnit() {
		return quantityUnit;
	}

	public String getPriceUnit() {
		return priceUnit;
	}

	public String getCurrency() {
		return currency;
	}
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public boolean hasDrums() {
		return hasDrums;
	}
	
	public boolean isComplete(){
		return isComplete;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public Stocks getDeliveryStocks() {
		return deliveryStocks;
	}
	
	public Stocks getPickupStocks(){
		return pickupStocks;
	}

	/**
	 * Returns the same flag as hasDrums().
	 */
	public boolean isHasDrums() {
		return hasDrums;
	}

	public long getId() {
		return id;
	}

	public boolean isSale() {
		return isSale;
	}
	
	public boolean isRestricted() {
		return isRestricted;
	}
	
	public boolean isEndOfLifecycle() {
		return isEndOfLifecycle;
	}
	
	public boolean isHideStockQantities() {
		return isHideStockQantities;
	}

	public boolean isPromotion() {
		return isPromotion;
	}
	
	public String getRegularPrice(){
		return regularPrice;
	}
	
	public String getAdditionalPictureLabel(){
		return additionalPictureLabel;
	}
	
	public List<Stock> getAllStocksList(){
		// Builds a new list on each call, pickup stocks first and then delivery stocks. A missing
		// group adds nothing, so the result can be empty but is never null.
		List<Stock> stocklist = new ArrayList<Stock>();
		if(pickupStocks != null && pickupStocks.stockList != null){
			stocklist.addAll(pickupStocks.stockList);
		}
		if(deliveryStocks != null && deliveryStocks.stockList != null){
			stocklist.addAll(deliveryStocks.stockList);
		}
		return stocklist;
	}

	/**
	 * The number of Product objects created so far, which is also the highest id handed out.
	 */
	public static long getIdCounter() {
		return idCounter;
	}

	/**
	 * Uses only the first pickup stock, or 0 when there is none, and caches the result, so stocks
	 * replaced after the first call are not reflected. A negative stock quantity is not held by
	 * the cache and is recomputed on each call.
	 */
	public double getPickupQuantity(){
		if(pickupQuantity < 0){
			if( getPickupStocks() == null ||
				getPickupStocks().getStockList() == null ||
				getPickupStocks().getStockList().size() < 1){
				pickupQuantity = 0;
			}else{
				pickupQuantity = getPickupStocks().getStockList().get(0).getQuantityNum();
			}
		}
		return pickupQuantity;
	}

	/**
	 * Sums every delivery stock, so quantities of 3 and 4.5 give 7.5, and caches the total the
	 * same way as getPickupQuantity.
	 */
	public double getMaxDeliveryQuantity() {
		if(maxDeliveryQuantity < 0){
			if( getDeliveryStocks() == null ||
				getDeliveryStocks().getStockList() == null ||
				getDeliveryStocks().getStockList().size() < 1){
				maxDeliveryQuantity = 0;
			}else{
				maxDeliveryQuantity = 0;
				for(Stock stock : getDeliveryStocks().getStockList()) {
					maxDeliveryQuantity += stock.getQuantityNum();
				}
			}
		}
		return maxDeliveryQuantity;
	}

	public String getPartslistID() {
		return partslistID;
	}

	public double getPartslistQuantity() {
		return partslistQuantity;
	}
}
