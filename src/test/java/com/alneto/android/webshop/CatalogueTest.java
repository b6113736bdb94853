/*
 * Tests the category screens and holds static helpers that the other screen tests reuse. texts and
 * rows turn views and list rows into strings, loaded waits for a list's adapter, alert waits for
 * the next dialog that is not a progress dialog, ok confirms it, and sku reads the product number
 * of a started product page. Tests reach a screen through a tab or menu button and then follow the
 * started activity, so the order of clicks matters.
 */
package com.alneto.android.webshop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The catalogue; its static helpers serve the search, product list and product page tests too. */
public class CatalogueTest extends ShopTestBase {

    /** The texts of the views with the given ids, "|" between them. */
    static String texts(View v, int... ids) {
        StringBuilder sb = new StringBuilder();
        // The separator goes before every text but the first, so a single id gives no '|'. Every
        // id must name a TextView, or the cast fails.
        for (int id : ids) sb.append(sb.length() > 0 ? "|" : "").append(((TextView) v.findViewById(id)).getText());
        return sb.toString();
    }

    /** Every row of the list as its texts, each followed by "; ". */
    static String rows(ListView lv, int... ids) {
        StringBuilder sb = new StringBuilder();
        // Each row is built straight from the adapter with no recycled view, so the list needs no
        // layout.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(texts(lv.getAdapter().getView(i, null, lv), ids)).append("; ");
        return sb.toString();
    }

    /** The list once its reply is shown. */
    static ListView loaded(Activity a, int id) {
        ListView lv = a.findViewById(id);
        waitUntil(() -> lv.getAdapter() != null);
        return lv;
    }

    /** The alert the screen shows next (progress dialogs aside). */
    static AlertDialog alert() {
        // Progress dialogs are AlertDialogs too and are excluded; otherwise the loading spinner
        // would be returned in place of the message.
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted, such as finishing the activity,
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The product number of a started product page. */
    static String sku(Intent page) {
        // Fails unless the intent targets the product page; returns its sku extra.
        assertEquals(ProductDetailActivity.class.getName(), page.getComponent().getClassName());
        return page.getStringExtra("sku");
    }

    @Test
    public void catalogueListsCategoriesOpensSubCategoriesAndProducts() {
        startLoggedOut().getActionBar().getTabAt(1).select();
        ListView top = loaded(follow(CategoryListActivity.class), R.id.categoryList);
        // A category without a product count shows an empty second text, hence Aktionen|.
        assertEquals("Aktionen|; Kabel & Leitungen|; Schalter & Steckdosen|; Beleuchtung|(2); Befestigung|(26); ",
                rows(top, R.id.text, R.id.text_number_of_products));
        View promotions = top.getAdapter().getView(0, null, top), cables = top.getAdapter().getView(1, null, top);
        // Only the first row, promotions, is drawn in the shop's red; the other rows keep another
        // colour and carry an icon.
        int red = app.getColor(R.color.alneto_red);
        assertEquals(red, ((TextView) promotions.findViewById(R.id.text)).getCurrentTextColor());
        assertNotEquals(red, ((TextView) cables.findViewById(R.id.text)).getCurrentTextColor());
        assertNotNull(((ImageView) cables.findViewById(R.id.icon)).getDrawable());

        // A category with sub categories opens another CategoryListActivity, while a leaf opens
        // the product list.
        shadowOf(top).performItemClick(1);
        ListView sub = loaded(follow(CategoryListActivity.class), R.id.categoryList);
        assertEquals("Installationskabel|(2); Erdkabel|(1); ", rows(sub, R.id.text, R.id.text_number_of_products));
        shadowOf(sub).performItemClick(0);
        assertEquals("1000100; 1000200; ", rows(loaded(follow(ProductListActivity.class), R.id.productList), R.id.textHeader));
    }

    @Test
    public void promotionsNeedALoginAndAStoreWithPromotions() {
        startLoggedOut().findViewById(R.id.menuButtonCatalog).performClick();
        CategoryListActivity promotions = openPromotions();
        AlertDialog d = alert();
        // Logged out, promotions show a login hint and OK closes the screen. Logged in with a
        // store that has no promotions, they show a different message.
        assertEquals(promotions.getTranslatedString(R.string.NotSignedInPromotions), shadowOf(d).getMessage());
        ok(d);
        assertTrue(promotions.isFinishing());

        startLoggedIn("eva@example.com", "passwort1").findViewById(R.id.menuButtonCatalog).performClick();
        promotions = openPromotions();
        assertEquals(promotions.getTranslatedString(R.string.NoPromotions), shadowOf(alert()).getMessage());
    }

    private CategoryListActivity openPromotions() {
        // Promotions are the first entry of the top list.
        shadowOf(loaded(follow(CategoryListActivity.class), R.id.categoryList)).performItemClick(0);
        return follow(CategoryListActivity.class);
    }
}
