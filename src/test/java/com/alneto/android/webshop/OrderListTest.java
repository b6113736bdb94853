/*
 * Drives the orders screen through Robolectric: it logs in, opens the list, and reads back the
 * rendered rows after each change of sort, filter or search. The private helpers form one loop. An
 * action starts a screen, follow yields that screen, back or returnTo hands its result to the
 * caller, and column waits for the reload's dialog to close before reading rows. The expected
 * numbers and dates come from the server's fixed orders for the logged-in account. One test checks
 * OrderFilter's period arithmetic directly, without any screen.
 */
package com.alneto.android.webshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The orders list with search, sort and filter. */
public class OrderListTest extends ShopTestBase {

    /** The rows' texts of the given fields, once the list's request is done (its progress dialog gone). */
    private static List<String> column(Activity a, int... fields) {
        // Rows must not be read before the request's dialog has closed, or they would still be
        // those of the previous load, or none.
        waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ListView list = a.findViewById(R.id.orderList);
        // Robolectric lays out no child views on its own; without populateItems, getChildCount
        // would stay 0 and the result would be empty.
        shadowOf(list).populateItems();
        List<String> res = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            // Fields of one row are joined with "|" and no leading separator, so the fields date,
            // type, number and reference give "2024-05-20|Order|AU-5003|Wartung Halle 3".
            for (int field : fields) row.append(row.length() > 0 ? "|" : "").append(text(list.getChildAt(i).findViewById(field)));
            res.add(row.toString());
        }
        return res;
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    private static void check(Activity a, int id) {
        ((RadioButton) a.findViewById(id)).setChecked(true);
    }

    private static boolean checked(Activity a, int... ids) {
        for (int id : ids) if (!((RadioButton) a.findViewById(id)).isChecked()) return false;
        return true;
    }

    /** Hands the result of the finished screen back to the screen that started it. */
    private static void returnTo(Activity caller, Activity done) {
        // Robolectric does not deliver onActivityResult by itself, so the finished screen's
        // launching intent, result code and result data are passed to the caller by hand.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static void back(Activity caller, Activity done) {
        // The click must come first: it sets the result code and data that returnTo then reads
        // from done.
        done.findViewById(R.id.buttonBack).performClick();
        returnTo(caller, done);
    }

    private static ListView sortOptions(OrderListSortSelectionActivity sort) {
        ListView options = sort.findViewById(R.id.sortOrderList);
        // Filled so that getChildAt and the per-row checkboxes can be read.
        shadowOf(options).populateItems();
        return options;
    }

    private OrderListActivity search(String query) {
        // Built as the search widget's intent would be: ACTION_SEARCH with the text in
        // SearchManager.QUERY, on a newly created list screen.
        Intent search = new Intent(app, OrderListActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(OrderListActivity.class, search).setup().get();
    }

    @Test
    public void listSortFilterAndSearch() {
        // Starts from the logged-in main menu and taps its orders entry.
        startLoggedIn("max@example.com", "geheim123").findViewById(R.id.menuButtonOrders).performClick();
        OrderListActivity list = follow(OrderListActivity.class);
        // Ten rows is the unfiltered count for this account, and row 0 is checked in the default
        // sort.
        assertEquals(10, column(list, R.id.textNumber).size());
        assertEquals("2024-05-20|Order|AU-5003|Wartung Halle 3", column(list, R.id.textDate, R.id.textType, R.id.textNumber, R.id.textReference).get(0));

        shadowOf(list).clickMenuItem(R.id.action_change_list_sort);
        OrderListSortSelectionActivity sort = follow(OrderListSortSelectionActivity.class);
        // Picks option 3, with the same value given as position and id; after returnTo the list
        // reloads, and column waits for that reload.
        sortOptions(sort).performItemClick(null, 3, 3); // document number, descending
        returnTo(list, sort);
        assertEquals(Arrays.asList("RE-5004", "RE-5002", "LS-5004", "LS-5002", "GS-5004", "AU-5004", "AU-5003", "AU-5002", "AN-5002", "AN-5001"),
                column(list, R.id.textNumber));
        shadowOf(list).clickMenuItem(R.id.action_change_list_sort); // the sort screen ticks the current choice
        ListView options = sortOptions(follow(OrderListSortSelectionActivity.class));
        // Of the ten sort options only index 3, the one just chosen, is ticked.
        for (int i = 0; i < 10; i++) assertEquals(i == 3, ((CheckBox) options.getChildAt(i).findViewById(R.id.checkboxCurrent)).isChecked());

        list.findViewById(R.id.filterButton).performClick();
        OrderFilterActivity filter = follow(OrderFilterActivity.class);
        // Restricts to invoices; the date range is chosen on its own screen, opened from
        // layoutTime.
        check(filter, R.id.documentsInvoices);
        filter.findViewById(R.id.layoutTime).performClick();
        SelectFromToActivity dates = follow(SelectFromToActivity.class);
        ((DatePicker) dates.findViewById(R.id.datePickerFrom)).updateDate(2024, 2, 1);
        ((DatePicker) dates.findViewById(R.id.datePickerTo)).updateDate(2024, 5, 30);
        // DatePicker months are zero-based, so updateDate(2024, 2, 1) is 1 March and (2024, 5, 30)
        // is 30 June, as the next assertion reads back.
        back(filter, dates);
        assertEquals("2024-03-01 2024-06-30", text(filter.findViewById(R.id.dateFrom)) + " " + text(filter.findViewById(R.id.dateTo)));
        back(list, filter);
        // Invoices within March to June leave one order, and the button label turns to its active
        // form.
        assertEquals(Arrays.asList("RE-5002"), column(list, R.id.textNumber));
        assertEquals("Filter (activ)", text(list.findViewById(R.id.filterButton)));

        // the search view starts the list anew with the query
        assertEquals(Arrays.asList("RE-5002", "LS-5002", "AU-5002", "AN-5002"), column(search("nord"), R.id.textNumber));
    }

    @Test
    public void filterPeriodsAndDates() {
        OrderFilter f = new OrderFilter();
        // A fromDate on its own is no restriction, and no from-string is given while no timePeriod
        // is set.
        f.fromDate = new Date();
        assertTrue(f.hasNoRestriction());
        assertNull(f.getFromAsString());
        LocalDate today = LocalDate.now();
        f.timePeriod = OrderFilter.TimePeriod.currentYear;
        assertFalse(f.hasNoRestriction());
        // currentYear runs from 1 January to today: on 2024-05-20 the two strings are "2024-01-01
        // 2024-05-20".
        assertEquals(today.withDayOfYear(1) + " " + today, f.getFromAsString() + " " + f.getToAsString());
        f.timePeriod = OrderFilter.TimePeriod.currentMonth;
        assertEquals(today.withDayOfMonth(1).toString(), f.getFromAsString());
        f.timePeriod = OrderFilter.TimePeriod.last3Months;
        // last3Months starts three calendar months back: on 2024-05-20 the from-string is
        // "2024-02-20".
        assertEquals(today.minusMonths(3) + " " + today, f.getFromAsString() + " " + f.getToAsString());
        // Setting this day.month.year text leaves fromDate null, replacing the date set at the
        // start.
        f.setStringFrom("1.3.2024");
        assertNull(f.fromDate);
    }

    @Test
    public void filterScreenKeepsItsChoicesAndTheButtonTellsOfFilterOrSearch() {
        startLoggedIn("max@example.com", "geheim123");
        // The list is opened by a search and not from the menu, so no filter has been chosen yet.
        OrderListActivity list = search("Steckdosen");
        assertEquals(Arrays.asList("GS-5004", "RE-5004", "LS-5004", "AU-5004"), column(list, R.id.textNumber));
        // A search alone already marks the button as active.
        assertEquals("Filter (activ)", text(list.findViewById(R.id.filterButton)));
        list.findViewById(R.id.filterButton).performClick();
        OrderFilterActivity filter = follow(OrderFilterActivity.class);
        // The filter screen still shows every default, since a search is not one of its choices.
        assertTrue(checked(filter, R.id.statusAll, R.id.documentsAll, R.id.timeAll));
        check(filter, R.id.statusCleared);
        filter.findViewById(R.id.layoutTime).performClick();
        // Returning from the date screen, even unchanged, selects the from/to time option.
        back(filter, follow(SelectFromToActivity.class));
        assertTrue(checked(filter, R.id.timeFromTo));
        check(filter, R.id.timeAll); // a preset period drops the from/to choice
        assertFalse(checked(filter, R.id.timeFromTo));
        back(list, filter);
        // Cleared status together with the search leaves one of the four found orders.
        assertEquals(Arrays.asList("RE-5004"), column(list, R.id.textNumber));

        list.findViewById(R.id.filterButton).performClick();
        filter = follow(OrderFilterActivity.class);
        // On reopening, the filter screen shows the choices it returned last time.
        assertTrue(checked(filter, R.id.statusCleared, R.id.timeAll));
        check(filter, R.id.statusAll);
        back(list, filter);
        assertEquals(4, column(list, R.id.textNumber).size());
        // Resetting the status restores all four results, but the search still counts as active.
        assertEquals("Filter (activ)", text(list.findViewById(R.id.filterButton)));

        Menu menu = new PopupMenu(list, null).getMenu(); // the screen's menu, as the action bar builds it
        // Called by hand so that the menu's SearchView exists and can be driven.
        list.onCreateOptionsMenu(menu);
        SearchView view = (SearchView) menu.findItem(R.id.action_search_order_list).getActionView();
        view.setIconified(false);
        // Opening and then closing the search makes the list reload without a query; no filter is
        // left, so all ten rows return and the label is plain.
        view.setIconified(true); // closes the search
        assertEquals(10, column(list, R.id.textNumber).size());
        assertEquals("Filter", text(list.findViewById(R.id.filterButton)));

        server.stop(); // a reload that fails leaves no rows that stand for no order
        view.setIconified(false);
        view.setIconified(true);
        // With the server stopped the reload fails, and column still finds the dialog closed and
        // reads zero rows.
        assertEquals(0, column(list, R.id.textNumber).size());
    }
}
