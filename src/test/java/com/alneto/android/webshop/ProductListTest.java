/*
 * Tests the product list for a category: paging, the layout of stock rows, and narrowing by facets
 * through the navigator and facet-value screens. Each screen runs in an ActivityController, so the
 * test itself moves it through pause, stop, restart and resume as the system would when screens
 * start and finish. Each next screen is built from nextStarted, the intent the previous one
 * launched.
 */
package com.alneto.android.webshop;

import static com.alneto.android.webshop.CatalogueTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The product list, its pages, stock rows and the facets navigator. */
public class ProductListTest extends ShopTestBase {

    /** The product list of a category, opened as the catalogue opens it. */
    private ActivityController<ProductListActivity> category(int id) {
        // The catalogue is read logged out, and the category id goes in the Consts.CATEGORY_ID
        // extra.
        startLoggedOut();
        Intent i = new Intent(app, ProductListActivity.class).putExtra(Consts.CATEGORY_ID, id);
        return Robolectric.buildActivity(ProductListActivity.class, i).setup();
    }

    @Test
    public void listPagesOpensProductsAndNarrowsByFacets() {
        ActivityController<ProductListActivity> list = category(4);
        ListView lv = loaded(list.get(), R.id.productList);
        // 25 products are loaded, and the 26th position holds a null placeholder for the next
        // page.
        assertEquals(26, lv.getCount());
        assertNull(lv.getItemAtPosition(25));
        assertEquals("4000100|Holzschraube 4x40 verzinkt (100 Stk)|ab 4.90 pro 100 Stk|3000|sofort|20000|1 T.",
                texts(lv.getAdapter().getView(0, null, lv), R.id.textHeader, R.id.textDescription, R.id.textAvailabilityHeader,
                        R.id.textStockInfoQty1, R.id.textStockInfoTime1, R.id.textStockInfoQty2, R.id.textStockInfoTime2));
        // Selecting the placeholder loads the next page, which fills position 25.
        lv.setSelection(25);
        waitUntil(() -> lv.getItemAtPosition(25) != null);
        assertEquals("4500124", texts(lv.getAdapter().getView(25, null, lv), R.id.textHeader));

        View navigatorButton = list.get().findViewById(R.id.navigatorButton);
        assertEquals(View.VISIBLE, navigatorButton.getVisibility());
        navigatorButton.performClick();
        // The list is paused and stopped, as when the navigator covers it.
        list.pause().stop();
        ActivityController<NavigatorActivity> navigator = Robolectric.buildActivity(NavigatorActivity.class, nextStarted()).setup();
        navigator.recreate(); // e.g. on rotation: the facets stay
        shadowOf((ListView) navigator.get().findViewById(R.id.facetList)).performItemClick(0);
        navigator.pause().stop();
        // Tapping the first facet opens the screen listing that facet's values.
        ActivityController<SelectFacetsActivity> select = Robolectric.buildActivity(SelectFacetsActivity.class, nextStarted()).setup();
        ListView terms = select.get().findViewById(R.id.listFacetValues);
        shadowOf(terms).populateItems();
        // Each value row gives the value and its hit count in parentheses.
        assertEquals("Ferrum|(2); Fixwerk|(24); ", rows(terms, R.id.text_value, R.id.text_count));
        shadowOf(terms).performItemClick(0);
        select.get().findViewById(R.id.buttonBack).performClick();
        select.pause().stop().destroy();
        // Resuming after a value was chosen makes the navigator finish itself.
        navigator.restart().start().resume();
        assertTrue(navigator.get().isFinishing());
        navigator.pause().stop().destroy();
        list.restart().start().resume();
        // The resumed list reloads with the chosen facet, which leaves 2 products.
        waitUntil(() -> lv.getCount() == 2);
        assertEquals("4000100; 4000200; ", rows(lv, R.id.textHeader));

        shadowOf(lv).performItemClick(1);
        assertEquals("4000200", sku(nextStarted()));
    }

    @Test
    public void stockRowsShowPickupAndEachOfUpToThreeDeliveryStocks() {
        ListView lv = loaded(category(21).get(), R.id.productList);
        // Rows 0 and 2 are built directly from the adapter, without layout.
        View promoted = lv.getAdapter().getView(0, null, lv), threeStocks = lv.getAdapter().getView(2, null, lv);
        assertEquals("2000100|80|sofort|640|1 T.", texts(promoted, R.id.textHeader,
                R.id.textStockInfoQty1, R.id.textStockInfoTime1, R.id.textStockInfoQty2, R.id.textStockInfoTime2));
        // The promoted row's layout has no third stock field at all, so the lookup returns null
        // rather than a hidden view.
        assertNull(promoted.findViewById(R.id.textStockInfoQty3));
        assertEquals(View.VISIBLE, promoted.findViewById(R.id.text_promotion).getVisibility());
        // A row with pickup stock and three delivery stocks: the first quantity's time is not
        // checked here, and each later quantity pairs with its delivery time.
        assertEquals("2000250|10|90|1 T.|300|3 T.|1000|7 T.", texts(threeStocks, R.id.textHeader, R.id.textStockInfoQty1,
                R.id.textStockInfoQty2, R.id.textStockInfoTime2, R.id.textStockInfoQty3, R.id.textStockInfoTime3,
                R.id.textStockInfoQty4, R.id.textStockInfoTime4));
    }
}
