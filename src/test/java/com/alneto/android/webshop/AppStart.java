/*
 * Manual Robolectric run that writes the app config for a shop, can store login credentials,
 * starts MainActivity and follows each activity it starts until no new one appears for a while. It
 * then prints the last screen's class, its title and its visible texts. The loop keeps idling the
 * main looper so replies posted from background tasks get delivered.
 */
package com.alneto.android.webshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app (MainActivity) against a running shop server and prints the screen it reaches.
 * Not part of the suite; the README runs it:
 * mvn -q test -Dtest=AppStart -Dshop=http://127.0.0.1:8080 [-Duser=EMAIL -Dpassword=PW]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Without -Dshop the run uses a server on local port 8080.
        String shop = System.getProperty("shop", "http://127.0.0.1:8080");
        Context app = RuntimeEnvironment.getApplication();
        ShopTestBase.writeConfig(app, shop, 1);
        if (System.getProperty("user") != null) {
            // The credentials go into the "credprefs" preferences, together with the mobile
            // endpoint below the shop base.
            app.getSharedPreferences("credprefs", Context.MODE_PRIVATE).edit()
                    .putString("username", System.getProperty("user"))
                    .putString("password", System.getProperty("password"))
                    .putString("url", shop + "/shop/mobile").commit();
        }
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The run waits up to 10 s at first. Each newly started activity resets the limit to 3 s
        // from then, so the run ends 3 s after the last screen change, or after 10 s if there is
        // none.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // idle runs the main-thread work that is queued, such as AsyncTask results, before the
            // run checks for started activities.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The started intent is passed on so the new screen gets its extras; the previous
                // screen is not finished.
                screen = Robolectric.buildActivity(cls, next).setup().get();
                deadline = System.currentTimeMillis() + 3000;
            }
            Thread.sleep(50);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View v) {
        // A hidden or gone view is skipped with its whole subtree. Only TextViews with text are
        // printed, and that includes buttons because they are TextViews.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
    }
}
