/*
 * Holds the app-wide constants: server base URLs, the preference file name and keys, the intent
 * extra keys that sender and receiver must share, paging and sort keys, the config URL, the test
 * server switch, and network timeouts.
 */
package com.alneto.android.webshop;

import android.content.Context;

public interface Consts {

	public static final String DFLT_BASE_URL 		=  "https://www.shop.example/shop/mobile";
	public static final String TEST_BASE_URL 		=  "http://test-at.vendor.example/shop/mobile";
	public static final String TEST_BASE_URL_ROOT 	=  "http://test-at.vendor.example/shop/";
	/**
	 * The document URL is appended directly after the trailing "url=".
	 */
	public static final String GOOGLE_DOCS_VIEWER_URL =  "https://docs.google.com/viewer?url=";
	
	public static final String PREF_NAME			= "credprefs";
	public static final String PREFKEY_URL			= "url";
	public static final String PREFKEY_USERNAME		= "username";
	public static final String PREFKEY_PASSWORD		= "password";
	/**
	 * The preference file can be opened only by this app.
	 */
	public static final int PREF_MODE 				= Context.MODE_PRIVATE;
	
	/**
	 * Both the activity that sends an extra and the one that reads it must use the same key from
	 * this list.
	 */
	public static final String CATEGORY_ID			= "category_id";
	public static final String PRODUCTS_ROOT		= "products_root";
	public static final String FILTER_ORDER_OBJECT	= "filter_order_object";
	public static final String SEARCH_NEEDLE		= "search_needle";
	public static final String HINT_LOGIN			= "hint_login";
	public static final String FORCE_LOGIN			= "force_login";
	public static final String QTY_SCANNED			= "qty_scanned";
	public static final String SKU_SCANNED			= "sku_scanned";
	public static final String CHECKOUT_URL			= "checkout_url";
	public static final String CHECKOUT_PICKUP		= "checkout_pickup";
	public static final String ORDER_ENTITY_ID		= "order_entity_id";
	public static final String PARTSLIST_ID			= "partslist_id";
	public static final String SKU					= "sku";
	public static final String PARCELS				= "parcels";
	public static final String ORDER				= "order";
	public static final String RETURN_TO_SENDER		= "return_to_sender";
	
	/**
	 * Page size in items. ITEMS_PER_PAGE_STR is the same number as text, "25".
	 */
	public static final int    ITEMS_PER_PAGE 	=  25;
	public static final String ITEMS_PER_PAGE_STR 	=  Integer.toString(ITEMS_PER_PAGE);
	public static final String SORT_ORDER_FIELD		= "sort_order";
	public static final String SORT_ORDER_DESC		= "sort_desc";
	
	public static final String SCAN_4_QUICKADD		= "scan4quickadd";
	
	public static final String CONFIG_URL			=  "https://www.vendor.example/android.config";
	
	/**
	 * A compile-time switch between the test and default base URLs.
	 */
	public static final boolean USE_TESTSERVER		=  false;
	
	/**
	 * Values are in milliseconds: 30 * 1000 = 30000 ms, or 30 s, to connect, and 20 s to read.
	 */
	public static final int CONNECT_TIMEOUT			=  30 * 1000;
	public static final int READ_TIMEOUT			=  20 * 1000;
}
