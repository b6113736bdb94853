/*
 * Base for menu screens: once a layout is set through setContentView, every button id from
 * getButtonIds found in that layout is wired to the shared onClick handler. Those buttons are then
 * rescaled to fit a four-by-four grid of the display, and the network is checked and translations
 * refreshed, which is repeated on each restart. onClick does nothing while offline; otherwise it
 * starts the screen or external page tied to the tapped id. Logoff clears the stored user and
 * saved credentials, then switches to the logged-out menu and finishes this screen.
 */
package com.alneto.android.webshop;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alneto.android.webshop.helper.DataHolder;
import com.alneto.android.webshop.helper.TranslationHelper;
import com.alneto.android.webshop.net.RequestHandler;

public abstract class MenuBaseActivity extends TabNavigationActivity implements View.OnClickListener {
    private static final String LOG_MARKER = "MenuBaseActivity";

    /**
     * Default ids; the first one, the catalog button, is the view measured to derive the resize
     * factor.
     */
    private static final int[] BUTTON_IDS = { R.id.menuButtonCatalog, R.id.menuButtonFacebook, R.id.menuButtonInfo, R.id.menuButtonLogon, R.id.menuButtonYoutube };

    /**
     * Subclasses override this. The first id is the reference button for the resize factor, and
     * ids missing from the layout are skipped when listeners are set and when buttons are resized.
     */
    protected int[] getButtonIds() {
        return BUTTON_IDS;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The network state or translations may have changed while the screen was stopped, so the
        // same check as in setContentView runs again on return.
        checkNetAndEnsureTranslations();
    }

    @Override
    public void setContentView(int resourceId, int tabId) {
        // Listeners and sizes are applied after the superclass call, because the lookups below
        // need the layout it sets.
        super.setContentView(resourceId, tabId);

        // set onClickListener
        for (final int id : getButtonIds()) {
            final View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }

        // resize if necessary
        adjustMenuSize();

        checkNetAndEnsureTranslations();
    }

    private void checkNetAndEnsureTranslations() {
        // The online result is handed to ensureCurrentTranslations as its third argument.
        boolean hasNet = RequestHandler.checkOnline(this, true);
        TranslationHelper.getTranslationHelper().ensureCurrentTranslations(this, true, hasNet);
    }

    private void adjustMenuSize() {
        // resize each menu button to fit the display
        double factor = calcResizeFactor();
        Log.d(LOG_MARKER, "Menu recalculation size factor = " + factor); //$NON-NLS-1$
        // A factor of 0 means no consistent scale was found, and factors from 0.9 to 1.1 count as
        // close enough, so in both cases the buttons keep their layout sizes.
        if (factor == 0 || (factor >= 0.9 && factor <= 1.1)) {
            return;
        }

        // dp2px-factor
        float density = getResources().getDisplayMetrics().density;

        // Width and height of each button both become the old width times the factor, rounded, so
        // every resized button ends up square; padding on all four sides scales by the same
        // factor.
        for (final int id : getButtonIds()) {
            final View v = findViewById(id);
            if (v == null) {
                continue;
            }

            // for the text-label
            if (v instanceof RelativeLayout) {
                // A RelativeLayout button is expected to contain a menuPic image and a menuTxt
                // label, and both are scaled like the button itself.
                final ImageView iv = (ImageView) v.findViewById(R.id.menuPic);
                ViewGroup.LayoutParams p = iv.getLayoutParams();
                p.height = calcFactorInt(p.width, factor);
                p.width = calcFactorInt(p.width, factor);
                iv.setLayoutParams(p);
                final TextView tv = (TextView) v.findViewById(R.id.menuTxt);
                float ns = tv.getTextSize();
                // scale the pixel size and convert it back to scaled units
                ns = (float) (ns * factor) / density;
                tv.setTextSize(ns);
            }

            ViewGroup.LayoutParams p = v.getLayoutParams();
            p.height = calcFactorInt(p.width, factor);
            p.width = calcFactorInt(p.width, factor);
            v.setLayoutParams(p);
            v.setPadding(calcFactorInt(v.getPaddingLeft(), factor), calcFactorInt(v.getPaddingTop(), factor), calcFactorInt(v.getPaddingRight(), factor),
                    calcFactorInt(v.getPaddingBottom(), factor));
        }
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest integer: 100 px at factor
     * 1.35 gives 135.5, then 135.
     */
    private static int calcFactorInt(double val, double factor) {
        // round
        return (int) (val * factor + 0.5);
    }

    /**
     * Compares the first button's layout width and height with a quarter of the display width and
     * height. Example: a 1080x1920 display and a 200x200 px button give targets 270 and 480, so
     * factors 1.35 and 2.4. Both exceed 1, so 1.35 is returned.
     */
    private double calcResizeFactor() {
        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        boolean isLandscape = metrics.widthPixels > metrics.heightPixels;
        int EXPECTED_NUMBER_OF_MENU_COLS;
        if (isLandscape) {
            EXPECTED_NUMBER_OF_MENU_COLS = 4;
        } else {
            EXPECTED_NUMBER_OF_MENU_COLS = 4;
        }
        final int EXPECTED_NUMBER_OF_MENU_ROWS = 4;
        double widthShouldBe = metrics.widthPixels / EXPECTED_NUMBER_OF_MENU_COLS;
        double heightShouldBe = metrics.heightPixels / EXPECTED_NUMBER_OF_MENU_ROWS;

        // Only the first listed id is measured; if that view is absent from the layout, 0 is
        // returned and no button is resized.
        int id = getButtonIds()[0];
        final View v = findViewById(id);
        if (v == null) {
            return 0;
        }

        ViewGroup.LayoutParams p = v.getLayoutParams();
        float pxCurrentWidth = p.width;
        float pxCurrentHeight = p.height;

        double widthFactor = widthShouldBe / pxCurrentWidth;
        double heightFactor = heightShouldBe / pxCurrentHeight;

        // If one dimension would grow while the other would shrink, there is no single scale that
        // fits both, so 0 is returned.
        if (widthFactor > 1 && heightFactor < 1) {
            return 0;
        }
        if (widthFactor < 1 && heightFactor > 1) {
            return 0;
        }
        // The smaller factor keeps the scaled button within both the width and the height target.
        return (widthFactor < heightFactor) ? widthFactor : heightFactor;
    }

    @Override
    public void onClick(View v) {
        // Every menu action needs the network; checkOnline is called here with false, unlike the
        // translation check, which passes true.
        if (!RequestHandler.checkOnline(this, false)) {
            return;
        }

        Intent intent;
        // In-app screens are started with overridePendingTransition(0, 0) to suppress the switch
        // animation, while external pages open through ACTION_VIEW without it.
        switch (v.getId()) {
        case R.id.menuButtonCatalog:
            intent = new Intent(this, CategoryListActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            break;
        case R.id.menuButtonOrders:
            intent = new Intent(this, OrderListActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            break;
        case R.id.menuButtonPartsLists:
            intent = new Intent(this, PartslistsActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            break;
        case R.id.menuButtonQuickAdd:
            // A null userInfo means nobody is logged in, so the cart is refused instead of opened.
            if (DataHolder.userInfo == null) {
                noCartBecauseNotLoggedIn();
            } else {
                intent = new Intent(this, CartActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
            break;
        case R.id.menuButtonStore:
            intent = new Intent(this, SetWarehouseActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            break;
        case R.id.menuButtonInfo:
            intent = new Intent(this, InfoActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            break;
        case R.id.menuButtonYoutube:
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/user/ExampleShopChannel")); //$NON-NLS-1$
            startActivity(intent);
            break;
        case R.id.menuButtonFacebook:
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/100000000000000")); //$NON-NLS-1$
            startActivity(intent);
            break;
        case R.id.menuButtonLogoff:
            // forget about the user info but leave other prefs
            DataHolder.userInfo = null;
            // Only the username and password entries are removed; commit writes them synchronously
            // before RequestHandler's credentials are also unset.
            SharedPreferences prefs = getSharedPreferences("credprefs", MODE_PRIVATE); //$NON-NLS-1$
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("username"); //$NON-NLS-1$
            editor.remove("password"); //$NON-NLS-1$
            editor.commit();
            RequestHandler.unsetUsernameAndPassword();

            intent = new Intent(this, LoggedOutMenuActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // Finishing removes this menu from the back stack, so Back cannot return to it after
            // logoff.
            finish();
            break;
        case R.id.menuButtonLogon:
            intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            break;
        }
    }
}
