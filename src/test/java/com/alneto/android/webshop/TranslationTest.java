/*
 * Checks that texts from getTranslations reach the screens, are kept in translations.data and are
 * reloaded when the stored timestamp differs from the server's. Each test begins as a first start,
 * with the helper reset and no stored file. storeTranslations seeds that file in the same
 * serialized form that stored() reads back. Holding the server's lock while a screen starts shows
 * what it displays before any reply, and then which screen replaces it.
 */
package com.alneto.android.webshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.util.JsonReader;
import android.widget.TextView;

import com.alneto.android.webshop.helper.TranslationHelper;
import com.alneto.android.webshop.net.response.Translations;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Texts from getTranslations, kept in files/translations.data, reloaded when the timestamp changes. */
public class TranslationTest extends ShopTestBase {

    @Before
    public void firstStart() throws Exception {
        resetTranslations();
        app.deleteFile("translations.data");
    }

    private void storeTranslations(long timestamp, String texts) throws Exception {
        Translations t = new Translations();
        // The texts are spliced in after the timestamp, so they must not begin with a comma;
        // storeTranslations(1, "\"Contact\":\"Kontakt alt\"") parses
        // {"data":{"locale":"de_AT","timestamp":1,"Contact":"Kontakt alt"}}.
        t.parseJson(new JsonReader(new StringReader("{\"data\":{\"locale\":\"de_AT\",\"timestamp\":" + timestamp + "," + texts + "}}")));
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("translations.data", Context.MODE_PRIVATE))) {
            out.writeObject(t);
        }
    }

    private Translations stored() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(app.openFileInput("translations.data"))) {
            return (Translations) in.readObject();
        }
    }

    private static String contactTab(Activity menu) {
        // Reads the fifth action-bar tab's custom view, so the menu needs at least five tabs, with
        // tab_text_contact in the fifth.
        return ((TextView) menu.getActionBar().getTabAt(4).getCustomView().findViewById(R.id.tab_text_contact)).getText().toString();
    }

    /** Starts the app up to the logged-out menu while the server answers nothing: it handles one call at a time on itself. */
    private LoggedOutMenuActivity startWhileServerWaits() {
        // ShopServer's handler is synchronized on the server, so holding this monitor keeps every
        // call waiting until the block ends, and the start returns with no reply yet.
        synchronized (server) {
            return startLoggedOut();
        }
    }

    @Test
    public void textsFromServerShowOnRestartedScreenAndAreStored() throws Exception {
        LoggedOutMenuActivity first = startWhileServerWaits();
        assertEquals("Contact", contactTab(first));
        LoggedOutMenuActivity menu = follow(LoggedOutMenuActivity.class);
        // The new texts replace the first menu with a new instance rather than relabelling it in
        // place.
        assertTrue(first.isFinishing());
        assertEquals("Kontakt", contactTab(menu));
        assertEquals(1717171717L, stored().getTimestamp());
        assertEquals("Kontakt", stored().get("Contact"));
    }

    @Test
    public void storedTextsShowAtStartAndChangedTimestampReloadsThem() throws Exception {
        // Timestamp 1 differs from the server's, so the stored texts show first and are replaced
        // once the server answers.
        storeTranslations(1, "\"Contact\":\"Kontakt alt\"");
        LoggedOutMenuActivity first = startWhileServerWaits();
        assertEquals("Kontakt alt", contactTab(first));
        LoggedOutMenuActivity menu = follow(LoggedOutMenuActivity.class);
        assertTrue(first.isFinishing());
        assertEquals("Kontakt", contactTab(menu));
        assertEquals(1717171717L, stored().getTimestamp());
    }

    @Test
    public void screenDestroyedWithoutFinishIsNoLongerToldOfNewTexts() throws Exception {
        storeTranslations(1, "\"Contact\":\"Kontakt alt\"");
        ActivityController<InfoActivity> info = Robolectric.buildActivity(InfoActivity.class).setup();
        InfoActivity destroyed = info.get();
        // recreate destroys the first instance without finishing it and builds a new one.
        info.recreate(); // as on rotation
        TranslationHelper.getTranslationHelper().ensureCurrentTranslations(info.get(), false, false);
        assertEquals("Kontakt alt", TranslationHelper.getTranslationHelper().get("Contact"));
        // Being told of new texts would finish it, as in the tests above, so staying unfinished
        // shows it is no longer told.
        assertFalse(destroyed.isFinishing());
    }

    @Test
    public void lookupFallsBackToBuiltInTextsThenToKey() throws Exception {
        storeTranslations(1, "\"ShoppingCart\":\"Warenkorb\",\"OK\":\"OK\"");
        LoginActivity login = open(LoginActivity.class);
        TranslationHelper th = TranslationHelper.getTranslationHelper();
        th.ensureCurrentTranslations(login, false, false);
        assertEquals("Warenkorb", th.get("ShoppingCart"));
        // a text the server maps to itself counts as untranslated
        assertEquals("OK!", th.get("OK"));
        // Logoff has no stored text, so the built-in one is returned; NoSuchKey and the empty key
        // have neither and give null.
        assertEquals("Logout", th.get("Logoff"));
        assertNull(th.get("NoSuchKey"));
        assertNull(th.get(""));
        // A resource string without a translated text comes back as its resource name.
        assertEquals("error_field_required", login.getTranslatedString(R.string.error_field_required));
    }
}
