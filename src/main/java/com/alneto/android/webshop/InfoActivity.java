package com.alneto.android.webshop;

import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import com.alneto.android.webshop.helper.DataHolder;

/**
 * Shows the info page, whose URL is the config key "about", in a WebView.
 */
public class InfoActivity extends TranslationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewTranslated(R.layout.activity_info);

		WebView webview = (WebView) findViewById(R.id.webview);
		webview.loadUrl(DataHolder.onlineProperties.getProperty("about"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.info, menu);
		translateMenu(menu);
		return true;
	}
}
