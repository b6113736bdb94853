/*
 * Tests the login screen. signIn fills both fields and presses the button, and error reads the
 * error shown on a field. Form checks run before any request, a wrong password gives a toast, and
 * a good one with remember checked stores the credentials and the shop URL in the credprefs
 * preferences. The return_to_sender extra makes the screen finish with RESULT_OK instead of
 * opening the menu.
 */
package com.alneto.android.webshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.alneto.android.webshop.helper.DataHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The login form, the server switch and remembered credentials. */
public class LoginTest extends ShopTestBase {

    private static void signIn(Activity login, String email, String password) {
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
    }

    private static CharSequence error(Activity login, int id) {
        return ((TextView) login.findViewById(id)).getError();
    }

    @Test
    public void formChecksStopTheRequestAndMarkTheField() {
        LoginActivity login = open(LoginActivity.class);
        signIn(login, "", "");
        // Empty fields both get the required error. An address without @ and a three-letter
        // password get their own errors. The progress view stays GONE, so no request was sent.
        assertEquals(login.getTranslatedString(R.string.error_field_required), error(login, R.id.email));
        assertEquals(login.getTranslatedString(R.string.error_field_required), error(login, R.id.password));
        signIn(login, "max.example.com", "abc");
        assertEquals(login.getTranslatedString(R.string.error_invalid_email), error(login, R.id.email));
        assertEquals(login.getTranslatedString(R.string.error_invalid_password), error(login, R.id.password));
        assertEquals(View.GONE, login.findViewById(R.id.login_status).getVisibility());
    }

    @Test
    public void wrongThenGoodCredentialsLogInRememberedAndOpenMenu() {
        startLoggedOut().findViewById(R.id.menuButtonLogon).performClick();
        LoginActivity login = follow(LoginActivity.class);
        signIn(login, "max@example.com", "falsch");
        // The reply comes back asynchronously, so the test waits for the toast; a failed login
        // stores no user.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getTranslatedString(R.string.WrongCredentials), ShadowToast.getTextOfLatestToast());
        assertNull(DataHolder.userInfo);

        // Checking remember before the second try is what makes the app save the credentials.
        login.findViewById(R.id.save_credentials).performClick();
        signIn(login, "max@example.com", "geheim123");
        LoggedInMenuActivity menu = follow(LoggedInMenuActivity.class);
        assertEquals("Max Muster", ((TextView) menu.findViewById(R.id.textUser)).getText().toString());
        SharedPreferences prefs = app.getSharedPreferences("credprefs", Context.MODE_PRIVATE);
        assertEquals("max@example.com", prefs.getString("username", null));
        assertEquals("geheim123", prefs.getString("password", null));
        // the shop URL the server switch gave
        assertEquals(server.baseUrl() + "/shop/mobile", prefs.getString("url", null));
    }

    @Test
    public void returnToSenderHandsBackOkWithoutRemembering() {
        startLoggedOut();
        // Started directly with the extra rather than through the menu, because the extra is what
        // changes how the screen ends.
        Intent intent = new Intent(app, LoginActivity.class).putExtra("return_to_sender", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        signIn(login, "eva@example.com", "passwort1");
        // The screen finishes only after the reply. The user is loaded, but nothing is saved
        // because remember was not checked.
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("Eva Beispiel", DataHolder.userInfo.getName());
        assertNull(app.getSharedPreferences("credprefs", Context.MODE_PRIVATE).getString("username", null));
    }
}
