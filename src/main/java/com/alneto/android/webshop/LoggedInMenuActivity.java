/*
 * The home menu for a signed-in user: it gives the base class the nine menu button ids to use and
 * shows the user's name.
 */
package com.alneto.android.webshop;

import android.os.Bundle;
import android.widget.TextView;

import com.alneto.android.webshop.helper.DataHolder;

public class LoggedInMenuActivity extends MenuBaseActivity {

	private static final int[] BUTTON_IDS = new int[] {
		R.id.menuButtonCatalog,
		R.id.menuButtonOrders,
		R.id.menuButtonPartsLists,
		R.id.menuButtonQuickAdd,
		R.id.menuButtonStore,
		R.id.menuButtonInfo,
		R.id.menuButtonYoutube,
		R.id.menuButtonFacebook,
		R.id.menuButtonLogoff
	};
	
	@Override
	protected int[] getButtonIds() {
		return BUTTON_IDS;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logged_in_menu, R.layout.tab_home);
		TextView tv = (TextView) findViewById(R.id.textUser) ;
		// The name is set only when the layout has the text view and user info is present.
		// Otherwise the layout text stays.
		if(tv != null && DataHolder.userInfo != null) {
			String user = DataHolder.userInfo.getName();
			tv.setText(user);
		}
	}
}
