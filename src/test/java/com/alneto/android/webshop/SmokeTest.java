package com.alneto.android.webshop;

import org.junit.Test;

public class SmokeTest extends ShopTestBase {
    @Test
    public void startReachesLoggedOutMenu() {
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        follow(LoggedOutMenuActivity.class);
    }

    @Test
    public void startLoggedIn() {
        startLoggedIn("max@example.com", "geheim123");
    }
}
