/*
 * These tests start CategoryListActivity with an ACTION_SEARCH intent that carries the query, as
 * the search view would send it. They then check where the app goes next. Product hits go on to a
 * product list, and hits across categories give the category list with counts. A single product
 * goes straight to its detail, and no hit gives a dialog. Rows are read with CatalogueTest's
 * static helpers loaded, rows, sku and alert.
 */
package com.alneto.android.webshop;

import static com.alneto.android.webshop.CatalogueTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A search, sent as the ACTION_SEARCH intent of the search view. */
public class SearchTest extends ShopTestBase {

    @Before
    public void startApp() {
        // Every search here starts from the logged-out menu.
        startLoggedOut();
    }

    private CategoryListActivity search(String needle) {
        Intent i = new Intent(app, CategoryListActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, needle);
        return Robolectric.buildActivity(CategoryListActivity.class, i).setup().get();
    }

    @Test
    public void searchListsTheProductsFoundAndKeepsThemAfterAProduct() {
        CategoryListActivity a = search("Mantelleitung");
        // The search screen hands its product hits to a product list and finishes itself.
        ActivityController<ProductListActivity> list = Robolectric.buildActivity(ProductListActivity.class, nextStarted()).setup();
        assertTrue(a.isFinishing());
        ListView lv = loaded(list.get(), R.id.productList);
        // The rows helper joins each row's header text followed by "; ".
        assertEquals("1000100; 1000200; ", rows(lv, R.id.textHeader));
        shadowOf(lv).performItemClick(1);
        // Stopping and restarting the list after a product was opened makes it reload. The wait
        // for a new adapter instance shows that the reload happened and kept the same hits.
        list.pause().stop();
        assertEquals("1000200", sku(nextStarted()));
        ListAdapter before = lv.getAdapter();
        list.restart().start().resume();
        waitUntil(() -> lv.getAdapter() != before);
        assertFalse(list.get().isFinishing());
        assertEquals("1000100; 1000200; ", rows(lv, R.id.textHeader));
    }

    @Test
    public void searchGivesCategoriesOrStraightTheOneProductOrTheNoResultDialog() {
        ListView categories = loaded(search("reinweiß"), R.id.categoryList);
        // Each row joins the category text and its count with "|", so two hits show as
        // "Schalter|(2)".
        assertEquals("Schalter|(2); Steckdosen|(1); ", rows(categories, R.id.text, R.id.text_number_of_products));
        shadowOf(categories).performItemClick(0);
        // the anthracite switch of the same category is no hit
        assertEquals("2000100; 2000200; ", rows(loaded(follow(ProductListActivity.class), R.id.productList), R.id.textHeader));

        // A search with exactly one hit passes through the product list and starts that product's
        // detail, here 2000250.
        search("9001234000607");
        follow(ProductListActivity.class);
        assertEquals("2000250", sku(nextStarted()));

        CategoryListActivity a = search("Blindstopfen");
        AlertDialog d = alert();
        assertEquals(a.getTranslatedString(R.string.NoSearchResult), shadowOf(d).getTitle());
        // The dialog's message quotes the search term.
        assertTrue(shadowOf(d).getMessage().toString().contains("'Blindstopfen'"));
    }
}
