/*
 * Lists the user's orders from a "getOrders" request, narrowed by search text, a sort choice and
 * an OrderFilter, each kept in its own field. When any of these changes, startRequest rebuilds all
 * the parameters from the fields and sends them through JsonRequestHandler. Those changes are a
 * search intent, closing the search view, the sort screen result (code 1) or the filter screen
 * result (code 2). The reply arrives in requestDone, which stores the list in orders and binds it
 * to the ListView. A row tap opens OrderDetailActivity for orders.get(position), so orders and the
 * adapter's rows must describe the same list.
 */
package com.alneto.android.webshop;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import com.alneto.android.webshop.helper.SimpleViewCachingArrayAdapter;
import com.alneto.android.webshop.helper.ViewHelper;
import com.alneto.android.webshop.net.JsonRequestHandler;
import com.alneto.android.webshop.net.RequestCaller;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.RequestParameter;
import com.alneto.android.webshop.net.StringPair;
import com.alneto.android.webshop.net.response.Order;
import com.alneto.android.webshop.net.response.Orders;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends TabNavigationActivity implements
		RequestCaller<Orders>, AdapterView.OnItemClickListener {

	private static final String DEBUG_TAG = "OrderListActivity";

	/**
	 * Indexed by an order's document type. Index 0 and values past the end give "Unknown" in
	 * getStringOrderType; the other entries are translation keys.
	 */
	private static final String[] ORDERTYP_NUM_TO_STRING = { "", "wwsOffer",
			"wwsOrder", "wwsDelivery", "wwsInvoice", "wwsCreditMemo" };

	private ListView listView;
	private Button filterButton;
	private Context context;
	private List<Order> orders;
	/**
	 * null means no search. handleIntend sets it, and closing the search view clears it.
	 */
	private String textSearch;
	/**
	 * Stays null until the sort screen returns; while it is null, no sort parameters are sent.
	 */
	private String sortOrderField;
	private boolean sortOrderDesc = false;
	/**
	 * Starts as a fresh filter, so the first request uses the filter's default values.
	 */
	private OrderFilter orderFilter = new OrderFilter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// call super
		super.onCreate(savedInstanceState);

		// set resource file
		setContentView(R.layout.activity_list_orders);

		// attach OnClickListener to ListView
		listView = (ListView) findViewById(R.id.orderList);
		listView.setOnItemClickListener(this);

		// link filter button
		this.filterButton = (Button) findViewById(R.id.filterButton);
		this.filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFilterButtonClicked();
			}
		});

		// get context
		this.context = getApplicationContext();

		// handle intend
		handleIntend(getIntent());
	}

	/**
	 * The search view is bound to the searchable configuration looked up for this activity's own
	 * component name.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_list, menu);

		// attach search view (actionbar magic)
		SearchView searchView = (SearchView) menu.findItem(
				R.id.action_search_order_list).getActionView();
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		ComponentName cn = new ComponentName("com.alneto.android.webshop",
				"com.alneto.android.webshop.OrderListActivity");
		SearchableInfo sInfo = searchManager.getSearchableInfo(cn);
		searchView.setSearchableInfo(sInfo);

		// handle close
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Closing the search clears the text and reloads. The button goes back to the "no
				// filter" text only if the filter has no restriction either; otherwise it keeps
				// the "active" text.
				textSearch = null;
				// restart request without search text
				startRequest();

				// reset filter text if no filter is applied
				if (orderFilter.hasNoRestriction()) {
					ViewHelper
							.setTextView(
									OrderListActivity.this,
									R.id.filterButton,
									getTranslatedString(R.string.OrderDetailSearchNoFilter));
				}

				// always return false for default behavior
				return false;
			}

		});
		searchView.setSuggestionsAdapter(null);

		// call super method
		prepareAndTranslateSearchMenu(menu);

		// return
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle menu options not handled by the superclass
		if (!super.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case R.id.action_change_list_sort:
				Intent intent = new Intent(this, OrderListSortSelectionActivity.class);
				// The current sort is passed along so that the selection screen can tick the
				// matching option.
				intent.putExtra("sort_desc", sortOrderDesc);
				intent.putExtra("sort_order", sortOrderField);
				startActivityForResult(intent, 1);
				// prevent animation
				OrderListActivity.this.overridePendingTransition(0, 0);
				return true;

			}
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// call super
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// get value and start request
				sortOrderField = data.getStringExtra("sort_order");
				// If the extra is missing, the previous direction is kept.
				sortOrderDesc = data.getBooleanExtra("sort_desc", sortOrderDesc);
				startRequest();
				break;

			// The button shows the "active" text when either search text or a filter restriction
			// is in effect, and the "no filter" text only when neither is.
			case 2:
				// get return value
				this.orderFilter = (OrderFilter) data
						.getSerializableExtra("filter_order_object");

				// set filter button
				if (textSearch == null && orderFilter.hasNoRestriction()) {
					ViewHelper
							.setTextView(
									OrderListActivity.this,
									R.id.filterButton,
									getTranslatedString(R.string.OrderDetailSearchNoFilter));

				} else {
					ViewHelper
							.setTextView(
									OrderListActivity.this,
									R.id.filterButton,
									getTranslatedString(R.string.OrderDetailSearchActiveFilter));
				}

				// get results
				startRequest();
				break;
			}
		}
	}	

	private void onFilterButtonClicked() {
		Intent intent = new Intent(OrderListActivity.this,
				OrderFilterActivity.class);
		intent.putExtra("filter_order_object", this.orderFilter);
		startActivityForResult(intent, 2);
		// prevent animation
		OrderListActivity.this.overridePendingTransition(0, 0);
	}

	/**
	 * Only a non-null query that differs from the current text replaces textSearch. A request is
	 * started in every case, including intents that are not searches.
	 */
	private void handleIntend(Intent intent) {
		// Get the intent, verify the action and get the query
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			if (query != null && !query.equals(textSearch)) {
				textSearch = query;

				// set filter text to "search applied"
				ViewHelper.setTextView(OrderListActivity.this, R.id.filterButton,
						getTranslatedString(R.string.OrderDetailSearchActiveFilter));
			}
		}

		// get order list
		startRequest();
	}

	/**
	 * A new handler is made for each call, and the parameters are rebuilt from the current fields,
	 * so nothing carries over from earlier requests.
	 */
	private void startRequest() {
		RequestHandler<Orders> requestHandler = new JsonRequestHandler<Orders>(this, Orders.class);
		RequestParameter params = new RequestParameter("getOrders");

		if (textSearch != null) {
			params.addParameter(new StringPair("text", textSearch));
		}
		// append sort option
		if (sortOrderField != null) {
			params.addParameter(new StringPair("sort_column_name", sortOrderField));
			// The server takes an ascending flag, so the direction is inverted: sortOrderDesc true
			// sends "0", and false sends "1".
			params.addParameter(new StringPair("is_sort_asc", sortOrderDesc ? "0" : "1"));
		}
		
		// filters
		params.addParameter(new StringPair("is_offered", orderFilter.isOffered()));
		params.addParameter(new StringPair("is_ordered", orderFilter.isOrdered()));
		params.addParameter(new StringPair("is_commissioned", orderFilter.isCommissioned()));
		params.addParameter(new StringPair("is_delivered", orderFilter.isDelivered()));
		params.addParameter(new StringPair("is_invoiced", orderFilter.isInvoiced()));
		params.addParameter(new StringPair("is_credited", orderFilter.isCredited()));
		params.addParameter(new StringPair("get_offer_docs", orderFilter.getOfferDocs()));
		params.addParameter(new StringPair("get_order_docs", orderFilter.getOrderDocs()));
		params.addParameter(new StringPair("get_delivery_docs", orderFilter.getDeliveryDocs()));
		params.addParameter(new StringPair("get_invoice_docs", orderFilter.getInvoiceDocs()));
		params.addParameter(new StringPair("get_credit_memo_docs", orderFilter.getCreditmemoDocs()));
		// A date range is sent for every period except all, using whatever the filter's getters
		// return for that period.
		if (orderFilter.timePeriod !=  OrderFilter.TimePeriod.all) {
			params.addParameter(new StringPair("from_date", orderFilter.getFromAsString()));
			params.addParameter(new StringPair("to_date", orderFilter.getToAsString()));
		}
		
		requestHandler.execute(params);
	}

	/**
	 * After any response, orders is non-null. The list adapter is replaced when a list arrives;
	 * otherwise the list is emptied, so its rows always stand for orders.
	 */
	@Override
	public void requestDone(RequestHandler<Orders> requestHandler,
			Orders response) {
		// cancel if result is invalid
		if (response != null && response.isOk()) {
			orders = response.getOrderList();
			if (orders == null) {
				Log.e(DEBUG_TAG, "Wrong response got.");
				orders = new ArrayList<Order>();
				listView.setAdapter(null);
			} else {
				OrderArrayAdapter adapter = new OrderArrayAdapter(this,
						R.layout.list_item_category, orders);
				// pass object to ListView
				listView.setAdapter(adapter);
			}
		} else {
			Log.e(DEBUG_TAG, "Wrong response got.");
			orders = new ArrayList<Order>();
			listView.setAdapter(null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes orders directly, which holds because the adapter is built over this
		// same list in requestDone.
		Order order = orders.get(position);

		// create intend for OrderDetailActivity
		Intent intent = new Intent(this, OrderDetailActivity.class);

		intent.putExtra("order", order);
		// start new activity without animation
		startActivity(intent);
		this.overridePendingTransition(0, 0);
	}

	/**
	 * Maps a type to its translated name. For example, 2 gives the translation of "wwsOrder"; 0, 6
	 * or a negative value gives "Unknown", since the table has 6 entries.
	 */
	private String getStringOrderType(int type) {
		String result;

		// check parameter ranges
		if (type < 1 || type >= ORDERTYP_NUM_TO_STRING.length) {
			result = "Unknown";
		} else {
			String res = ORDERTYP_NUM_TO_STRING[type];
			result = getTranslatedString(res).toString();
		}

		// return result
		return result;
	}

	private class OrderArrayAdapter extends SimpleViewCachingArrayAdapter<Order> {

		public OrderArrayAdapter(Context context, int textViewResourceId,
				List<Order> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public long getItemId(int position) {
			Order item = getItem(position);
			// Row ids are the order's entity id, and hasStableIds declares them stable.
			return item.getOrderEntityId();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View createView(int position, View convertView, ViewGroup parent) {
			// inflate a new view of the layout
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.list_item_order, parent,
					false);

			// get the Order at given position
			Order order = getItem(position);

			// modify view
			ViewHelper.setTextView(rowView, R.id.textDate,
					order.getDocumentDate());
			ViewHelper.setTextView(rowView, R.id.textType,
					getStringOrderType(order.getDocType()));
			ViewHelper.setTextView(rowView, R.id.textNumber,
					order.getWwsDocumentNumber());
			ViewHelper.setTextView(rowView, R.id.textReference,
					order.getWwsReference());

			// return the modified view
			return rowView;
		}
	}

}
