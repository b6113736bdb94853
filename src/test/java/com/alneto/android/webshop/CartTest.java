/*
 * Drives the cart screen against the test server: each test logs in through openCart, acts on the
 * screen's widgets, then checks both what the rows show and what server.cart or server.documents
 * hold. texts flattens a row into its visible texts, and row makes the list build its child views
 * before one is taken. Dialogs come from alertAfter in CartAdderTest, which is given the previous
 * dialog so that the next new one is found. The fields a and list are set only by openCart, so
 * every test must call it first.
 */
package com.alneto.android.webshop;

import static com.alneto.android.webshop.CartAdderTest.alertAfter;
import static com.alneto.android.webshop.CartAdderTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Cart, checkout and offer request, from the cart screen. */
public class CartTest extends ShopTestBase {
    /**
     * Account used by every test; its server cart starts with 2000200 × 2 and 4000100 × 300, which
     * several assertions expect unchanged.
     */
    private static final String EVA = "eva@example.com";

    private CartActivity a;
    private ListView list;

    /**
     * Logs in first, since the cart needs a user. It then waits for the adapter because the cart
     * arrives asynchronously, and until then list.getCount would be 0.
     */
    private void openCart(String email, String password) {
        startLoggedIn(email, password);
        a = open(CartActivity.class);
        list = a.findViewById(R.id.cartList);
        waitUntil(() -> list.getAdapter() != null);
    }

    /** The visible texts of a view, joined with '|'. */
    private static String texts(View v) {
        // A TextView ends the recursion and adds its text plus '|' even when the text is empty, so
        // an empty label still leaves its separator.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        // The loop condition doubles as the ViewGroup check, so a view that is neither a TextView
        // nor a group gives an empty string.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = ((ViewGroup) v).getChildAt(i);
            // Only VISIBLE children count; INVISIBLE and GONE ones are left out with their whole
            // subtree, so the string follows what the user sees.
            if (c.getVisibility() == View.VISIBLE) sb.append(texts(c));
        }
        return sb.toString();
    }

    private View row(int i) {
        // populateItems makes the shadow list create child views for the adapter's items, so
        // getChildAt returns a row without a real layout pass.
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    /**
     * The result arrives asynchronously, so callers wait afterwards for a dialog or a row count.
     */
    private void quickAdd(String sku, String qty) {
        ((EditText) a.findViewById(R.id.edit_text_sku)).setText(sku);
        ((EditText) a.findViewById(R.id.edit_text_qty)).setText(qty);
        a.findViewById(R.id.button_add_to_cart).performClick();
    }

    @Test
    public void cartListsQuickAddsAndEdits() {
        openCart(EVA, "passwort1");
        // Two item rows, the subtotal at index 2 and one more row make four.
        assertEquals(4, list.getCount());
        assertTrue(texts(row(0)).matches("2000200\\|Serienschalter reinweiß\\|.*Menge:\\|2Stk\\|.*Net amount\\|12.80 EUR\\|"));
        assertTrue(texts(row(1)).matches("4000100\\|.*Menge:\\|300Stk\\|.*14.70 EUR\\|"));
        assertEquals("Zwischensumme|27.50 EUR|", texts(row(2))); // 12.80 + 14.70, no VAT

        AutoCompleteTextView sku = a.findViewById(R.id.edit_text_sku);
        View add = a.findViewById(R.id.button_add_to_cart);
        // Add stays disabled until a known product number is typed. The prefix 20003 has exactly
        // one suggestion, 2000300, which enables the button.
        assertFalse(add.isEnabled());
        sku.setText("20003");
        waitUntil(() -> sku.getAdapter() != null && sku.getAdapter().getCount() == 1);
        assertEquals("2000300", sku.getAdapter().getItem(0).toString());
        assertTrue(add.isEnabled());
        quickAdd("2000300", "3");
        AlertDialog added = alertAfter(null);
        assertEquals("Der Artikel wurde in den Warenkorb gelegt.", message(added));
        // A new product adds a row (4 to 5), clears the number field and disables add again. The
        // tab badge counts distinct products, 3, not the quantity units.
        waitUntil(() -> list.getCount() == 5);
        assertEquals(Map.of("2000200", 2, "4000100", 300, "2000300", 3), server.cart(EVA));
        assertEquals("", sku.getText().toString());
        assertFalse(add.isEnabled());
        TextView badge = a.getActionBar().getTabAt(2).getCustomView().findViewById(R.id.tab_text_cart_cnt);
        assertEquals("3", badge.getText().toString());

        // Edit mode turns the quantities into editable fields, and IME_ACTION_DONE commits one.
        // 150 is not a multiple of 100 for this product, so the server stores 200, which the
        // following wait confirms.
        shadowOf(a).clickMenuItem(R.id.action_edit);
        EditText qty = row(1).findViewById(R.id.text_qty);
        qty.setText("150");
        qty.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Passing the earlier dialog makes alertAfter return only the correction dialog shown
        // after it.
        assertEquals("Die Menge von 4000100 wurde auf ein Vielfaches von 100 angepasst.", message(alertAfter(added)));
        waitUntil(() -> server.cart(EVA).get("4000100") == 200);

        View first = row(0);
        // Minus and then real delete on the first row remove 2000200 from the server cart. The
        // list drops back to 4 rows and the badge to 2.
        first.findViewById(R.id.button_minus).performClick();
        first.findViewById(R.id.button_real_delete).performClick();
        waitUntil(() -> list.getCount() == 4);
        assertEquals(Map.of("4000100", 200, "2000300", 3), server.cart(EVA));
        // In edit mode a row's visible texts begin with the minus button and the quantity field
        // before the product number.
        assertTrue(texts(row(0)).startsWith("-|Menge:|200|4000100|"));
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void togglesSwitchEachOtherAndTheStockWarningFollows() {
        openCart(EVA, "passwort1");
        quickAdd("2000250", "5"); // no stock in Graz, plenty for delivery
        waitUntil(() -> list.getCount() == 5);
        ToggleButton pickup = a.findViewById(R.id.toggle_button_pickup);
        ToggleButton delivery = a.findViewById(R.id.toggle_button_delivery);
        // Row 2 is the item just added, whose stock is missing only for pickup. Its warning is
        // INVISIBLE rather than GONE while delivery is selected.
        View warning = row(2).findViewById(R.id.exclamation_mark);
        assertEquals(View.INVISIBLE, warning.getVisibility());

        // Pickup and delivery act as a pair: checking one unchecks the other. With pickup, only
        // the out-of-stock row shows the warning, stock info 1 becomes visible and stock info 4
        // goes away.
        pickup.performClick();
        assertFalse(delivery.isChecked());
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.layoutStockInfo1).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.layoutStockInfo4).getVisibility());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.exclamation_mark).getVisibility());

        delivery.performClick();
        assertFalse(pickup.isChecked());
        assertEquals(View.INVISIBLE, warning.getVisibility());

        shadowOf(a).clickMenuItem(R.id.action_edit); // edit rows follow too
        // The view is fetched again after entering edit mode because the rows are rebuilt with
        // other layouts.
        View editWarning = row(2).findViewById(R.id.exclamation_mark);
        pickup.performClick();
        assertEquals(View.VISIBLE, editWarning.getVisibility());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.exclamation_mark).getVisibility());
    }

    @Test
    public void quickAddTakesBackCorrectionsAndRefusals() {
        openCart(EVA, "passwort1");
        // A corrected quick add is not put in the cart. Instead the fields keep the number and get
        // the corrected 200 for the user to confirm, and this message ends with a newline.
        quickAdd("4000100", "150");
        AlertDialog d = alertAfter(null);
        assertEquals("Die Menge von 4000100 wurde auf ein Vielfaches von 100 angepasst.\n", message(d));
        assertEquals("4000100", ((TextView) a.findViewById(R.id.edit_text_sku)).getText().toString());
        assertEquals("200", ((TextView) a.findViewById(R.id.edit_text_qty)).getText().toString());

        quickAdd("2000400", "1"); // restricted
        assertEquals("Artikel 2000400 kann nicht bestellt werden.\n", message(alertAfter(d)));
        // A refused product clears the number field.
        assertEquals("", ((TextView) a.findViewById(R.id.edit_text_sku)).getText().toString());
        // Neither attempt changed the cart; it still holds the two starting items with their old
        // quantities.
        assertEquals(Map.of("2000200", 2, "4000100", 300), server.cart(EVA));
    }

    @Test
    public void buyWithPickupOrdersThroughTheCheckoutPage() throws Exception {
        openCart(EVA, "passwort1");
        // Pickup shows up as deliveryType=1 in the checkout URL, after a token of hex digits and
        // dashes.
        a.findViewById(R.id.toggle_button_pickup).performClick();
        a.findViewById(R.id.button_buy).performClick();
        CheckoutActivity c = follow(CheckoutActivity.class);
        WebView web = c.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.matches("http://127.0.0.1:\\d+/checkout\\?token=[-0-9a-f]+&deliveryType=1"));

        // the page as the WebView shows it; the user follows its order link, then its done link
        String page = get(url);
        assertTrue(page.contains("Abholung: ACME Graz"));
        // Adding 6 skips href=" so the substring starts at the path. &amp; is unescaped because
        // the link is taken from raw HTML.
        int i = page.indexOf("href=\"/checkout") + 6;
        String done = get(server.baseUrl() + page.substring(i, page.indexOf('"', i)).replace("&amp;", "&"));
        assertTrue(done.contains("href=\"webshopliveapp:CheckoutDone:1\""));
        // The done link uses the app's own scheme. Handing it to the WebViewClient makes the app
        // finish checkout and open the category list.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "webshopliveapp:CheckoutDone:1");
        follow(CategoryListActivity.class);
        assertTrue(c.isFinishing());

        // The newest document, last in the list, is the order just placed. It holds the former
        // cart, and the cart is now empty.
        List<Map<String, String>> docs = server.documents(EVA);
        Map<String, String> order = docs.get(docs.size() - 1);
        assertEquals("Webshop-Bestellung", order.get("reference"));
        assertEquals(Map.of("2000200", 2, "4000100", 300), server.documentItems(EVA, order.get("number")));
        assertEquals(Map.of(), server.cart(EVA));
    }

    /**
     * Reads the whole body as UTF-8; try-with-resources closes the stream.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void offerEmptiesTheCartAndAnEmptyCartGivesTheError() {
        openCart(EVA, "passwort1");
        // An offer request turns the whole cart into a document of type 1 and empties the cart,
        // leaving the list with its 2 rows that are not items.
        a.findViewById(R.id.button_offer).performClick();
        AlertDialog d = alertAfter(null);
        assertEquals("Danke für Ihre Anfrage. Sie erhalten ein Angebot per E-Mail.", message(d));
        waitUntil(() -> list.getCount() == 2);
        List<Map<String, String>> docs = server.documents(EVA);
        Map<String, String> offer = docs.get(docs.size() - 1);
        assertEquals("1", offer.get("type"));
        assertEquals(Map.of("2000200", 2, "4000100", 300), server.documentItems(EVA, offer.get("number")));
        assertEquals(Map.of(), server.cart(EVA));

        // A second request on the empty cart fails with an error dialog, and the unchanged
        // document count shows that nothing was created.
        a.findViewById(R.id.button_offer).performClick();
        assertEquals("Die Angebotsanfrage konnte nicht gesendet werden.", message(alertAfter(d)));
        assertEquals(docs.size(), server.documents(EVA).size());
    }
}
