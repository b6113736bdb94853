/*
 * Checks the product page: its loaded fields, the graduated prices behind the price panel, stock
 * and document lists, related products, restricted products, the drum choice and the login
 * handling of scanned links. Most tests open the page directly with a "sku" extra while logged
 * out. They then wait until whole_layout is visible, which marks the end of loading. Helpers such
 * as texts, rows, sku, alert and ok come statically from CatalogueTest.
 */
package com.alneto.android.webshop;

import static com.alneto.android.webshop.CatalogueTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The product page. */
public class ProductDetailTest extends ShopTestBase {

    /**
     * Every test starts logged out; the scan test logs in during its run.
     */
    @Before
    public void startApp() {
        startLoggedOut();
    }

    /** The page of the product, opened as a product list opens it, once loaded. */
    private ProductDetailActivity product(String sku) {
        Intent i = new Intent(app, ProductDetailActivity.class).putExtra("sku", sku);
        ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class, i).setup().get();
        // The page keeps whole_layout hidden until the product has loaded.
        waitUntil(() -> a.findViewById(R.id.whole_layout).getVisibility() == View.VISIBLE);
        return a;
    }

    @Test
    public void pageShowsTheProductOpensItsDocumentAndRelatedProduct() throws Exception {
        ProductDetailActivity a = product("3000200");
        assertEquals("3000200|LED-Einbaustrahler 5 W warmweiß|ab 12.90 EUR|Ihr Preis pro Stk|Verkaufseinheit 1 Stk",
                texts(a.findViewById(R.id.whole_layout), R.id.text_sku, R.id.text_description, R.id.text_main_price,
                        R.id.text_your_price_per, R.id.text_price_unit));
        assertNotNull(((ImageView) a.findViewById(R.id.product_picture)).getDrawable());
        TextView graduated = a.findViewById(R.id.text_price_graduated_prices);
        assertEquals(View.GONE, graduated.getVisibility());
        // The graduated prices stay hidden until the price panel is tapped.
        a.findViewById(R.id.price_panel).performClick();
        assertEquals(View.VISIBLE, graduated.getVisibility());
        assertEquals("11.50 EUR ab 10 Stk \n 10.20 EUR ab 50 Stk", graduated.getText().toString());
        ListView stocks = a.findViewById(R.id.availabilityList);
        assertEquals("40 Stk; 400 Stk; ", rows(stocks, R.id.text_availability_qty));
        // The second stock row is built directly from the adapter, so its delivery text can be
        // read without layout.
        assertTrue(texts(stocks.getAdapter().getView(1, null, stocks), R.id.text_availability_delivery).endsWith(" 1 Tage"));

        ListView documents = a.findViewById(R.id.documentList);
        assertTrue(rows(documents, R.id.text_document).startsWith("Datenblatt LED-Einbaustrahler ("));
        // A document tap starts an ACTION_VIEW intent for a PDF whose data is a local file path.
        shadowOf(documents).performItemClick(0);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW + " application/pdf", view.getAction() + " " + view.getType());
        // ISO-8859-1 maps every byte to one char, so reading binary PDF content as text cannot
        // fail.
        String pdf = new String(Files.readAllBytes(Paths.get(view.getData().getPath())), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("(Datenblatt LED-Einbaustrahler)"));

        ListView related = a.findViewById(R.id.relatedProductList);
        assertEquals("3000100; ", rows(related, R.id.textHeader));
        shadowOf(related).performItemClick(0);
        assertEquals("3000100", sku(nextStarted()));
    }

    @Test
    public void restrictedProductHidesOrderingAndOffersItsReplacement() {
        ProductDetailActivity a = product("2000400");
        assertEquals("Nicht mehr bestellbar", texts(a.findViewById(R.id.whole_layout), R.id.text_restricted));
        // A restricted product hides its price, stock list, quantity input and buy button.
        for (int id : new int[] {R.id.price_panel, R.id.availabilityList, R.id.edit_qty_layout, R.id.button_buy_now}) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
        // The replacement button opens the replacing product by its number.
        a.findViewById(R.id.button_to_replacing_product).performClick();
        assertEquals("2000300", sku(nextStarted()));
    }

    @Test
    public void drumDialogOffersTheDrumsAndKeepsTheChoice() {
        ProductDetailActivity a = product("1000100");
        a.findViewById(R.id.layout_select_drums).performClick();
        AlertDialog d = alert();
        ListView choices = d.getListView();
        // sorted by description, with "no drum" last and chosen
        assertEquals("Ring 100 (100 m)|Trommel 500 (480 m)|no put up selected|2", choices.getItemAtPosition(0) + "|" + choices.getItemAtPosition(1)
                + "|" + choices.getItemAtPosition(2) + "|" + choices.getCheckedItemPosition());
        // After choosing index 1 and confirming, the label shows that drum, and reopening the
        // dialog checks index 1 again.
        shadowOf(choices).performItemClick(1);
        ok(d);
        assertEquals("Trommel 500 (480 m)", texts(a.findViewById(R.id.whole_layout), R.id.text_current_charge));
        a.findViewById(R.id.layout_select_drums).performClick();
        assertEquals(1, alert().getListView().getCheckedItemPosition());
    }

    /** The page a scanned link opens: a search for the number with the link's login flag. */
    private ProductDetailActivity scanned(String sku, String loginFlag) {
        // A search intent on the category screen carrying the flag extra; that screen moves on to
        // the product list, which opens the single hit's page.
        Intent i = new Intent(app, CategoryListActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, sku).putExtra(loginFlag, true);
        Robolectric.buildActivity(CategoryListActivity.class, i).setup();
        follow(ProductListActivity.class);
        return follow(ProductDetailActivity.class);
    }

    @Test
    public void scannedLinkRequiresOrAsksForTheLoginBeforeTheProductLoads() {
        // With force_login the page starts the login screen at once, and a cancelled login
        // finishes the page with its content still hidden.
        ProductDetailActivity forced = scanned("2000100", "force_login");
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(forced).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(forced.isFinishing());
        assertEquals(View.GONE, forced.findViewById(R.id.whole_layout).getVisibility());

        // With hint_login an alert comes first; after ok, the login screen follows while the
        // content stays hidden.
        ProductDetailActivity hinted = scanned("2000100", "hint_login");
        ok(alert());
        assertEquals(View.GONE, hinted.findViewById(R.id.whole_layout).getVisibility());
        LoginActivity l = follow(LoginActivity.class);
        ((EditText) l.findViewById(R.id.email)).setText("eva@example.com");
        ((EditText) l.findViewById(R.id.password)).setText("passwort1");
        l.findViewById(R.id.sign_in_button).performClick();
        waitUntil(l::isFinishing);
        // Robolectric does not return the login result by itself; only after it arrives does the
        // page load.
        shadowOf(hinted).receiveResult(l.getIntent(), shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
        waitUntil(() -> hinted.findViewById(R.id.whole_layout).getVisibility() == View.VISIBLE);
        // loaded for Eva's store Graz: its pickup stock, and no promotion there
        assertTrue(rows(hinted.findViewById(R.id.availabilityList), R.id.text_availability_qty).startsWith("25 Stk; "));
        assertEquals(View.GONE, hinted.findViewById(R.id.text_promotion).getVisibility());
    }
}
