/*
 * Shows the checkout page whose URL comes in the intent inside a WebView, with JavaScript, DOM
 * storage and a fixed user agent string. A pickup flag adds a delivery type parameter to the URL.
 * The page signals the end of checkout by navigating to a custom-scheme URL, which the client
 * catches to return to the category list. A new intent reloads the page with its own URL.
 */
package com.alneto.android.webshop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CheckoutActivity extends TabNavigationActivity {
	private final static String LOG_MARKER = "CheckoutActivity";

	private String url;
	private Boolean pickup;
		
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout, R.layout.tab_cart);
 		handleIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
 		handleIntent(intent);
	}


	private void handleIntent(Intent intent) {
		Bundle bu = intent.getExtras();
        // Without extras, both the URL and the pickup flag are left unset, and the activity
        // finishes below.
        url = bu != null ? bu.getString(Consts.CHECKOUT_URL) : null;
        pickup = bu != null && bu.getBoolean(Consts.CHECKOUT_PICKUP);
        
        if(url == null) {
			Log.e(LOG_MARKER, "no checkout url got");
			finish();
		} else {
			if(pickup != null && pickup) {
				// The parameter is joined with '&' when a query already exists and with '?'
				// otherwise. So "…/checkout" becomes "…/checkout?deliveryType=1" and
				// "…/checkout?a=b" becomes "…/checkout?a=b&deliveryType=1".
				url += url.indexOf('?') >= 0 ? '&' : '?';
				url += "deliveryType=1";
			}
			// load
 			WebView webview = (WebView) this.findViewById(R.id.webview);
 			WebSettings webSettings = webview.getSettings();
 			webSettings.setJavaScriptEnabled(true);
 			webSettings.setDomStorageEnabled(true);
 			webSettings.setUserAgentString("WEBSHOP LIVE");
 			webview.setWebViewClient(new CheckoutWebViewClient());
 			webview.loadUrl(url);
 		}
	}

	private class CheckoutWebViewClient extends WebViewClient {
		
	       @Override
	       public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	   Log.d(LOG_MARKER, "onPageStarted URL: " + url);
	    	   super.onPageStarted(view, url, favicon);
	       }
	       
	       @Override
	       public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	   boolean res = false;
	    	   // An exact match on this string ends checkout. The category list is started with no
	    	   // extras, and this activity finishes.
	    	   if(url.equals("webshopliveapp:CheckoutDone:1")) {
		    		Intent intent = new Intent(CheckoutActivity.this, CategoryListActivity.class);
		        	startActivity(intent);			
					overridePendingTransition( 0, 0 );			
					finish();
	    	   } else {
	    		   // Any other URL gets the default decision and is logged.
	    		   res = super.shouldOverrideUrlLoading(view, url);
		    	   Log.d(LOG_MARKER, "shouldOverrideUrlLoading URL: " + url + "; res = " + res);
	    	   }
	    	   return res;
	       }

	       @Override
	       public void onPageFinished(WebView view, String url) {
	    	   Log.d(LOG_MARKER, "onPageFinished URL: " + url);
	    	   super.onPageFinished(view, url);
	       }

	       @Override
	       public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    	   Log.d(LOG_MARKER, "onReceivedError URL: " + failingUrl + "; errorCode = " + errorCode + "; description = " + description);
	    	   super.onReceivedError(view, errorCode, description, failingUrl);
	       }
	   }
}
