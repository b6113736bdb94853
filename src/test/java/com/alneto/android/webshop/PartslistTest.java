/*
 * Tests the parts-list overview and a single parts list by clicking through the screens. After
 * each step it checks both the rendered rows and the server's stored lists and cart for the
 * account. Loads are asynchronous, so each step waits with waitUntil for an adapter or a count
 * before reading rows. rows flattens a ListView into one comparable string. showing scans every
 * shown dialog, since a later progress dialog may be the latest one. openList skips the overview
 * and starts a list screen with the id extra that the overview passes.
 */
package com.alneto.android.webshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alneto.android.webshop.helper.DataHolder;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Parts lists overview and one parts list, against the replacement server. */
public class PartslistTest extends ShopTestBase {

    /**
     * Account used by most tests, logged in with the same password each time.
     */
    private static final String MAX = "max@example.com";

    /** The rows of a list as "text(id1) text(id2)|...". */
    private static String rows(ListView lv, int id1, int id2) {
        // Without populating, the list would have no child views to read.
        shadowOf(lv).populateItems();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View r = lv.getChildAt(i);
            // Each row adds "text1 text2|", so a non-empty result always ends in "|" and an empty
            // list gives "".
            sb.append(((TextView) r.findViewById(id1)).getText()).append(' ')
                    .append(((TextView) r.findViewById(id2)).getText()).append('|');
        }
        return sb.toString();
    }

    private static String articles(ListView lv) {
        // Article rows as number and count, e.g. "4000100 200|".
        return rows(lv, R.id.textHeader, R.id.textCount);
    }

    /** Whether an alert with this message is showing (progress dialogs may come later). */
    private static boolean showing(CharSequence msg) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The message goes through String.valueOf, so an alert without a message never
            // matches.
            if (d instanceof AlertDialog && d.isShowing()
                    && msg.toString().equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    /** Logs in and opens a parts list as the overview does. */
    private PartslistActivity openList(String email, String password, int id) {
        startLoggedIn(email, password);
        // The same "partslist_id" extra that the overview's row click passes.
        PartslistActivity a = Robolectric.buildActivity(PartslistActivity.class,
                new Intent(app, PartslistActivity.class).putExtra("partslist_id", id)).setup().get();
        ListView lv = a.findViewById(R.id.listViewPartsList);
        // The adapter is set only when the list has loaded, so its presence marks the end of
        // loading.
        waitUntil(() -> lv.getAdapter() != null);
        return a;
    }

    @Test
    public void j16ListsCreateAndOpen() {
        startLoggedIn(MAX, "geheim123").findViewById(R.id.menuButtonPartsLists).performClick();
        PartslistsActivity a = follow(PartslistsActivity.class);
        ListView lv = a.findViewById(R.id.listViePartsLists);
        waitUntil(() -> lv.getAdapter() != null);
        // Each list shows its name with the number of articles in parentheses.
        assertEquals("Standard Wohnung (3)|Werkzeugwagen (1)|", rows(lv, R.id.textName, R.id.textCount));

        a.findViewById(R.id.addPartsListButton).performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with the name field still empty leaves the dialog open.
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dlg.isShowing());
        ((EditText) shadowOf(dlg).getView()).setText("Keller");
        // With a name the dialog closes and the overview reloads to three lists; the server stores
        // the new list with no articles.
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dlg.isShowing());
        waitUntil(() -> lv.getAdapter().getCount() == 3);
        assertEquals("Standard Wohnung (3)|Werkzeugwagen (1)|Keller (0)|", rows(lv, R.id.textName, R.id.textCount));
        assertEquals(Map.of(), server.partslists(MAX).get("Keller"));

        // Row 1 opens that list, and its single article shows that the right list id was passed.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        PartslistActivity list = follow(PartslistActivity.class);
        ListView items = list.findViewById(R.id.listViewPartsList);
        waitUntil(() -> items.getAdapter() != null);
        assertEquals("4000100 200|", articles(items));
    }

    @Test
    public void j17QuickAddEditDeleteAndAllToCart() {
        // List 2 of this account, which starts with one article.
        PartslistActivity a = openList(MAX, "geheim123", 2);
        ListView lv = a.findViewById(R.id.listViewPartsList);
        assertEquals("4000100 200|", articles(lv));

        ((TextView) a.findViewById(R.id.edit_text_sku)).setText("4000200");
        ((TextView) a.findViewById(R.id.edit_text_qty)).setText("100");
        // Despite the button's id, this adds to the parts list: the server's list gains the
        // article and the cart stays empty.
        a.findViewById(R.id.button_add_to_cart).performClick();
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        assertTrue(showing(a.getTranslatedString(R.string.ArticleAddedToPartslist)));
        assertEquals("4000100 200|4000200 100|", articles(lv));
        assertEquals(Map.of("4000100", 200, "4000200", 100), server.partslists(MAX).get("Werkzeugwagen"));
        assertEquals(Map.of(), server.cart(MAX));

        View allToCart = a.findViewById(R.id.buttonAddAllToCart);
        assertTrue(allToCart.isEnabled());
        allToCart.performClick();
        // Waits for both the confirmation and the local cart count; the count is 2 articles, not
        // the summed quantity of 300.
        waitUntil(() -> showing("2 Artikel wurden in den Warenkorb übernommen.") && DataHolder.getCartCount() == 2);
        assertEquals(a.getTranslatedString(R.string.addAllToCartFormPartslistTitle),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(Map.of("4000100", 200, "4000200", 100), server.cart(MAX));
        // Moving all articles to the cart leaves the list unchanged.
        assertEquals(Map.of("4000100", 200, "4000200", 100), server.partslists(MAX).get("Werkzeugwagen"));

        // Edit mode gives each row a quantity field and minus and delete buttons.
        shadowOf(a).clickMenuItem(R.id.action_edit);
        shadowOf(lv).populateItems();
        EditText qty = lv.getChildAt(0).findViewById(R.id.text_qty);
        qty.setText("300");
        // The done action commits the typed quantity; the server is updated and the row reloads
        // with 300.
        qty.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> articles(lv).startsWith("4000100 300|"));
        // Minus only reveals the delete button; the second click deletes the row on the server.
        lv.getChildAt(1).findViewById(R.id.button_minus).performClick();
        lv.getChildAt(1).findViewById(R.id.button_real_delete).performClick();
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        assertEquals("4000100 300|", articles(lv));
        assertEquals(Map.of("4000100", 300), server.partslists(MAX).get("Werkzeugwagen"));
        // the cart is another thing than the list
        assertEquals(Map.of("4000100", 200, "4000200", 100), server.cart(MAX));
    }

    @Test
    public void allToCartShowsTheArticlesThatCouldNotBeAdded() {
        // List 3 of another account holds one orderable article and one that can be refused.
        PartslistActivity a = openList("eva@example.com", "passwort1", 3);
        a.findViewById(R.id.buttonAddAllToCart).performClick();
        waitUntil(() -> showing("Artikel 2000400 kann nicht bestellt werden."));
        assertEquals("Fehler!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The transfer is partial: the orderable article arrives with quantity 10, and the refused
        // one is never added.
        assertEquals(10, server.cart("eva@example.com").get("3000200").intValue());
        assertNull(server.cart("eva@example.com").get("2000400"));
    }

    @Test
    public void rowsOpenTheProductOnlyOutsideEditMode() {
        PartslistActivity a = openList(MAX, "geheim123", 2);
        ListView lv = a.findViewById(R.id.listViewPartsList);
        shadowOf(lv).populateItems();
        // Outside edit mode a row tap starts the product page with the article number in "sku".
        lv.getChildAt(0).performClick();
        assertEquals("4000100", nextStarted().getStringExtra("sku"));

        shadowOf(a).clickMenuItem(R.id.action_edit);
        shadowOf(lv).populateItems();
        View row = lv.getChildAt(0);
        row.findViewById(R.id.button_minus).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.button_real_delete).getVisibility());
        // In edit mode a row tap only hides the revealed delete button and starts no screen.
        row.performClick();
        assertEquals(View.GONE, row.findViewById(R.id.button_real_delete).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Leaving edit mode makes a row tap open the product page again.
        a.findViewById(R.id.button_finish_edit).performClick();
        shadowOf(lv).populateItems();
        lv.getChildAt(0).performClick();
        assertEquals(ProductDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
