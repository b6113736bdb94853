/*
 * Robolectric tests that use the test server from ShopTestBase. They press the buy and parts-list
 * buttons on the product page and check both the dialogs shown and the server's cart and parts
 * lists. Each test logs in or out first, opens a product page by SKU and waits for its layout, and
 * alertAfter finds each new alert. Dialog texts are compared word for word.
 */
package com.alneto.android.webshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** "Buy now" and "add to parts list" on the product page, both through CartAdder. */
public class CartAdderTest extends ShopTestBase {
    /**
     * The account most tests log in with; the password is passed at each login.
     */
    private static final String MAX = "max@example.com";

    private ProductDetailActivity product(String sku) {
        Intent i = new Intent(app, ProductDetailActivity.class).putExtra("sku", sku);
        ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class, i).setup().get();
        // Clicks act only once the page shows its main layout.
        waitUntil(() -> a.findViewById(R.id.whole_layout).getVisibility() == View.VISIBLE);
        return a;
    }

    /** The next alert shown after the given one (progress dialogs aside). */
    static AlertDialog alertAfter(AlertDialog before) {
        // The dialog is compared by identity with the previous one so the same alert is never
        // returned twice. ProgressDialog is an AlertDialog subclass, so loading dialogs are
        // excluded on purpose, and passing null accepts the first alert.
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != before && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog d) {
        // String.valueOf turns a missing message into "null", so the equality checks fail instead
        // of throwing.
        return String.valueOf(shadowOf(d).getMessage());
    }

    private static String qty(ProductDetailActivity a) {
        return ((TextView) a.findViewById(R.id.edit_qty)).getText().toString();
    }

    @Test
    public void buyNowAddsOnlyWhatFitsTheSalesUnit() {
        startLoggedIn(MAX, "geheim123");
        // 150 is not a multiple of the sales unit of 100. The first click only rounds the quantity
        // up to 200 and adds nothing; the second click puts it into the cart.
        ProductDetailActivity a = product("4000100");
        ((EditText) a.findViewById(R.id.edit_qty)).setText("150");
        a.findViewById(R.id.button_buy_now).performClick();
        AlertDialog d = alertAfter(null);
        // The text ends with a newline because each notice goes on its own line.
        assertEquals("Die Menge von 4000100 wurde auf ein Vielfaches von 100 angepasst.\n", message(d));
        assertEquals("200", qty(a));
        assertEquals(Map.of(), server.cart(MAX));

        a.findViewById(R.id.button_buy_now).performClick();
        assertEquals("Der Artikel wurde in den Warenkorb gelegt.", message(alertAfter(d)));
        assertEquals(Map.of("4000100", 200), server.cart(MAX));
        // The third action bar tab carries the cart count, and one distinct item shows "1".
        TextView badge = a.getActionBar().getTabAt(2).getCustomView().findViewById(R.id.tab_text_cart_cnt);
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void tooShortDrumGetsTheLargestDrumAndItsLength() {
        startLoggedIn(MAX, "geheim123");
        ProductDetailActivity a = product("1000100");
        a.findViewById(R.id.layout_select_drums).performClick();
        AlertDialog drums = alertAfter(null);
        // Item 0 picks the 100 m ring. Asking for 600 m makes the app switch to the drum offered
        // with 480 m and cap the quantity there, again without adding anything to the cart.
        shadowOf(drums).clickOnItem(0);
        drums.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView drum = a.findViewById(R.id.text_current_charge);
        // The drum label changes asynchronously after the choice, so the test waits for it.
        waitUntil(() -> drum.getText().toString().equals("Ring 100 (100 m)"));
        ((EditText) a.findViewById(R.id.edit_qty)).setText("600");
        a.findViewById(R.id.button_buy_now).performClick();
        AlertDialog d = alertAfter(drums);
        // both messages, each on its own line
        assertEquals("Auf Trommel 500 sind nur 480 m.\nDie Aufmachung von 1000100 wurde auf Trommel 500 gesetzt.\n", message(d));
        assertEquals("480", qty(a));
        assertEquals("Trommel 500 (480 m)", drum.getText().toString());
        assertEquals(Map.of(), server.cart(MAX));

        a.findViewById(R.id.button_buy_now).performClick();
        alertAfter(d);
        assertEquals(Map.of("1000100", 480), server.cart(MAX));
    }

    @Test
    public void loggedOutBuyAsksToLogIn() {
        startLoggedOut();
        ProductDetailActivity a = product("2000100");
        a.findViewById(R.id.button_buy_now).performClick();
        // When logged out, the buy button only shows this prompt.
        assertEquals("You are not logged in. Please log in to add products to shopping cart", message(alertAfter(null)));
    }

    @Test
    public void addToPartslistAsksWhichList() {
        startLoggedIn(MAX, "geheim123");
        ProductDetailActivity a = product("2000100");
        ((EditText) a.findViewById(R.id.edit_qty)).setText("5");
        a.findViewById(R.id.buttonAddToPartList).performClick();
        AlertDialog lists = alertAfter(null);
        ListView lv = lists.getListView();
        // Two lists are offered. Choosing index 1 adds 5 units, and the assert expects that list
        // to keep its 4000100 entry.
        assertEquals(2, lv.getCount());
        assertEquals("Werkzeugwagen", lv.getItemAtPosition(1));
        shadowOf(lists).clickOnItem(1);
        assertEquals("Der Artikel wurde in die Merkliste gelegt.", message(alertAfter(lists)));
        assertEquals(Map.of("4000100", 200, "2000100", 5), server.partslists(MAX).get("Werkzeugwagen"));
        // Adding to a parts list leaves the cart untouched.
        assertEquals(Map.of(), server.cart(MAX));
    }

    @Test
    public void addToTheOnlyListStraightAwayAndSayWhenThereIsNone() throws Exception {
        startLoggedIn("eva@example.com", "passwort1");
        // This account has a single list, so no choice dialog appears. The item goes straight in
        // with quantity 1 because the quantity field is left as it is.
        product("2000100").findViewById(R.id.buttonAddToPartList).performClick();
        AlertDialog d = alertAfter(null);
        assertEquals("Der Artikel wurde in die Merkliste gelegt.", message(d));
        assertEquals(Integer.valueOf(1), server.partslists("eva@example.com").get("Baustelle Graz").get("2000100"));

        // the user's lists are gone on the server
        Field f = server.getClass().getDeclaredField("data");
        f.setAccessible(true);
        Object data = f.get(server);
        f = data.getClass().getDeclaredField("partslists");
        f.setAccessible(true);
        ((List<?>) f.get(data)).clear();
        product("2000100").findViewById(R.id.buttonAddToPartList).performClick();
        d = alertAfter(d);
        assertEquals("No Partslist Defined", message(d));
    }
}
