/*
 * These tests drive ScanActivity the way a live camera would, using two helpers. First, camera
 * fires the preview surface's creation callbacks. Then frame pushes one synthetic grayscale frame,
 * holding a QR code drawn by zxing's QRCodeWriter, through the camera shadow's preview callback.
 * In every test camera runs on the activity before frame does, and frame reaches the activity's
 * private mCamera field by reflection. After each scan the test follows the activities the app
 * starts, one at a time, with the base class's follow. It then checks the outcome on screen and in
 * the replacement server's cart, part lists or base URL.
 */
package com.alneto.android.webshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alneto.android.webshop.helper.CameraPreview;
import com.alneto.android.webshop.helper.DataHolder;
import com.alneto.android.webshop.net.RequestHandler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/** Camera frames through the zbar API to the product search, the quick add and the server setting. */
public class ScanTest extends ShopTestBase {

    @Test
    public void scannedNumberWithQuantityGoesIntoLoggedInUsersCart() throws Exception {
        // The code "2000300;3" ends up as quantity 3 of article 2000300 in this user's server
        // cart, so the part after the semicolon is the quantity.
        LoggedInMenuActivity menu = startLoggedIn("max@example.com", "geheim123");
        // Selecting tab 3 makes the menu start the scanner, which follow picks up.
        menu.getActionBar().getTabAt(3).select();
        ScanActivity scan = camera(follow(ScanActivity.class));
        frame(scan, "2000300;3");
        // Reaches the SoundPool through two reflective reads: the activity's soundPoolPlayer
        // field, then that object's mShortPlayer field.
        SoundPool pool = (SoundPool) field(field(scan, "soundPoolPlayer"), "mShortPlayer");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.alneto_live));
        // A scan result travels through the category list and the product list to the product
        // detail, each screen starting the next.
        follow(CategoryListActivity.class);
        follow(ProductListActivity.class);
        ProductDetailActivity product = follow(ProductDetailActivity.class);
        String added = product.getTranslatedString(R.string.ArticleAdded).toString();
        // Another dialog may already be showing, so the wait checks both that a dialog exists and
        // that its message is the translated ArticleAdded text.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && added.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(3, server.cart("max@example.com").get("2000300").intValue());
    }

    /**
     * The same "sku;quantity" form is used, but for an article the detail screen offers a
     * replacing product for.
     */
    @Test
    public void scannedProductThatCantBeOrderedIsOnlyShown() throws Exception {
        startLoggedIn("max@example.com", "geheim123").getActionBar().getTabAt(3).select();
        frame(camera(follow(ScanActivity.class)), "2000400;3");
        follow(CategoryListActivity.class);
        follow(ProductListActivity.class);
        ProductDetailActivity product = follow(ProductDetailActivity.class);
        waitUntil(() -> product.findViewById(R.id.button_to_replacing_product).getVisibility() == View.VISIBLE);
        // Lets every request finish and deliver its result first, so that a late add-to-cart
        // response could not show its dialog after the assertion.
        waitForRequests();
        // no add to cart, and so no message of it
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * The link is scanned logged out: with the "ah" parameter the detail asks for login in a
     * dialog, and with "al" it starts another activity flagged return_to_sender.
     */
    @Test
    public void scannedLinkAsksForLoginOrRequiresIt() throws Exception {
        startLoggedOut().getActionBar().getTabAt(3).select();
        frame(camera(follow(ScanActivity.class)), "https://shop.example/p?ah=2000300");
        follow(CategoryListActivity.class);
        follow(ProductListActivity.class);
        ProductDetailActivity product = follow(ProductDetailActivity.class);
        assertEquals(product.getTranslatedString(R.string.ScannerSearchLoginTitle),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // The scanner is opened directly this time, because the menu tab has already been used.
        frame(camera(open(ScanActivity.class)), "https://shop.example/p?al=2000300");
        follow(CategoryListActivity.class);
        follow(ProductListActivity.class);
        follow(ProductDetailActivity.class);
        assertTrue(nextStarted().getBooleanExtra("return_to_sender", false));
    }

    /**
     * The same quick-add scan fills the cart screen's SKU and quantity fields, and on the parts
     * list it adds to that list rather than to the cart.
     */
    @Test
    public void codeScannedFromQuickAddFillsThatScreensQuickAdd() throws Exception {
        startLoggedIn("max@example.com", "geheim123");
        CartActivity cart = open(CartActivity.class);
        quickAddScan(cart, "1000300;50");
        assertEquals("1000300", cart.editTextSku.getText().toString());
        assertEquals("50", cart.editTextQty.getText().toString());

        // The parts list screen is built directly, with the partslist_id extra it reads.
        PartslistActivity list = Robolectric.buildActivity(PartslistActivity.class,
                new Intent(app, PartslistActivity.class).putExtra("partslist_id", 1)).setup().get();
        quickAddScan(list, "3000200;4");
        list.findViewById(R.id.button_add_to_cart).performClick();
        ListView rows = (ListView) list.findViewById(R.id.listViewPartsList);
        // Four rows appear once the list has been reloaded with the added article.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
        assertEquals(4, server.partslists("max@example.com").get("Standard Wohnung").get("3000200").intValue());
        assertTrue(server.cart("max@example.com").isEmpty());
    }

    @Test
    public void frameWithoutCodeChangesNothing() throws Exception {
        ScanActivity scan = camera(open(ScanActivity.class));
        // A null code gives an all-white frame with nothing to decode.
        frame(scan, null);
        // Runs any posted work, so an activity started by it would show up in the queue.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void testServerCodePointsAppThereAndLogsOut() throws Exception {
        startLoggedIn("max@example.com", "geheim123");
        ScanActivity scan = camera(open(ScanActivity.class));
        String url = "http://localhost:" + server.port() + "/shop/mobile";
        frame(scan, "CONFIG:testserver=" + url + "/?method=%@");
        follow(LoggedOutMenuActivity.class);
        assertTrue(scan.isFinishing());
        assertNull(DataHolder.userInfo);
        assertEquals(url, RequestHandler.getBaseUrl());
    }

    /** Taps the screen's scan button, scans the code and hands the scanner's result back to the screen. */
    private void quickAddScan(AbstractQuickaddAndEditActivity screen, String code) throws Exception {
        // The SKU field can still be null right after setup, so the click waits for it.
        waitUntil(() -> screen.editTextSku != null);
        screen.findViewById(R.id.button_scan).performClick();
        // The request intent is kept because it both starts the scanner and, in receiveResult,
        // identifies which started activity the result belongs to.
        Intent request = nextStarted();
        ScanActivity scan = camera(Robolectric.buildActivity(ScanActivity.class, request).setup().get());
        frame(scan, code);
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
    }

    /** Creates the preview's surface, as the device would once it is shown. */
    private static ScanActivity camera(ScanActivity scan) {
        CameraPreview preview = (CameraPreview) ((FrameLayout) scan.findViewById(R.id.cameraPreview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder does not call its callbacks itself, so each registered callback gets
        // surfaceCreated, as on a device once the view is shown.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return scan;
    }

    /** Hands the camera's preview callback one 640x480 Y800 frame showing the code as QR code (blank for null). */
    private static void frame(ScanActivity scan, String code) throws Exception {
        // One luminance byte per pixel, 640 by 480, filled with 0xff so that everything outside
        // the code is white.
        byte[] frame = new byte[640 * 480];
        Arrays.fill(frame, (byte) 0xff);
        if (code != null) {
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    if (matrix.get(x, y)) {
                        // The 400 by 400 code is centred with (640 - 400) / 2 = 120 and (480 -
                        // 400) / 2 = 40, so module (0, 0) lands at index 40 * 640 + 120 = 25720.
                        frame[(y + 40) * 640 + x + 120] = 0;
                    }
                }
            }
        }
        // The shadow hands the bytes to the preview callback that the activity registered on its
        // camera.
        shadowOf((Camera) field(scan, "mCamera")).invokePreviewCallback(frame);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only in the runtime class itself, so a field declared in a
        // superclass gives NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
