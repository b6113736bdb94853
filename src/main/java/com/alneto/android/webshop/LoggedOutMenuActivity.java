/*
 * The home menu for a user who is not signed in; it reuses the base menu with a shorter button
 * set.
 */
package com.alneto.android.webshop;

import android.os.Bundle;

public class LoggedOutMenuActivity extends MenuBaseActivity {

	/**
	 * Five buttons: the order, parts list, quick add and store entries are left out, and logon
	 * takes the place of logoff.
	 */
	private static final int[] BUTTON_IDS = new int[] {
		R.id.menuButtonCatalog,
		R.id.menuButtonInfo,
		R.id.menuButtonYoutube,
		R.id.menuButtonFacebook,
		R.id.menuButtonLogon
	};
	
	@Override
	protected int[] getButtonIds() {
		return BUTTON_IDS;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logged_out_menu, R.layout.tab_home);
	}
}
