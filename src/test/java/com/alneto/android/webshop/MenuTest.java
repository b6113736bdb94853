/*
 * Tests the two main menus and the action bar tabs. clicked presses a button and returns the class
 * name of the activity it started, and dialogMessage reads the latest alert. Logged-in buttons
 * each start their screen, and logoff clears the user and the stored credentials. The cart asks a
 * logged-out user to log in, and with no network the menu shows a dialog and starts nothing.
 */
package com.alneto.android.webshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alneto.android.webshop.helper.DataHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Menus and tabs, info. */
public class MenuTest extends ShopTestBase {

    private String clicked(Activity menu, int buttonId) {
        menu.findViewById(buttonId).performClick();
        return nextStarted().getComponent().getClassName();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void loggedInMenuButtonsOpenTheirScreensAndLogoffForgetsUser() {
        LoggedInMenuActivity menu = startLoggedIn("max@example.com", "geheim123");
        // ids and screens are parallel arrays: the button at index i must start the screen at the
        // same index.
        int[] ids = {R.id.menuButtonCatalog, R.id.menuButtonOrders, R.id.menuButtonPartsLists, R.id.menuButtonQuickAdd,
                R.id.menuButtonStore, R.id.menuButtonInfo};
        Class<?>[] screens = {CategoryListActivity.class, OrderListActivity.class, PartslistsActivity.class, CartActivity.class,
                SetWarehouseActivity.class, InfoActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(screens[i].getName(), clicked(menu, ids[i]));
        }
        menu.findViewById(R.id.menuButtonFacebook).performClick();
        // The social button opens a web page, checked only by its host.
        assertEquals("www.facebook.com", nextStarted().getData().getHost());

        // Logoff opens the logged-out menu, finishes this one, and removes both the user and the
        // saved username and password.
        assertEquals(LoggedOutMenuActivity.class.getName(), clicked(menu, R.id.menuButtonLogoff));
        assertTrue(menu.isFinishing());
        assertNull(DataHolder.userInfo);
        SharedPreferences prefs = app.getSharedPreferences("credprefs", Context.MODE_PRIVATE);
        assertNull(prefs.getString("username", null));
        assertNull(prefs.getString("password", null));
    }

    @Test
    public void loggedOutMenuOpensLoginAndInfoShowsAboutPage() {
        LoggedOutMenuActivity menu = startLoggedOut();
        assertEquals(LoginActivity.class.getName(), clicked(menu, R.id.menuButtonLogon));
        menu.findViewById(R.id.menuButtonInfo).performClick();
        WebView web = follow(InfoActivity.class).findViewById(R.id.webview);
        assertEquals(server.baseUrl() + "/about/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void tabsOpenTheirScreensAndBadgeShowsCartCount() {
        LoggedInMenuActivity menu = startLoggedIn("eva@example.com", "passwort1");
        // Tab 2 is the cart. Its badge shows the number of distinct products in the server cart,
        // not their quantities.
        TextView badge = menu.getActionBar().getTabAt(2).getCustomView().findViewById(R.id.tab_text_cart_cnt);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(Integer.toString(server.cart("eva@example.com").size()), badge.getText().toString());
        // The loop starts at 1, so the null for tab 0 is never used.
        Class<?>[] screens = {null, CategoryListActivity.class, CartActivity.class, ScanActivity.class, ContactActivity.class};
        for (int i = 1; i < screens.length; i++) {
            menu.getActionBar().getTabAt(i).select();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void loggedOutUserIsAskedToLogInForCart() {
        LoggedOutMenuActivity menu = startLoggedOut();
        menu.getActionBar().getTabAt(2).select();
        assertEquals(menu.getTranslatedString(R.string.NotSignedInCart), dialogMessage());
        // Reset so that the next dialogMessage cannot read the first dialog again.
        ShadowAlertDialog.reset();
        // the logged-in menu while no user is loaded
        open(LoggedInMenuActivity.class).findViewById(R.id.menuButtonQuickAdd).performClick();
        assertEquals(menu.getTranslatedString(R.string.NotSignedInCart), dialogMessage());
        // The refusal also means no screen was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void offlineShowsNoConnectionDialogAndIgnoresClicks() {
        // No active network makes the menu treat the device as offline when it opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoggedOutMenuActivity menu = open(LoggedOutMenuActivity.class);
        assertEquals(menu.getTranslatedString(R.string.NoInternetConnection), dialogMessage());
        // Clicks are ignored while offline.
        menu.findViewById(R.id.menuButtonCatalog).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
