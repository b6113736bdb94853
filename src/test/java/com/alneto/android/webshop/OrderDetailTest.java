/*
 * Tests the order detail screen and offer acceptance against the test server. fromList opens a
 * document the way a user does, from the orders list, while accept starts AcceptOfferActivity
 * directly from an intent. texts flattens views and list rows into words separated by blanks,
 * dialog waits for the next real alert, presses OK and returns its title and message, and loaded
 * waits until a list has its adapter. The checks cover the shown texts, the PDF intent, copying
 * all items to the cart or a parts list, parcel tracking, and accepting an offer only once.
 */
package com.alneto.android.webshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alneto.android.webshop.net.response.Order;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** An order's detail, its PDF, all to cart or parts list, track and trace, accepting an offer. */
public class OrderDetailTest extends ShopTestBase {

    private static final String MAX = "max@example.com";

    /** The texts the views show, rows of lists included, each followed by a blank. */
    private static String texts(Activity a, int... ids) {
        // Concatenates the texts of several views in the order of their ids.
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(texts(a.findViewById(id)));
        return b.toString();
    }

    private static String texts(View v) {
        // Each text gets one trailing blank, and leading blanks are removed. An empty text thus
        // becomes " " and then "", adding nothing.
        if (v instanceof TextView) return (((TextView) v).getText() + " ").replaceAll("^ +", "");
        // List rows are created first so they appear among the children.
        if (v instanceof ListView) shadowOf((ListView) v).populateItems();
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Title and message of the dialog the screen shows next (no progress dialog); OK closes it. */
    private static String dialog() {
        // A dialog must already have been shown before this is called; the wait passes over a
        // progress dialog that is still showing.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Title and message are read after OK, from the closed dialog.
        return shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
    }

    private static <T extends Activity> T loaded(T a, int listId) {
        waitUntil(() -> ((ListView) a.findViewById(listId)).getAdapter() != null);
        return a;
    }

    /** Opens the user's document from the orders list, as the user taps its row. */
    private OrderDetailActivity fromList(String number) {
        startLoggedIn(MAX, "geheim123").findViewById(R.id.menuButtonOrders).performClick();
        ListView list = loaded(follow(OrderListActivity.class), R.id.orderList).findViewById(R.id.orderList);
        for (int i = 0; i < list.getCount(); i++) {
            // The row is found by document number, not by position.
            if (((Order) list.getItemAtPosition(i)).getWwsDocumentNumber().equals(number)) list.performItemClick(null, i, 0);
        }
        return loaded(follow(OrderDetailActivity.class), R.id.listOrderItems);
    }

    private AcceptOfferActivity accept(Intent intent) {
        // Both acceptance tests choose from the pickup list, so that is the list waited on.
        return loaded(Robolectric.buildActivity(AcceptOfferActivity.class, intent).setup().get(), R.id.listViewPickup);
    }

    private static String address(OrderDetailActivity d, int group) {
        ((ExpandableListView) d.findViewById(R.id.expandListAddresses)).expandGroup(group);
        return texts(d, R.id.expandListAddresses);
    }

    @Test
    public void deliveryShowsItsDataPdfCartPartslistAndParcels() throws Exception {
        OrderDetailActivity d = fromList("LS-5002");
        assertEquals("Baustelle Nord Delivery number LS-5002 ", texts(d, R.id.textReference, R.id.textDocNumberLabel, R.id.textDocNumber));
        address(d, 0);
        assertEquals("Delivery address Baustelle Nord Nordbahnstraße 50 1020 Wien Invoice address Max Muster Hauptstraße 1 1010 Wien ", address(d, 1));
        assertTrue(texts(d, R.id.listOrderItems).matches("1 1000100 EUR 0.79 NYM-J .* Menge 100 Position price EUR 79.00 2 2000100 .* EUR 46.00 "));
        assertEquals("Offer AN-5002 Order AU-5002 Invoice RE-5002 ", texts(d, R.id.listRelatedDocs));

        d.findViewById(R.id.buttonPdf).performClick();
        Intent pdf = nextStarted();
        assertEquals(Intent.ACTION_VIEW + " application/pdf", pdf.getAction() + " " + pdf.getType());
        // The file the intent points to must start with the PDF signature. It is read as
        // ISO-8859-1 so that each byte maps to one char.
        assertEquals("%PDF", new String(Files.readAllBytes(Paths.get(pdf.getData().getPath())), "ISO-8859-1").substring(0, 4));

        d.findViewById(R.id.buttonAddAllToCart).performClick();
        // Both items go to the cart with their order quantities.
        assertEquals("to shopping cart: 2 Artikel wurden in den Warenkorb übernommen.", dialog());
        assertEquals(Map.of("1000100", 100, "2000100", 10), server.cart(MAX));

        d.findViewById(R.id.buttonAddAllToPartList).performClick();
        // The parts list picker is a list dialog. Item 1 is the chosen list, whose earlier entry
        // stays next to the two items added.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        assertEquals("Werkzeugwagen", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("to shopping cart: 2 Artikel wurden in die Merkliste übernommen.", dialog());
        assertEquals(Map.of("4000100", 200, "1000100", 100, "2000100", 10), server.partslists(MAX).get("Werkzeugwagen"));

        d.findViewById(R.id.buttonTrackAndTrace).performClick();
        String parcels = texts(loaded(follow(TrackAndTraceActivity.class), R.id.listView), R.id.listView);
        assertTrue(parcels.matches("00340400000000000017 Packstück 2024-04-05 12:00 Voraussichtliche Zustellung DHL Zusteller "
                + "Zugestellt Sendung wurde zugestellt 2024-04-05 11:20 In Zustellung .* 00340400000000000024 .* Im Verteilzentrum "
                + "Sendung im Verteilzentrum Wien 2024-04-05 21:05 Übernommen Sendung vom Absender übernommen 2024-04-04 15:10 "));
    }

    @Test
    public void offerIsAcceptedWithADeliveryAddress() {
        OrderDetailActivity d = fromList("AN-5001");
        // The order-now block is shown only for an offer that can still be accepted.
        assertEquals(View.VISIBLE, d.findViewById(R.id.layoutOrderNow).getVisibility());
        d.findViewById(R.id.buttonOrderNow).performClick();
        AcceptOfferActivity accept = loaded(follow(AcceptOfferActivity.class), R.id.listViewDelivery);
        assertEquals("Muster Elektro GmbH, Hauptstraße 1, 1010 Wien Baustelle Nord, Nordbahnstraße 50, 1020 Wien ", texts(accept, R.id.listViewDelivery));
        ((ListView) accept.findViewById(R.id.listViewDelivery)).performItemClick(null, 1, 1);
        assertTrue(dialog().contains("Thank you for your purchase."));
        assertTrue(accept.isFinishing());
        shadowOf(d).receiveResult(accept.getIntent(), shadowOf(accept).getResultCode(), shadowOf(accept).getResultIntent());
        assertEquals(View.GONE, d.findViewById(R.id.layoutOrderNow).getVisibility());
        // The offer is no longer acceptable, and an order with the matching number now exists.
        Map<String, String> offer = server.documents(MAX).get(0), order = server.documents(MAX).get(1);
        assertEquals("AN-5001 false AU-5001", offer.get("number") + " " + offer.get("acceptable") + " " + order.get("number"));
    }

    @Test
    public void pickupAcceptanceThenTheOfferShowsItsOrderAndCannotBeAcceptedAgain() {
        startLoggedIn(MAX, "geheim123");
        // The intent carries only the document number; pickup store row 1 is then chosen.
        Intent intent = new Intent(app, AcceptOfferActivity.class).putExtra("order", "A-5001");
        AcceptOfferActivity accept = accept(intent);
        ((ListView) accept.findViewById(R.id.listViewPickup)).performItemClick(null, 1, 1); // ACME Graz
        dialog();
        assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());

        Intent offer = new Intent(app, OrderDetailActivity.class).putExtra("order", new Order(1, 5001, "AN-5001"));
        OrderDetailActivity d = loaded(Robolectric.buildActivity(OrderDetailActivity.class, offer).setup().get(), R.id.listOrderItems);
        // The accepted offer now shows the chosen pickup store as its delivery address, hides
        // order now and links only the created order.
        assertTrue(address(d, 0).startsWith("Delivery address ACME Graz Lagergasse 7 8020 Graz "));
        assertEquals(View.GONE, d.findViewById(R.id.layoutOrderNow).getVisibility());
        assertEquals("Order AU-5001 ", texts(d, R.id.listRelatedDocs));
        ((ListView) d.findViewById(R.id.listRelatedDocs)).getChildAt(0).performClick();
        OrderDetailActivity order = loaded(follow(OrderDetailActivity.class), R.id.listOrderItems);
        assertEquals("Order number AU-5001 ", texts(order, R.id.textDocNumberLabel, R.id.textDocNumber));

        // A second acceptance of the same offer is refused, and the screen ends with
        // RESULT_CANCELED.
        accept = accept(intent);
        ((ListView) accept.findViewById(R.id.listViewPickup)).performItemClick(null, 0, 0);
        assertEquals("Angebot bestellen: Das Angebot konnte nicht bestellt werden.", dialog());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(accept).getResultCode());
    }
}
