/*
 * These tests cover the store screen, SetWarehouseActivity, and the contact tab, ContactActivity.
 * The store screen lists the stores as radio buttons and shows the checked store's details.
 * Tapping those details starts map, dial or mail intents, and OK sends the chosen store to the
 * server. Because intents are resolved through the package manager, handled first registers a
 * handler for each expected intent. tap then clicks a view and takes the intent it started. On the
 * contact tab a logged-in user sees the advisor's details, whose taps start dial, mail, web and
 * contact-insert intents.
 */
package com.alneto.android.webshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents.Insert;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alneto.android.webshop.helper.DataHolder;
import com.alneto.android.webshop.net.response.Warehouse;

import org.junit.Test;

/** The store screen and the contact tab. */
public class StoreAndContactTest extends ShopTestBase {

    private static String text(Activity a, int id) {
        // Reads the text shown by a TextView as a String.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets a (dialer, mail, map, contacts) app handle the intent, as a device has one. */
    private void handled(Intent intent) {
        // Registers a resolver entry for exactly this intent, so the package manager finds an
        // activity of another package for it.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.packageName = ri.activityInfo.applicationInfo.packageName = "other.app";
        ri.activityInfo.name = "other.app.Handler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, ri);
    }

    /** Taps the view and returns the intent it started, or null. */
    private Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Removes and returns the next started intent, giving null when the click started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private SetWarehouseActivity storesShown(SetWarehouseActivity a) {
        // Three radio buttons mean the store list has arrived from the server.
        waitUntil(() -> ((RadioGroup) a.findViewById(R.id.radio_group)).getChildCount() == 3);
        return a;
    }

    @Test
    public void storeScreenShowsOwnStoreAndSetsAnother() {
        startLoggedIn("max@example.com", "geheim123").findViewById(R.id.menuButtonStore).performClick();
        SetWarehouseActivity a = storesShown(follow(SetWarehouseActivity.class));
        RadioGroup group = a.findViewById(R.id.radio_group);
        assertEquals("ACME Wien Zentrale", ((RadioButton) group.getChildAt(0)).getText().toString());
        // The user's own store comes first and is checked.
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        assertEquals("Industriestraße 12\n1230 Wien", text(a, R.id.text_address));
        assertEquals("+43 1 5550199", text(a, R.id.text_fax));

        // The map query is the shown address with the line break as ", ", URL-encoded:
        // "Industriestraße 12\n1230 Wien" becomes "Industriestra%C3%9Fe+12%2C+1230+Wien".
        Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Industriestra%C3%9Fe+12%2C+1230+Wien"));
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+43 1 5550100"));
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:wien@shop.example"));
        handled(map);
        handled(dial);
        handled(mail);
        // filterEquals compares action, data, type, component and categories but not extras.
        assertTrue(map.filterEquals(tap(a, R.id.text_address)));
        assertTrue(dial.filterEquals(tap(a, R.id.text_phone)));
        assertTrue(mail.filterEquals(tap(a, R.id.text_email)));

        // Choosing the second store switches the shown details to that store.
        group.getChildAt(1).performClick();
        assertEquals("+43 316 5550200", text(a, R.id.text_phone));
        a.findViewById(R.id.button_ok).performClick();
        assertTrue(a.isFinishing());
        // After OK the user's store changes to id 2 once the server's reply has arrived.
        waitUntil(() -> "2".equals(DataHolder.userInfo.getWarehouse().getId()));
        assertEquals("2", server.store("max@example.com"));
    }

    @Test
    public void confirmingOwnStoreSendsNothing() {
        startLoggedIn("max@example.com", "geheim123");
        Warehouse own = DataHolder.userInfo.getWarehouse();
        SetWarehouseActivity a = storesShown(open(SetWarehouseActivity.class));
        a.findViewById(R.id.button_ok).performClick();
        assertTrue(a.isFinishing());
        // requests run one after another: once the list has come again, a setWarehouse would have
        // replaced the user's store
        storesShown(open(SetWarehouseActivity.class));
        // The same Warehouse object shows that the user's store was never replaced.
        assertSame(own, DataHolder.userInfo.getWarehouse());
    }

    @Test
    public void storeWithoutMapAddressAndFax() {
        startLoggedIn("max@example.com", "geheim123");
        SetWarehouseActivity a = storesShown(open(SetWarehouseActivity.class));
        ((RadioGroup) a.findViewById(R.id.radio_group)).getChildAt(2).performClick();
        // For this store no map handler is registered, and the fax is empty.
        assertEquals("Hafenstraße 3\n4020 Linz", text(a, R.id.text_address));
        assertEquals("", text(a, R.id.text_fax));
        // The address cannot be tapped here while the phone can.
        assertFalse(a.findViewById(R.id.text_address).isClickable());
        assertTrue(a.findViewById(R.id.text_phone).isClickable());
    }

    @Test
    public void contactTabShowsAdvisor() {
        // Tab 4 opens the contact screen.
        startLoggedIn("max@example.com", "geheim123").getActionBar().getTabAt(4).select();
        ContactActivity a = follow(ContactActivity.class);
        assertEquals("Anna Berger", text(a, R.id.text_name));
        assertEquals("+43 1 5550110", text(a, R.id.text_phone));
        assertEquals("+43 1 5550199", text(a, R.id.text_fax));
        assertEquals("+43 664 5550110", text(a, R.id.text_mobile));
        assertEquals("anna.berger@shop.example", text(a, R.id.text_email));
        assertEquals("http://127.0.0.1", text(a, R.id.text_www));
        // The advisor's picture is shown as a loaded bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.picture)).getDrawable()).getBitmap());

        assertTrue(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+43 1 5550110")).filterEquals(tap(a, R.id.layout_phone)));
        assertTrue(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+43 664 5550110")).filterEquals(tap(a, R.id.layout_mobile)));
        assertTrue(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:anna.berger@shop.example")).filterEquals(tap(a, R.id.layout_email)));
        assertTrue(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1")).filterEquals(tap(a, R.id.layout_www)));

        handled(new Intent(Intent.ACTION_INSERT).setType(ContactsContract.Contacts.CONTENT_TYPE));
        // The insert intent carries the advisor's name, email and both phone numbers as extras.
        Intent insert = tap(a, R.id.button_insert_in_contacts);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Anna Berger", insert.getStringExtra(Insert.NAME));
        assertEquals("anna.berger@shop.example", insert.getStringExtra(Insert.EMAIL));
        assertEquals("+43 1 5550110", insert.getStringExtra(Insert.PHONE));
        // The office number is the primary work phone, and the mobile number is the secondary,
        // typed as work mobile.
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_WORK, insert.getIntExtra(Insert.PHONE_TYPE, -1));
        assertTrue(insert.getBooleanExtra(Insert.PHONE_ISPRIMARY, false));
        assertEquals("+43 664 5550110", insert.getStringExtra(Insert.SECONDARY_PHONE));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE, insert.getIntExtra(Insert.SECONDARY_PHONE_TYPE, -1));
    }

    @Test
    public void loggedOutContactTabHasNoAdvisor() {
        startLoggedOut().getActionBar().getTabAt(4).select();
        ContactActivity a = follow(ContactActivity.class);
        // Logged out, no advisor is shown.
        assertEquals("", text(a, R.id.text_name));
        handled(new Intent(Intent.ACTION_INSERT).setType(ContactsContract.Contacts.CONTENT_TYPE));
        // Even with a contacts app present, the insert button starts nothing.
        assertNull(tap(a, R.id.button_insert_in_contacts));
    }
}
