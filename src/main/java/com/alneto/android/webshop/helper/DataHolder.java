/*
 * Process-wide static state shared between screens: user info, loaded products and facets, and the
 * facet selections in progress.
 */
package com.alneto.android.webshop.helper;

import com.alneto.android.webshop.net.response.Facet;
import com.alneto.android.webshop.net.response.Facets;
import com.alneto.android.webshop.net.response.ProductsRoot;
import com.alneto.android.webshop.net.response.UserInfo;

import java.util.Map;
import java.util.Set;

public class DataHolder {
	public static UserInfo userInfo = null;
	public static ProductsRoot productsRoot = null;
	public static Facets availableFacets = null;
	
	public static Facet currentFacet2selectFrom = null;
	public static Set<String> currentSelectedFacetTerms = null;
	public static Map<String, Set<String>> allSelectedFacetTerms = null;
	
	/**
	 * Created eagerly, so it is never null until something reassigns it.
	 */
	public static CountrySensitiveProperties onlineProperties = new CountrySensitiveProperties();
	
	public static int getCartCount() {
		// -1 means no user info is loaded; setCartCount likewise does nothing in that case.
		return userInfo == null ? -1 : userInfo.getCartCnt();
	}
	
	public static void setCartCount(int cnt) {
		if (userInfo != null) {
			userInfo.setCartCnt(cnt);
		}
	}
}
