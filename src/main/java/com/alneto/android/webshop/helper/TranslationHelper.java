/*
 * Translates the app's visible texts, such as activity titles, menu items, search hints, view
 * trees and action bars, by mapping each displayed string to a replacement. A single shared
 * instance holds a server-supplied Translations object, cached on disk and refreshed over the
 * network, plus a built-in fallback map of English texts. Callers first run
 * ensureCurrentTranslations from an activity, which records that activity, loads the cached copy
 * from the file system and then either fetches the full translations or only checks the timestamp.
 * Network results arrive through two RequestCaller callbacks, which store and persist new
 * translations and then notify the registered listeners. The translate methods all go through
 * get(CharSequence) and change a text only when a non-null result comes back.
 */
package com.alneto.android.webshop.helper;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alneto.android.webshop.net.JsonRequestHandler;
import com.alneto.android.webshop.net.RequestCaller;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.RequestParameter;
import com.alneto.android.webshop.net.response.TranslationInfo;
import com.alneto.android.webshop.net.response.Translations;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds one mutable state per process: the current translations, the last registering activity and
 * its restart flag, and the listener set, all reached through getTranslationHelper.
 */
public class TranslationHelper {
	private static final String LOG_MARKER = "TranslationHelper";

	/**
	 * The activity last passed to ensureCurrentTranslations; it serves as the Context for reading
	 * and writing the cache file, and notifyListeners compares listeners against it by identity.
	 * Each new call replaces it.
	 */
	private Activity caller;
	/**
	 * Translations currently in use, or null until one is read from the file system or received
	 * from the server; get falls back to the built-in map while it is null.
	 */
	private Translations translations;

	/**
	 * Singleton instance
	 */
	private static TranslationHelper instance = null;

	/**
	 * Name of the file the translations are stored in
	 */
	private static final String FILENAME = "translations.data";

	/**
	 * Translation map with default values
	 */
	private static Map<CharSequence, CharSequence> defaultTranslationMap = null;
	/**
	 * Decides whether the registering activity, when it is also a listener, is told to restart on
	 * a translation change; each ensureCurrentTranslations call overwrites it.
	 */
	private boolean restartCaller = false;

	/**
	 * Callback for translation changes; restart is true only for the registering activity when it
	 * asked for a restart, and false for every other listener.
	 */
	public interface TranslationChangedListener {
		void translationChanged(boolean restart);
	}

	/**
	 * A HashSet, so adding the same listener twice keeps one entry and it is notified once; it is
	 * guarded by this object's lock in add, remove and notifyListeners.
	 */
	private Set<TranslationChangedListener> translationChangedListeners = new HashSet<TranslationChangedListener>();

	/**
	 * Get the JSON response from the server.
	 */
	private RequestCaller<TranslationInfo> translationInfoCaller = new RequestCaller<TranslationInfo>() {

		// Receives the timestamp check started by checkTranslationsUpToDate; a null response
		// leaves everything unchanged, and otherwise the full translations are fetched again
		// whenever TranslationInfo.equals reports a difference from the held translations.
		@Override
		public void requestDone(RequestHandler<TranslationInfo> requestHandler, TranslationInfo response) {
			if (response != null) {
				if (!response.equals(translations)) {
					loadTranslationsFromServer();
				}
			}
		}

	};

	/**
	 * Get the JSON response from the server.
	 */
	private RequestCaller<Translations> translationsCaller = new RequestCaller<Translations>() {

		// Receives the full translations requested by loadTranslationsFromServer; a null response
		// keeps the old translations, the disk cache and the listeners untouched.
		@Override
		public void requestDone(RequestHandler<Translations> requestHandler, Translations response) {
			if (response != null) {
				translations = response;
				Log.d(LOG_MARKER, "got Translation " + translations.getLocale() + "/" + translations.getTimestamp()
						+ " from from server.");
				// Saving before notifying means the cache file already holds the new data when
				// listeners react; the save is skipped if no caller activity is set.
				saveTranslationsToFS();
				notifyListeners();
			}
		}

	};

	/**
	 * Singleton Accessor
	 */
	public synchronized static TranslationHelper getTranslationHelper() {
		// Created lazily under the class lock, so concurrent first calls still get the same
		// instance.
		if (instance == null) {
			instance = new TranslationHelper();
		}
		return instance;
	}

	/**
	 * Listeners stay registered until removed, so an activity should remove itself when it goes
	 * away to avoid being notified afterwards.
	 */
	public synchronized void addTranslationChangedListener(TranslationChangedListener listener) {
		translationChangedListeners.add(listener);
	}

	public synchronized void removeTranslationChangedListener(TranslationChangedListener listener) {
		translationChangedListeners.remove(listener);
	}

	/*
	 * Be sure that the current translations are loaded. DO THIS IN onCreate!
	 * You MUST call this method in an activities onCreate, if the translations
	 * are also used in methods like onCreateOptionsMenu.
	 */
	public void ensureCurrentTranslations(Activity caller, boolean restartCaller) {
		// Same as the three-argument form with attachNetwork true, so a refresh from the server is
		// always started.
		ensureCurrentTranslations(caller, restartCaller, true);
	}

	/*
	 * Be sure that the current translations are loaded. DO THIS IN onCreate!
	 * You MUST call this method in an activities onCreate, if the translations
	 * are also used in methods like onCreateOptionsMenu.
	 * 
	 * if attachNetwork = true, check, if translations are up to date
	 * 
	 * if attachNetwork = false, don't care, if translation is up to date
	 */
	public void ensureCurrentTranslations(Activity caller, boolean restartCaller, boolean attachNetwork) {
		// Both fields are stored before any loading, because loadTranslationsFromFS needs caller
		// as a Context and notifyListeners reads caller and restartCaller.
		this.caller = caller;
		this.restartCaller = restartCaller;
		// The disk cache is read only while nothing is in memory, so later calls in the same
		// process reuse the loaded object and skip the file.
		if (translations == null) {
			loadTranslationsFromFS();
		}
		// With no translations after the disk step, for example on a first install where the cache
		// file does not exist, the full set is requested; otherwise only the cheaper timestamp
		// check runs, and that check fetches the full set only on a mismatch.
		if (attachNetwork) {
			if (translations == null) {
				loadTranslationsFromServer();
			} else {
				checkTranslationsUpToDate();
			}
		}

	}

	/**
	 * Simple accessor. It will return the translation for that resource id. If
	 * no translation is found, the translation from the backup translation map
	 * is delivered.
	 */
	public CharSequence get(Context c, int resId) {
		// The resource's default string becomes the lookup key, so server and built-in maps are
		// keyed by the string values in the app's resources and not by resource ids.
		CharSequence in = c.getString(resId);
		return get(in);
	}

	/**
	 * return a translation for the given string. if no translation is found,
	 * the backup translation map is used; if that has none either, null is
	 * returned.
	 */
	public CharSequence get(CharSequence in) {
		// Null and empty texts give null, which the translate methods treat as keep the text
		// unchanged.
		if (in == null || in.length() < 1) {
			return null;
		}

		CharSequence res = null;

		if (translations != null) {
			// Translations.get takes a String, so a styled CharSequence such as a view's text is
			// converted first to match the plain keys.
			res = translations.get(in.toString());
		}

		// A server entry that maps a key to itself counts as untranslated, so the built-in map is
		// tried; for example, if the server maps Cancel to Cancel, the built-in entry for Cancel
		// is used. A key found in neither map gives null.
		if (res == null || res.toString().equals(in.toString())) {
			// The fallback map is built on first use under the class lock, so concurrent first
			// lookups build it only once.
			synchronized (getClass()) {
				if (defaultTranslationMap == null) {
					mkDefaultTranslationMap();
				}
			}
			// The built-in map is keyed by plain strings too.
			return defaultTranslationMap.get(in.toString());
		}

		// Reached only with a server translation that differs from the input, which then wins over
		// any built-in entry.
		return res;
	}

	/**
	 * Check, if the locally stored translations are up to date
	 */
	private void checkTranslationsUpToDate() {
		// The result is delivered to translationInfoCaller, which decides whether a full reload is
		// needed; nothing here waits for it.
		RequestHandler<TranslationInfo> translationInfoHandler = new JsonRequestHandler<TranslationInfo>(
				translationInfoCaller, TranslationInfo.class, false);
		// The action name tells the server to return only translation metadata for comparison, not
		// the texts.
		RequestParameter param = new RequestParameter("getTranslationTimestamp");
		translationInfoHandler.execute(param);
	}

	/**
	 * Load current translations from server
	 */
	private void loadTranslationsFromServer() {
		// The response goes to translationsCaller, which replaces the held translations, saves
		// them and notifies listeners.
		RequestHandler<Translations> translationHandler = new JsonRequestHandler<Translations>(translationsCaller,
				Translations.class, false);
		RequestParameter param = new RequestParameter("getTranslations");
		translationHandler.execute(param);
	}

	/**
	 * Load the current translations from file system. If no translations are
	 * present, the translations are set to null.
	 */
	private void loadTranslationsFromFS() {
		// Without a caller there is no Context for openFileInput, so nothing is loaded and
		// translations stays as it was.
		if (caller != null) {
			// Both streams are closed by try-with-resources; the file must contain one serialized
			// Translations object as written by saveTranslationsToFS.
			try (InputStream in = caller.openFileInput(FILENAME); ObjectInputStream oin = new ObjectInputStream(in)) {
				translations = (Translations) oin.readObject();
				Log.d(LOG_MARKER, "loaded Translation " + translations.getLocale() + "/" + translations.getTimestamp()
						+ " from file system.");
				// Listeners hear about a disk load just as they do after a network load, so views
				// built before the load can translate themselves again.
				notifyListeners();
			} catch (FileNotFoundException e) {
				// A missing cache file is the normal first-run case; the null here makes
				// ensureCurrentTranslations request the full set from the server.
				translations = null;
			} catch (ClassNotFoundException e) {
				// An unreadable or incompatible cache file is only logged, leaving translations
				// unchanged, which is null when called from ensureCurrentTranslations, so the
				// server load follows.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Save the translations to file system
	 */
	private void saveTranslationsToFS() {
		// Needs both something to save and a caller to act as Context; otherwise the call does
		// nothing.
		if (translations != null && caller != null) {
			// MODE_PRIVATE replaces any earlier cache file, so the file always holds only the last
			// saved translations.
			try (OutputStream out = caller.openFileOutput(FILENAME, Context.MODE_PRIVATE); ObjectOutputStream oout = new ObjectOutputStream(out)) {
				oout.writeObject(translations);
				Log.d(LOG_MARKER, "saved Translation " + translations.getLocale() + "/" + translations.getTimestamp()
						+ " to file system.");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Translate an activity.
	 */
	public void translateActivity(Activity activity) {
		// The activity title is used as the lookup key; it is replaced only when get returns a
		// non-null result.
		CharSequence in = activity.getTitle();
		CharSequence out = get(in);
		if (out != null) {
			activity.setTitle(out);
		}
	}

	/**
	 * Translates every top-level item title and, for items whose action view is a SearchView, the
	 * search field's hint; submenus are not visited.
	 */
	public void translateMenu(Menu menu) {
		int cnt = menu.size();
		for (int i = 0; i < cnt; i++) {
			MenuItem item = menu.getItem(i);

			CharSequence in = item.getTitle();
			CharSequence out = get(in);
			if (out != null) {
				item.setTitle(out);
			}
			// The search hint sits inside the SearchView's own layout, so it must be reached
			// through its children rather than through the menu item.
			if (item.getActionView() instanceof SearchView) {
				// the hint text field is nested inside the search view's layouts
				LinearLayout searchView = (LinearLayout) item.getActionView();
				// Walks a fixed child path, child 0, then its child 2, then that one's child 1,
				// then child 0 as the text field; each cast only succeeds if the SearchView's
				// layout has exactly this nesting.
				LinearLayout container = (LinearLayout) searchView.getChildAt(0);
				LinearLayout searchContainer = (LinearLayout) ((LinearLayout) container.getChildAt(2)).getChildAt(1);
				AutoCompleteTextView searchComponent = (AutoCompleteTextView) searchContainer.getChildAt(0);
				
				in = searchComponent.getHint().toString().trim();
				// The hint is trimmed before lookup, so a hint with spaces around it still matches
				// its key.
				out = get(in);
				if (out != null) {
					searchComponent.setHint(out);
				}
			}
		}
	}

	/**
	 * Translate a view and, recursively, all of its children: texts, hints and
	 * the on/off texts of toggle buttons.
	 */
	public void translateView(View v) {
		// Only leaf views are translated; a ViewGroup's own properties are skipped and each child
		// is handled recursively, depth first. A null view matches neither branch and is ignored,
		// which translateActionBar relies on for tabs without a custom view.
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			int cnt = vg.getChildCount();
			for (int i = 0; i < cnt; i++) {
				translateView(vg.getChildAt(i));
			}
		} else if (v instanceof TextView) {
			TextView tv = (TextView) v;
			
			// Buttons and labels are TextViews and get their text translated here, while EditText
			// content is user input and left as typed.
			if (!(v instanceof EditText)) {
				// don't translate custom text of an EditText
				
				CharSequence in = tv.getText();
				CharSequence out = get(in);
				if (out != null) {
					tv.setText(out);
				}
			}
			
			// translate hints, maybe it is set in an EditText component
			CharSequence in = tv.getHint();
			// Hints are translated for every TextView, EditText included; a missing hint is null,
			// get returns null and nothing changes.
			CharSequence out = get(in);
			if (out != null) {
				tv.setHint(out);
			}
			
			// ToggleButton is a TextView subclass, so it also gets the text and hint steps above
			// before its separate off and on labels are translated.
			if (tv instanceof ToggleButton) {
				ToggleButton tb = (ToggleButton) tv;
				in = tb.getTextOff();
				out = get(in);
				if (out != null) {
					tb.setTextOff(out);
				}
				in = tb.getTextOn();
				out = get(in);
				if (out != null) {
					tb.setTextOn(out);
				}
			}
		}
	}

	/**
	 * Translate all relevant pieces of the action bar. Note, that this method
	 * does not translate the logo of a navigation dropdown list.
	 */
	public void translateActionBar(ActionBar actionBar) {
		// The title is replaced only when a translation exists; the tab loop below runs either
		// way.
		CharSequence in = actionBar.getTitle();
		CharSequence out = get(in);
		if (out != null) {
			actionBar.setTitle(out);
		}

		// Only custom tab views are translated, through translateView; a tab's plain text is not
		// changed here.
		int cnt = actionBar.getTabCount();
		for (int i = 0; i < cnt; i++) {
			ActionBar.Tab t = actionBar.getTabAt(i);
			View v = t.getCustomView();
			translateView(v);
		}
	}

	/**
	 * Synchronized with add and remove, so the listener set cannot change from another thread
	 * while the snapshot is taken.
	 */
	private synchronized void notifyListeners() {
		// Iterating over a copied array lets a listener add or remove listeners inside its
		// callback without disturbing this loop.
		TranslationChangedListener[] tmpArray = new TranslationChangedListener[translationChangedListeners.size()];
		translationChangedListeners.toArray(tmpArray);
		for (TranslationChangedListener l : tmpArray) {
			Log.d(LOG_MARKER, "notifying listener " + l);
			// The registering activity, compared by reference, is notified only when it asked for
			// a restart and then gets true; every other listener is always notified with false.
			if (l == caller) {
				if (restartCaller) {
					l.translationChanged(true);
				}
			} else {
				l.translationChanged(false);
			}
		}
	}

	/**
	 * Initalize the backup translation map. This can be done on demand, because
	 * it's not a high speed method.
	 */
	private static void mkDefaultTranslationMap() {
		// Only called from get while defaultTranslationMap is null, under the class lock; every
		// entry is filled before the map is used.
		defaultTranslationMap = new HashMap<CharSequence, CharSequence>();
		// General errors
		defaultTranslationMap.put("NoInternetConnection", "There is no internet connection");
		defaultTranslationMap.put("Error", "Error!");
		defaultTranslationMap.put("ApplicationUpdate", "Please update your application");
		defaultTranslationMap.put("OK", "OK!");
		defaultTranslationMap.put("ErrorVersion", "Version error");
		defaultTranslationMap.put("NotSignedIn", "You are not logged in");
		// Translator
		defaultTranslationMap.put("SearchStringToShort", "Please enter at least 2 characters for searching");
		defaultTranslationMap.put("NoCustomerFound", "No customer found with customer id %d");
		defaultTranslationMap.put("UnknownError", "Undefinied error");
		// Login
		defaultTranslationMap.put("WrongCredentials", "Username or password is incorrect");
		// Server errors
		defaultTranslationMap.put("ServerError",
				"A server error occured. Please try again later or contact your personal advisor.");
		defaultTranslationMap
				.put("ServerErrorNumber",
						"A server error occured (%d). Please try again later or contact your personal advisor.");
		// Activity Shoppingcart
		defaultTranslationMap.put("Back", "Back");
		defaultTranslationMap.put("BecomeCustomer", "Becoming a customer");
		defaultTranslationMap
				.put("ArticleAddedToCartNoCustomernumber",
						"Note: The article %@ was add to the cart. For your purchase, you need an Acme customer number.");
		defaultTranslationMap.put("OfferRequestDialog", "Thanks for the inquiry. A proposal will be sent via email.");
		defaultTranslationMap.put("OrderPlaced", "Order placed");
		defaultTranslationMap.put("OrderPlacedInfo",
				"Thank you for your purchase. You will receive an order confirmation via email immediately.");
		defaultTranslationMap.put("NeedCustomerNumber",
				"Note: For your purchase, you need an Acme customer number");
		// Menu Items
		defaultTranslationMap.put("ShoppingCart", "Shopping Cart");
		defaultTranslationMap.put("Checklist", "Wish list");
		defaultTranslationMap.put("Contact", "Contact");
		defaultTranslationMap.put("Customers", "Customers");
		defaultTranslationMap.put("Customer", "Customer");
		defaultTranslationMap.put("ALNETO Technik", "ACME Elektro");
		defaultTranslationMap.put("Login", "Login");
		defaultTranslationMap.put("Logoff", "Logout");
		defaultTranslationMap.put("NotSignedInMenu", "Not logged in...");
		defaultTranslationMap.put("CustomerInformation", "Customer Information");
		defaultTranslationMap.put("SearchCustomer", "Customer Search");
		defaultTranslationMap.put("CurrentVersion", "Program version");
		defaultTranslationMap.put("Loading", "Loading ...");
		// Activity Login
		defaultTranslationMap.put("Email", "Email");
		defaultTranslationMap.put("Password", "Password");
		defaultTranslationMap.put("SaveCredentials", "Remember username / password");
		// Login was already added above with the same value, so this put just replaces the entry
		// and the map keeps one entry per key; Email, Cancel, Contact, Discontinued and
		// ArticleinfoSend repeat the same way.
		defaultTranslationMap.put("Login", "Login");
		defaultTranslationMap.put("Cancel", "Cancel");
		// Search
		defaultTranslationMap.put("Search", "Search");
		// A key can contain punctuation, since it only has to equal the text shown or the resource
		// value exactly; here the ellipsis text becomes a more specific search hint.
		defaultTranslationMap.put("Search...", "Article (Name, No, EAN)");
		defaultTranslationMap.put("Searching", "Searching...");
		defaultTranslationMap.put("SearchNumber", "Search");
		defaultTranslationMap.put("SearchResult", "Search result");
		defaultTranslationMap.put("LoadNextObjects", "Load next %d objects");
		defaultTranslationMap.put("NoSearchResultFormat", "No result for '%@' found");
		defaultTranslationMap.put("NoSearchResult", "No result");
		defaultTranslationMap.put("PleaseSearch", "Please search for");
		defaultTranslationMap.put("Articlename", "Item title");
		defaultTranslationMap.put("Articlenumber", "Article ID");
		defaultTranslationMap.put("EAN", "EAN");
		// Activity Article
		defaultTranslationMap.put("Edit", "Edit");
		defaultTranslationMap.put("Done", "Done");
		defaultTranslationMap.put("Overview", "Overview");
		defaultTranslationMap.put("Buy", "Buy");
		defaultTranslationMap.put("Offer", "Offer");
		defaultTranslationMap.put("PosPrice", "Position price");
		defaultTranslationMap.put("Amount", "Amount");
		defaultTranslationMap.put("VE", "VE");
		defaultTranslationMap.put("NetAmount", "Net amount");
		// In a format string %% stands for a literal percent sign, so when formatted the output
		// shows the substituted value followed by a percent sign.
		defaultTranslationMap.put("PlusVAT", "+ %@%% VAT");
		defaultTranslationMap.put("Invoice", "Invoice");
		defaultTranslationMap.put("Delivery", "Delivery");
		defaultTranslationMap.put("InCartAmount", "In cart (%@)");
		defaultTranslationMap.put("ConsiderPU", "Article @%, please note the mandatory packaging unit (PU)!");
		// Tab Contact
		defaultTranslationMap.put("Phone", "Phone");
		defaultTranslationMap.put("Fax", "Fax");
		defaultTranslationMap.put("Mobile", "Mobile");
		defaultTranslationMap.put("Email", "Email");
		defaultTranslationMap.put("PersonalAdvisor", "Your personal advisor");
		defaultTranslationMap.put("YourContact", "Your contact");
		defaultTranslationMap.put("WeHelp", "We can help you:");
		// Availability service
		defaultTranslationMap.put("CurrentlyReadyForPickupAtYourStore", "Currently available at your store");
		defaultTranslationMap.put("ReadyForPickupAtYourStore", "Available at your store");
		defaultTranslationMap.put("Discontinued", "Discontinued");
		defaultTranslationMap.put("CurrentlyReadyForPickupAt", "Currently availble at the store %@");
		defaultTranslationMap.put("ReadyForPickupAt", "Available at the store %@");
		defaultTranslationMap.put("CurrentlyReadyForDelivery", "Currently ready for delivery");
		defaultTranslationMap.put("ReadyForDelivery1Week", "Ready vor delivery in 1 week");
		defaultTranslationMap.put("ReadyForDelivery", "Ready for delivery");
		defaultTranslationMap.put("Discontinued", "Discontinued");
		// Prices
		defaultTranslationMap.put("Listprice", "List price");
		defaultTranslationMap.put("YourPrice", "Your price");
		defaultTranslationMap.put("per", "per");
		defaultTranslationMap.put("StartingFrom", "starting from");
		// Tab Documents
		defaultTranslationMap.put("SendDocuments", "Send documencts");
		defaultTranslationMap.put("Documents", "Documents");
		defaultTranslationMap.put("Shop", "Shop");
		defaultTranslationMap.put("Pickup", "Pickup");
		// Tab Articleinfo
		defaultTranslationMap.put("Articlenr", "Article ID");
		defaultTranslationMap.put("PriceFor", "Price for %@");
		defaultTranslationMap.put("ArticleinfoSend", "Send article information");
		defaultTranslationMap.put("PutToCart", "Add to cart");
		defaultTranslationMap.put("RemoveFromChecklist", "Remove from wish list");
		defaultTranslationMap.put("PutOnChecklist", "Add to wish list");
		// Activity articleinfo
		defaultTranslationMap.put("ArticleInfoSendTo", "Send article information to");
		defaultTranslationMap.put("SearchRecipient", "Search recipient");
		defaultTranslationMap.put("Cancel", "Cancel");
		defaultTranslationMap.put("ArticleInfosSendAt", "The article information were sent to %@");
		defaultTranslationMap.put("ArticleinfoSend", "Send article information");
		// Activity Stores
		defaultTranslationMap.put("YourStore", "Your store");
		defaultTranslationMap.put("SelectStore", "Select your store:");
		// Activity Adress Search
		defaultTranslationMap.put("Address", "Address");
		defaultTranslationMap.put("WWSSearchkeyword", "WWS search keyword");
		defaultTranslationMap.put("Personname", "Person name");
		defaultTranslationMap.put("Companyname", "Company name");
		defaultTranslationMap.put("Customernumber", "Customer number");
		// Activity Contact
		defaultTranslationMap.put("NotLoggedInAsCustomer", "Not logged in as customer");
		defaultTranslationMap.put("CustomerInformations", "Customer information");
		defaultTranslationMap.put("LeadAdvisor", "Lead advisor");
		defaultTranslationMap.put("Persons", "Persons");
		defaultTranslationMap.put("Person", "Person");
		defaultTranslationMap.put("Addresses", "Addresses");
		defaultTranslationMap.put("LoginAsCustomer", "Login as customer");
		// Activity Customer
		defaultTranslationMap.put("Functions", "Functions");
		defaultTranslationMap.put("SaveAddressbook", "Save in address book");
		defaultTranslationMap.put("SaveAddressbookError", "An error occurred while saving data in address book.");
		defaultTranslationMap.put("PersonSaved", "The person was saved in your address book.");
		defaultTranslationMap.put("Home", "Home");
		// Activity Shoppingcart
		defaultTranslationMap.put("subtotal", "Subtotal");
		defaultTranslationMap.put("subtotal-remark", "excluding surcharges, expenses and VAT");
		defaultTranslationMap.put("subtotal-remark-cart", "incl. surcharges, excl. fees and VAT");
		defaultTranslationMap.put("BuyNow", "Buy now");
		// Activity DrumSelection
		defaultTranslationMap.put("Drumselect", "change put up");
		// Keys with spaces work as well, because lookups compare whole strings and the menu hint
		// path trims only the outer spaces.
		defaultTranslationMap.put("Select Drum", "put up");
		defaultTranslationMap.put("NoDrumSelected", "no put up selected");
		defaultTranslationMap.put("AmountOnDrum", "Amount %@:");
		defaultTranslationMap.put("Add batch to cart", "Add put up to cart");
		defaultTranslationMap.put("Crosscut", "Cross cut");
		defaultTranslationMap.put("Batches", "Put ups");
		defaultTranslationMap.put("Batch", "Put up");
		defaultTranslationMap.put("DrumWarning1",
				"The item has not been added to shopping cart. Please check quantity and packaging.");
		defaultTranslationMap.put("DrumWarning2", "No valid quantity for %@. Please choose a multiple of %d.");
		defaultTranslationMap.put("DrumWarning3", "Packaging type of %@ has been set to %@.");
		defaultTranslationMap.put("DrumWarning4", "Packaging type of %@ has been reset.");
		defaultTranslationMap.put("DrumWarning5", "Quantity of %@ has been adjusted to a multiple of %d.");
		defaultTranslationMap.put("SalesUnit", "Sales unit");
		// activity Home / customer list
		defaultTranslationMap.put("Storestatus", "Stock status");
		// List item
		defaultTranslationMap.put("VE:", "VE:");
		// Fragment Menu
		defaultTranslationMap.put("ApplicationUpdateYourVersion", "Your version:");
		defaultTranslationMap.put("ApplicationUpdateCurrentVersion", "Current version:");
		defaultTranslationMap.put("DemoNoOrder", "Note: a demo client is unfortunately unable to accept orders");
		// Button
		defaultTranslationMap.put("Scan", "Scan");
		defaultTranslationMap.put("Contact", "Contact");
		defaultTranslationMap.put("Number", "Number");
		defaultTranslationMap.put("Surcharge", "Surcharge");
		defaultTranslationMap.put("titleDelivery", "Delivery");
		defaultTranslationMap.put("pku", "pku");
		// CrosscutInfo
		defaultTranslationMap.put("RelatedProducts", "RelatedProducts");
		// Fragment QuickAdd
		defaultTranslationMap.put("QuickAdd", "QuickAdd");
		defaultTranslationMap.put("ArticleAdded", "ArticleAdded");
		defaultTranslationMap.put("OfferRequestError", "OfferRequestError");
		defaultTranslationMap.put("PickupAbbreviation", "PickupAbbreviation");
		// Pickup Fragment
		defaultTranslationMap.put("Within", "within");
		defaultTranslationMap.put("HoursAbbreviation", "h");
		defaultTranslationMap.put("DaysAbbreviation", "D");
		defaultTranslationMap.put("WeeksAbbreviation", "W");
		defaultTranslationMap.put("DaysLong", "Days");
		defaultTranslationMap.put("WeeksLong", "Weeks");
		defaultTranslationMap.put("WeekLong", "Week");
		defaultTranslationMap.put("HoursLong", "Hours");
		// Fragment Overview
		defaultTranslationMap.put("DeliveryTime", "DeliveryTime");
		// Activity MainMenu
		defaultTranslationMap.put("MenuTitleQuickAdd", "QuickAdd");
		defaultTranslationMap.put("MenuTitleStore", "Store");
		defaultTranslationMap.put("MenuTitleInfo", "Info");
		defaultTranslationMap.put("MenuTitleYoutube", "Youtube");
		defaultTranslationMap.put("MenuTitleFacebook", "Facebook");
		defaultTranslationMap.put("MenuTitleLogoff", "Logoff");
		defaultTranslationMap.put("MenuTitleLogon", "Logon");
		defaultTranslationMap.put("selectAvailableLength", "selectAvailableLength");
		defaultTranslationMap.put("MenuTitleCatalog", "Catalog");
		defaultTranslationMap.put("MenuTitleOrders", "Orders");
		// Order Types
		defaultTranslationMap.put("wwsOffer", "Offer");
		defaultTranslationMap.put("wwsSalesConfirmation", "Order confirmation");
		defaultTranslationMap.put("wwsCommision", "In progress");
		defaultTranslationMap.put("wwsDeliveryNote", "Delivery note");
		defaultTranslationMap.put("wwsInvoice", "Invoice");
		defaultTranslationMap.put("wwsCreditMemo", "Credit memo");
		defaultTranslationMap.put("wwsUndefined", "undefined");
		defaultTranslationMap.put("wwsOrder", "Order");
		defaultTranslationMap.put("wwsDelivery", "Delivery");
		// Activity OrderDetail
		defaultTranslationMap.put("DeliveryAddress", "Delivery address");
		defaultTranslationMap.put("InvoiceAddress", "Invoice address");
		defaultTranslationMap.put("Orderitem", "Order item");
		// Entries with several placeholders, such as this one, leave the order of the arguments to
		// the caller that formats the text.
		defaultTranslationMap.put("OrderFormat", "%@ from %@");
		defaultTranslationMap.put("OrdernumberFormat", "Order number (%@)");
		defaultTranslationMap.put("YourOrdernumber", "Your ordernumber");
		defaultTranslationMap.put("ChoosePartslist", "Choose parts list");
		defaultTranslationMap.put("OrderDetailSearch", "Detail search");
		defaultTranslationMap.put("NoOrdersFound", "No orders found.");
		// Activity OrderCategory
		defaultTranslationMap.put("Offers", "Offers");
		defaultTranslationMap.put("Orders", "Orders");
		defaultTranslationMap.put("Deliveries", "Deliveries");
		defaultTranslationMap.put("Invoices", "Invoices");
		defaultTranslationMap.put("CreditItems", "Credit memos");
		// Fragment Evidences
		defaultTranslationMap.put("currentYear", "current year");
		defaultTranslationMap.put("currentMonth", "current month");
		defaultTranslationMap.put("last3Month", "last 3 months");
		defaultTranslationMap.put("open", "open");
		defaultTranslationMap.put("cleared", "invoiced");
		defaultTranslationMap.put("evidences", "Documents");
		defaultTranslationMap.put("EvidencePeriod", "Document period");
		defaultTranslationMap.put("EvidenceStatus", "Document status");
		defaultTranslationMap.put("credited", "credited");
		defaultTranslationMap.put("commissioned", "commissioned");
		defaultTranslationMap.put("dateFrom", "From");
		defaultTranslationMap.put("dateTo", "To");
		defaultTranslationMap.put("chooseDate", "choose Date");
		// Fragment OrderDetailDocuments
		defaultTranslationMap.put("RelatedDocuments", "Related documents");
		// Fragment OrderDetailPartslist
		defaultTranslationMap.put("YourOrder", "Your order");
		// Activity OrderList
		defaultTranslationMap.put("titleSort", "Sorting");
		defaultTranslationMap.put("sortDate", "Date");
		defaultTranslationMap.put("sortDocnumber", "Document number");
		defaultTranslationMap.put("sortOrdernumber", "Order number");
		defaultTranslationMap.put("sortOrdertitle", "My order text");
		defaultTranslationMap.put("sortOrderstatus", "State");
		defaultTranslationMap.put("sortDescending", "Decending");
		defaultTranslationMap.put("sortAscending", "Ascending");
		// Fragment MainMenu
		defaultTranslationMap.put("MenuTitlePartslists", "Partslists");
		// Activity DocumentList
		defaultTranslationMap.put("All", "All");
		defaultTranslationMap.put("deliviered", "deliverd");
		defaultTranslationMap.put("NoOrdersFoundWithFilter", "With that filter no orders could be found.");
		defaultTranslationMap.put("OrderDetailSearchNoFilter", "Filter");
		defaultTranslationMap.put("OrderDetailSearchActiveFilter", "Filter (activ)");
		// Activity Partslist
		defaultTranslationMap.put("addAllFromPartslistToCart", "All articles to shopping cart");
		defaultTranslationMap.put("Catalog", "Catalog");
		defaultTranslationMap.put("addAllFromOrderToCart", "All articles to shopping cart");
		defaultTranslationMap.put("addAllToCartFormPartslistTitle", "to shopping cart");
		defaultTranslationMap.put("addAllToCartFormOrderTitle", "to shopping cart");
		defaultTranslationMap.put("PartslistErrorTitle", "Partslist");
		defaultTranslationMap.put("NoPartslistDefined", "No Partslist Defined");
		defaultTranslationMap.put("NotSignedInCart", "You are not logged in. Please log in to add products to shopping cart");
		defaultTranslationMap.put("NotSignedInAddToWishlist", "You are not logged in. Please log in to add products to parts list");
		// ctl_attachment
		defaultTranslationMap.put("wAttachment", "Show attachment");
		// WWS Number Bezeichnungen
		defaultTranslationMap.put("wwsOfferNumber", "Offer number");
		defaultTranslationMap.put("wwsOrderNumber", "Order number");
		defaultTranslationMap.put("wwsDeliveryNumber", "Delivery number");
		defaultTranslationMap.put("wwsInvoiceNumber", "Invoice number");
		defaultTranslationMap.put("wwsCreditMemoNumber", "Credit memo number");
		defaultTranslationMap.put("wwsUndefinedNumber", "Number (undefined)");
		defaultTranslationMap.put("action_settings", "Settings");
		defaultTranslationMap.put("navigator_button", "ACME ELEKTRO NAVIGATOR");
		defaultTranslationMap.put("search_hint", "Articel (Name, No., EAN)");
		defaultTranslationMap.put("ALNETO_TECHNIK_GMBH", "ACME ELEKTRO GMBH");
		defaultTranslationMap.put("Delete", "Delete");
		// Input address
		defaultTranslationMap.put("login_progress_signing_in", "Signing in...");
		//Barcodescanner
		defaultTranslationMap.put("Product", "Product");
	}
}
