/*
 * These tests cover how MainActivity starts. It reads config.properties from the app's private
 * files, compares the mandatory version and logs in with credentials stored in the credprefs
 * preferences. The result is either the logged-in menu or the logged-out one. The last test checks
 * without any screen that CountrySensitiveProperties lets keys prefixed with the base URL's
 * country override plain keys.
 */
package com.alneto.android.webshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.alneto.android.webshop.helper.CountrySensitiveProperties;
import com.alneto.android.webshop.helper.DataHolder;
import com.alneto.android.webshop.net.RequestHandler;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start reads the config, checks the version and logs in with stored credentials. */
public class StartTest extends ShopTestBase {

    @Test
    public void withoutStoredCredentialsReachesLoggedOutMenu() {
        // Without stored credentials the start ends at the logged-out menu, and no user info is
        // set.
        startLoggedOut();
        assertNull(DataHolder.userInfo);
        // the online config can't be fetched, so the file's is used
        assertEquals(server.baseUrl() + "/shop/mobile", RequestHandler.getBaseUrl());
    }

    @Test
    public void withStoredCredentialsLogsInToMenuWithUserName() {
        LoggedInMenuActivity menu = startLoggedIn("max@example.com", "geheim123");
        assertEquals("Max Muster", ((TextView) menu.findViewById(R.id.textUser)).getText().toString());
    }

    @Test
    public void storedCredentialsTheServerRejectsGiveLoggedOutMenu() {
        // The server rejects this stored password, so the login fails.
        app.getSharedPreferences("credprefs", Context.MODE_PRIVATE).edit()
                .putString("username", "max@example.com").putString("password", "falsch")
                .putString("url", server.baseUrl() + "/shop/mobile").commit();
        startLoggedOut();
        // The toast text is compared in the English wording.
        assertEquals("A server error occured. Please try again later or contact your personal advisor.", ShadowToast.getTextOfLatestToast());
        assertNull(DataHolder.userInfo);
    }

    @Test
    public void mandatoryVersionAboveVersionCodeShowsUpdateDialog() throws Exception {
        // Replaces the config file from setup with mandatory version 7 before the start.
        writeConfig(7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fehler!", shadowOf(dialog).getTitle().toString());
        // While the dialog shows, the app starts no other screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing the positive button finishes the start screen.
        waitUntil(main::isFinishing);
    }

    @Test
    public void configWithoutVersionNumberAndUnrepairableProviderStillStart() throws Exception {
        // Appends a second, empty mandatoryVersion line. Properties.load keeps the last value for
        // a repeated key, so the version read is empty.
        try (FileOutputStream out = app.openFileOutput("config.properties", Context.MODE_APPEND)) {
            out.write("mandatoryVersion=\n".getBytes("ISO-8859-1"));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        follow(LoggedOutMenuActivity.class);
        // the security provider's failure without a way to repair it
        main.onProviderInstallFailed(PackageManager.PERMISSION_DENIED, null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void countryOfShopUrlOverridesConfigKeys() {
        CountrySensitiveProperties p = DataHolder.onlineProperties;
        p.setProperty("about", "http://help/");
        p.setProperty("AT.about", "http://help-at/");
        RequestHandler.setBaseUrl("https://www.shop.at/shop/mobile");
        assertEquals("http://help-at/", p.getProperty("about"));
        assertEquals("http://help/", p.getDefaultProperty("about"));
        // a host without a dot, and a URL without a path, give no country
        for (String url : new String[] {"http://localhost/shop/mobile", "https://www.shop.at"}) {
            // Sets a country URL first, so each check shows the country being cleared, not just
            // never set.
            RequestHandler.setBaseUrl("https://www.shop.at/shop/mobile");
            RequestHandler.setBaseUrl(url);
            // The URL serves as the assertion message, naming the case that failed.
            assertEquals(url, "http://help/", p.getProperty("about"));
        }
    }
}
