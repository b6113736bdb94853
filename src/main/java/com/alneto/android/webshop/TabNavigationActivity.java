package com.alneto.android.webshop;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.alneto.android.webshop.helper.DataHolder;
import com.alneto.android.webshop.helper.TranslationHelper;
import com.alneto.android.webshop.net.RequestCaller;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.RequestParameter;
import com.alneto.android.webshop.net.StringPair;
import com.alneto.android.webshop.net.XmlRequestHandler;
import com.alneto.android.webshop.net.response.Cart;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for screens with the five-tab action bar. Each tab starts a separate activity with no
 * transition animation.
 */
public abstract class TabNavigationActivity extends TranslationActivity implements ActionBar.TabListener {

	/**
	 * Each row pairs a tab's normal layout with its selected (coloured) layout. Row order is tab
	 * order.
	 */
	final static int[][] LAYOUT_IDS = new int[][] {
														{R.layout.tab_home, R.layout.tab_home_selected},
														{R.layout.tab_catalog, R.layout.tab_catalog_selected},
														{R.layout.tab_cart, R.layout.tab_cart_selected},
														{R.layout.tab_scan, R.layout.tab_scan_selected},
														{R.layout.tab_contact, R.layout.tab_contact_selected}
		                                              };
	/**
	 * Built once from LAYOUT_IDS in the static block, so a layout id can be looked up from either
	 * side.
	 */
	private static SparseIntArray unselected2selectedLayoutIdMap = new SparseIntArray();
	private static SparseIntArray selected2unselectedLayoutIdMap = new SparseIntArray();
	
	private ActionBar.Tab selectedTab;
	
	private Map<ActionBar.Tab, Integer> tab2layoutIdMap = new HashMap<ActionBar.Tab, Integer>();
	private boolean doSelections = true;
	
	private TextView cartCntTextView = null;

	static {
		// put the ids in the map: 
		for (int i = 0; i < LAYOUT_IDS.length; i++) {
			unselected2selectedLayoutIdMap.put(LAYOUT_IDS[i][0], LAYOUT_IDS[i][1]);
			selected2unselectedLayoutIdMap.put(LAYOUT_IDS[i][1], LAYOUT_IDS[i][0]);
		}
	}
	
	
	/**
	 * Call this on the super call in subclasses!
	 * @see android.app.Activity#setContentView(int)
	 */
	@Override
	public void setContentView(int layoutResID) {
		// -1 matches no layout id, so no tab is marked selected.
		setContentView(layoutResID, -1);
	}

	/** call this method instead of "setContentView", it calls setContentView and sets the navigation tabs */
	public void setContentView(int layoutResID, int selectedLayoutId) {
		setContentViewTranslated(layoutResID);
		ActionBar ab = getActionBar();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		for (int[] layoutIds : LAYOUT_IDS) {
			// selectedLayoutId must be the normal layout id (first column) to match.
			createAndAddTab(ab, layoutIds[0], (layoutIds[0] == selectedLayoutId));
		}
		
		// and translate the actionbar:
		TranslationHelper.getTranslationHelper().translateActionBar(ab);
	}

	/**
	 * Points the search widget at CategoryListActivity, so search queries are delivered there. It
	 * then translates the menu items.
	 */
	protected final void prepareAndTranslateSearchMenu(Menu menu) {
		MenuItem searchItem = menu.findItem(R.id.action_search);
		if (searchItem != null) {
			SearchView searchView = (SearchView) searchItem.getActionView();
			if (searchView != null) {
				SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
				ComponentName searchableActivity = new ComponentName("com.alneto.android.webshop",
						"com.alneto.android.webshop.CategoryListActivity");
				searchView.setSearchableInfo(searchManager.getSearchableInfo(searchableActivity));
			}
		}
		translateMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tab_navigation_activity, menu);
		this.prepareAndTranslateSearchMenu(menu);
		return true;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// set the tab to selected again (the activity has been paused and the tab got unselected, so we select the tab again) - but setting
		// the doSelections flag to "false" because this should only set the visual appearance of the tab, triggering no actions, as it is a 
		// "doubled action" would do otherwise
		if(selectedTab != null) {
			doSelections = false;
			
			selectedTab.select();
			
			// it is important to reset the flag again (despite we do not know yet if anything will happen now: we can not set it to "false" after
			// the "select" because we do not know when the activity-change-event is fired again if the activity is paused again - so any other
			// solution makes synchronisation super difficult!
			doSelections = true;
		}
		
		this.updateUiCartCntFromUserInfo();
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// nothing to do
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// do the actual selection only when flag is on "do" (it is "off" while onRestart), so we only react on real user actions
		if (doSelections) {
			// The current screen's tab is stored under its selected layout id. No case matches
			// that id, so selecting this tab starts nothing.
			Integer layoutId = tab2layoutIdMap.get(tab);
			if(layoutId != null) {
				Class<?> classToStart = null;
				switch (layoutId) {
				// The cart needs a logged-in user; otherwise a dialog is shown and nothing is
				// started.
				case R.layout.tab_cart:
					// determine which activity to use
					if(DataHolder.userInfo == null) {
						// go to non-closing dialog
						noCartBecauseNotLoggedIn();
					} else {
						classToStart = CartActivity.class;
					}
					break;

				case R.layout.tab_catalog:
					classToStart = CategoryListActivity.class;
					break;

				case R.layout.tab_contact:
					classToStart = ContactActivity.class;
					break;

				case R.layout.tab_home:
					if(DataHolder.userInfo == null) {
						classToStart = LoggedOutMenuActivity.class;
					} else {
						classToStart = LoggedInMenuActivity.class;
					}
					break;

				case R.layout.tab_scan:
					classToStart = ScanActivity.class;
					break;
					
				default:
					break;
				}

				// go to the appropriate class, but only if that is something other than "contact"  - or we are online!
				if(classToStart != null 
						&&
							(
									(classToStart == ContactActivity.class)
										||
										(RequestHandler.checkOnline(this, false))
								
							)
				) {
					this.startNavigationActivityByClass(classToStart);
				}
			}
		}
	}

	protected void startNavigationActivityByClass(Class<?> classToStart) {
		Intent mainIntent = new Intent(TabNavigationActivity.this, classToStart);
		TabNavigationActivity.this.startActivity(mainIntent);
		// no animation (looks pretty in combination with the tabbar)
		TabNavigationActivity.this.overridePendingTransition(0, 0);
	}
	
	protected void noCartBecauseNotLoggedIn() {
		nonClosingDlg(R.string.ShoppingCart, R.string.NotSignedInCart);
	}

	@Override
	public void closingDlg(int titleId, int msgId) {
		CharSequence title = getTranslatedString(titleId);
		CharSequence message = getTranslatedString(msgId);
		closingDlg(title, message);
	}
	

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// nothing to do
	}

	/**
	 * Adds one tab with its custom view. When select is set, it uses the coloured layout and
	 * remembers the tab for onRestart.
	 */
	private void createAndAddTab(ActionBar ab, int layoutId, boolean select) {
		boolean isCartTab = layoutId == R.layout.tab_cart;

		ActionBar.Tab tab = ab.newTab();

		if (select) {
			// use the "selected" (coulored) id
			layoutId = unselected2selectedLayoutIdMap.get(layoutId);
			this.selectedTab = tab;
		}

		// a text is needed, otherwise no custom view will be shown:
		tab.setText("f");

		tab.setCustomView(layoutId);
		
		// if this is the cart: get the "tab_text_cart_cnt" to be able to update the text:
		if(isCartTab){
			// Kept so later count updates can reach the cart badge without looking up the tab
			// again.
			this.cartCntTextView = (TextView)tab.getCustomView().findViewById(R.id.tab_text_cart_cnt);
			this.updateUiCartCntFromUserInfo();
		}
		
		tab.setTabListener(this);
		ab.addTab(tab, select);

		// store the mapping for event handling
		tab2layoutIdMap.put(tab, layoutId);
	}
	
	
	// this method sets the user interface item with the cart count
	protected void updateUiCartCntFromUserInfo() {
		if (this.cartCntTextView != null) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int cnt = DataHolder.getCartCount();
					if (cnt < 1) {
						// show nothing (also nothing for zero!)
						cartCntTextView.setVisibility(View.INVISIBLE);
					} else {
						cartCntTextView.setVisibility(View.VISIBLE);
						// Counts above 99 show "..", e.g. 120 -> "..", 7 -> "7".
						String cntStr = (cnt > 99) ? ".." : Integer.toString(cnt);
						cartCntTextView.setText(cntStr);
					}
				}
			});
		}
	}

	
	protected void updateCartCntWithRequest() {
		/* get cart article count */
		RequestCaller<Cart> rc = new RequestCaller<Cart>() {
			@Override
			public void requestDone(RequestHandler<Cart> rh, Cart cRes) {
				// The count is the number of article lines in the cart. It is stored in DataHolder
				// before the badge is redrawn from it.
				int cnt = cRes.getCartArticleList().size();
				DataHolder.setCartCount(cnt);
				TabNavigationActivity.this.updateUiCartCntFromUserInfo();
			}

		};
		RequestHandler<Cart> requestHandler =
				new XmlRequestHandler<Cart>(rc, Cart.class, true);

		RequestParameter rp = new RequestParameter("getCart");
		/* only the default (first) cart is loaded */
		rp.addParameter(new StringPair("cart_id", 1));

		requestHandler.execute(rp);
	}


}
