/*
 * This is the shared setup for the screen tests. Each test gets a fresh ShopServer on a free port
 * and a reset of the static state in DataHolder, RequestHandler and the translation helper. It
 * also gets translations already fetched and stored, and a config.properties that names this
 * server. Requests run on AsyncTask's real threads against a real HTTP server. So the waits
 * combine idling Robolectric's main looper with real sleeps until the pool is empty. Activities
 * the app starts are taken one at a time from the shadow application's queue, in the order the app
 * asked for them.
 */
package com.alneto.android.webshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.util.JsonReader;

import com.alneto.android.webshop.helper.CountrySensitiveProperties;
import com.alneto.android.webshop.helper.DataHolder;
import com.alneto.android.webshop.helper.TranslationHelper;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.response.Translations;
import com.alneto.android.webshop.shopserver.ShopServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the replacement shop server on a free port, points the app at it through its own
 * setting files/config.properties, and resets the app's static state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    protected ShopServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, which baseUrl and port report afterwards.
        server = ShopServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // These static fields keep their values from one test to the next, so each is cleared
        // before the app starts.
        DataHolder.userInfo = null;
        DataHolder.productsRoot = null;
        DataHolder.availableFacets = null;
        DataHolder.currentFacet2selectFrom = null;
        DataHolder.currentSelectedFacetTerms = null;
        DataHolder.allSelectedFacetTerms = null;
        // Gets an empty properties object rather than null, since tests read and set it straight
        // away.
        DataHolder.onlineProperties = new CountrySensitiveProperties();
        RequestHandler.unsetBaseUrl();
        RequestHandler.setTestBaseUrl(null);
        RequestHandler.unsetUsernameAndPassword();
        // The translation helper is dropped before the translations are stored and loaded, so it
        // is rebuilt from the new file.
        resetTranslations();
        storeAndLoadTranslations();
        // Mandatory version 1 lets the start pass the version check, where 7 shows the update
        // dialog.
        writeConfig(1);
    }

    @After
    public void stopServer() {
        // lets requests still running finish here, not in the next test
        waitForRequests();
        // Stops only after the wait, so no request runs against a closed server.
        server.stop();
    }

    /** Waits until no request runs or waits, and hands their results to the screens. */
    protected static void waitForRequests() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both running tasks and queued ones must be gone. The idle afterwards runs the results
        // they posted to the main looper.
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Forgets the translations in memory, as a new start of the app does. */
    protected static void resetTranslations() throws Exception {
        Field instance = TranslationHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null static instance makes the next getTranslationHelper call build a new helper.
        instance.set(null, null);
        // the screens keep their own reference to the helper
        Field screensHelper = TranslationActivity.class.getDeclaredField("translationHelper");
        screensHelper.setAccessible(true);
        screensHelper.set(null, null);
    }

    /**
     * As where the app ran before: the server's translations are stored and loaded, so no
     * screen restarts for them.
     */
    private void storeAndLoadTranslations() throws Exception {
        // Fetches the translations with a POST to the server's getTranslations method and parses
        // the JSON reply.
        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + "/shop/mobile/?method=getTranslations").openConnection();
        conn.setRequestMethod("POST");
        Translations t = new Translations();
        try (InputStream in = conn.getInputStream()) {
            t.parseJson(new JsonReader(new InputStreamReader(in, "UTF-8")));
        }
        // Writes them with Java serialization to the app's private file translations.data.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("translations.data", Context.MODE_PRIVATE))) {
            out.writeObject(t);
        }
        // A throwaway activity is enough as context for loading the stored translations.
        TranslationHelper.getTranslationHelper().ensureCurrentTranslations(Robolectric.buildActivity(Activity.class).get(), false, false);
    }

    protected void writeConfig(int mandatoryVersion) throws IOException {
        writeConfig(app, server.baseUrl(), mandatoryVersion);
    }

    /** Writes the config the app reads when the online file can't be fetched, pointing at the shop. */
    static void writeConfig(Context app, String shop, int mandatoryVersion) throws IOException {
        Properties p = new Properties();
        // The "server" value is the same mobile endpoint that stored credentials use and that
        // RequestHandler reports as its base URL.
        p.setProperty("server", shop + "/shop/mobile");
        p.setProperty("server-switch", shop + "/switch.php");
        p.setProperty("about", shop + "/about/");
        p.setProperty("mandatoryVersion", Integer.toString(mandatoryVersion));
        p.setProperty("currentVersion", "6");
        // MODE_PRIVATE replaces any earlier file, so a later call overrides the version written in
        // setup.
        try (FileOutputStream out = app.openFileOutput("config.properties", Context.MODE_PRIVATE)) {
            p.store(out, null);
        }
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, ten seconds from the first call.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check, so a condition that holds once pending messages have run
            // returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not reached in time");
            }
            // advances Robolectric's clock for delayed messages, and lets the request threads run
            SystemClock.sleep(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the thread's interrupt flag and goes on waiting until the deadline.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The next activity the app started, waiting for it to be asked for. */
    protected Intent nextStarted() {
        // Peeking leaves the intent queued; getNextStartedActivity then removes it, so each
        // started activity is taken once.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the activity the app asked for next, which must be of the given class. */
    protected <T extends Activity> T follow(Class<T> cls) {
        Intent intent = nextStarted();
        // An intent without a component, such as an implicit one, fails here before the class
        // check.
        assertNotNull(intent.getComponent());
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected <T extends Activity> T open(Class<T> cls) {
        // Opens the screen with an explicit intent, skipping the app's own navigation to it.
        return Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
    }

    /** Starts the app without stored credentials, up to the logged-out menu. */
    protected LoggedOutMenuActivity startLoggedOut() {
        Robolectric.buildActivity(MainActivity.class).setup();
        return follow(LoggedOutMenuActivity.class);
    }

    /** Starts the app with stored credentials, as after a remembered login, up to the menu. */
    protected LoggedInMenuActivity startLoggedIn(String email, String password) {
        // commit writes synchronously, so MainActivity reads these credentials when it starts.
        app.getSharedPreferences("credprefs", Context.MODE_PRIVATE).edit()
                .putString("username", email)
                .putString("password", password)
                .putString("url", server.baseUrl() + "/shop/mobile")
                .commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        return follow(LoggedInMenuActivity.class);
    }
}
