/*
 * Shows a paged product list for a category, search needle and selected facets, fetching pages
 * lazily from the searchSolr request as rows scroll into view. The list is pre-sized to the total
 * count with null placeholders. The adapter draws a null as a pending row and asks for that row's
 * page. sendRequest queues pages and keeps at most one request in flight, and requestDone copies
 * each page into place and then starts the next queued page. Data handed over through DataHolder
 * counts as an already received page 1, and a result of exactly one product jumps straight to its
 * detail screen.
 */
package com.alneto.android.webshop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.alneto.android.webshop.helper.DataHolder;
import com.alneto.android.webshop.helper.ProductHelper;
import com.alneto.android.webshop.helper.TranslationHelper;
import com.alneto.android.webshop.net.RequestCaller;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.RequestParameter;
import com.alneto.android.webshop.net.StringPair;
import com.alneto.android.webshop.net.XmlRequestHandler;
import com.alneto.android.webshop.net.response.Product;
import com.alneto.android.webshop.net.response.Products;
import com.alneto.android.webshop.net.response.ProductsRoot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class ProductListActivity extends TabNavigationActivity implements RequestCaller<ProductsRoot>, AdapterView.OnItemClickListener 
{
	private static final String LOG_MARKER = "ProductListActivity";
	private ListView listView;
	private ProductsRoot productsRoot;
	private ProductArrayAdapter adapter;
	private List<Product> productList;
	/**
	 * Pages waiting to be requested, in the order they were asked for; a page is never queued
	 * twice, nor queued again after it was sent.
	 */
	private Queue<Integer> pendingRequestPages = new LinkedList<Integer>();
	/**
	 * Pages already sent, used to drop the repeat requests that come from the adapter drawing the
	 * same pending row many times.
	 */
	private Set<Integer> alreadyRequestedPages = new HashSet<Integer>();
	/**
	 * Page of the request in flight, or null when idle; sendRequest starts a request only when
	 * this is null, and requestDone reads it to know where the received items belong.
	 */
	private Integer currenRequestPage;
	private Context context;
	private int parentCategoryId;
	private String searchNeedle;
	/**
	 * Selected facet terms keyed by facet key; every term becomes one facets[] parameter on each
	 * request, and this same map object is handed to the navigator through DataHolder.
	 */
	private Map<String, Set<String>> selectedFacets = new HashMap<String, Set<String>>();
	/**
	 * These three values are only passed on to the product detail screen; qty stays -1 when no
	 * scanned quantity came in.
	 */
	private boolean hintLogin = false;
	private boolean forceLogin = false;
	private int qty = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list, R.layout.tab_catalog);

		listView = (ListView) findViewById(R.id.productList);
		listView.setOnItemClickListener(this);
		context = getApplicationContext();
		Bundle extras = getIntent().getExtras();
		parentCategoryId = 0;
		if (extras != null)
		{
			parentCategoryId = extras.getInt("category_id");
			searchNeedle = extras.getString("search_needle");

			// A response prepared elsewhere is taken from DataHolder, and the shared field is
			// cleared so it is used only once.
			if (extras.getBoolean("products_root"))
			{
				productsRoot = DataHolder.productsRoot;
				DataHolder.productsRoot = null;
			}
			hintLogin = extras.getBoolean("hint_login", false);
			forceLogin = extras.getBoolean("force_login", false);
			qty = extras.getInt("qty_scanned", -1);
		}
		// Without preloaded data a category id of at least 1 is needed; otherwise nothing is
		// requested and the list stays empty.
		if (productsRoot != null)
		{
			if (! checkIfOnlyOneProduct())
			{
				// The preloaded response stands in for page 1. currenRequestPage must be set
				// before requestDone, which places items by it, and marking the page as requested
				// stops the adapter from fetching it again.
				currenRequestPage = 1;
				alreadyRequestedPages.add(currenRequestPage);
				requestDone(null, productsRoot);
			}
		}
		else if (parentCategoryId < 1)
			Log.e(LOG_MARKER, "no parent category param got");
		else
			sendRequest(1, true);
	}

	/**
	 * Leaving for the scanner finishes this list so it drops off the back stack.
	 */
	@Override
	protected void startNavigationActivityByClass(Class<?> clazz)
	{
		if (clazz == ScanActivity.class)
			finish();
		super.startNavigationActivityByClass(clazz);
	}

	/**
	 * Runs when the activity returns to the front, for example after facet selection. A selection
	 * handed back through DataHolder, with both the facet and its terms set, replaces any earlier
	 * selection for that facet key, and both shared fields are cleared. Otherwise the intent
	 * extras are read again. Either way the paging state is reset and page 1 is requested anew;
	 * any exception finishes the activity.
	 */
	@Override
	protected void onRestart() 
	{
		super.onRestart();
		try
		{
			Bundle extras = getIntent().getExtras();
			Log.d(LOG_MARKER, "YYY " + (DataHolder.currentSelectedFacetTerms != null && DataHolder.currentSelectedFacetTerms.size() > 0));
			if (DataHolder.currentSelectedFacetTerms != null && DataHolder.currentFacet2selectFrom != null)
			{
				String facetKey = DataHolder.currentFacet2selectFrom.getKey();
				DataHolder.currentFacet2selectFrom = null;
				selectedFacets.put(facetKey, DataHolder.currentSelectedFacetTerms);
				DataHolder.currentSelectedFacetTerms = null;
			}
			else if (extras != null)
			{
				parentCategoryId = extras.getInt("category_id");
				searchNeedle = extras.getString("search_needle");
				if (extras.getBoolean("products_root") && DataHolder.productsRoot != null)
				{
					productsRoot = DataHolder.productsRoot;
					DataHolder.productsRoot = null;
					// A single-product result has already opened the detail screen and finished
					// this activity, so the list is not reloaded.
					if (checkIfOnlyOneProduct())
						return;
				}
			}
			listView.setSelectionAfterHeaderView();
			// Setting productList to null makes the next requestDone rebuild the placeholder list
			// and the adapter from the new total.
			productList = null;
			alreadyRequestedPages.clear();
			pendingRequestPages.clear();
			currenRequestPage = null;
			sendRequest(1, true);
		}
		catch (Exception ex)
		{
			Log.e(LOG_MARKER, ex.getMessage(), ex);
			finish();
		}
	}

	private void sendRequest(Integer page)
	{
		sendRequest(page, false);
	}
	
	/**
	 * Queues page (null only drains the queue) unless it was already sent or is waiting. Then, if
	 * no request is in flight, takes the head of the queue and sends it. It is synchronized with
	 * requestDone so the queue and currenRequestPage change together.
	 */
	private synchronized void sendRequest(Integer page, boolean init)
	{
		if (page != null && ! alreadyRequestedPages.contains(page) && ! pendingRequestPages.contains(page))
			pendingRequestPages.add(page);
		if (pendingRequestPages.size() >= 1 && currenRequestPage == null)
		{
			currenRequestPage = pendingRequestPages.poll();
			RequestHandler<ProductsRoot> requestHandler = new XmlRequestHandler<ProductsRoot>(this, ProductsRoot.class, init);
			RequestParameter params = new RequestParameter("searchSolr", new StringPair("page", currenRequestPage.toString()), new StringPair("perPage", Consts.ITEMS_PER_PAGE_STR));
			if (parentCategoryId > 0)
				params.addParameter(new StringPair("article_group_id", "" + parentCategoryId));
			if (searchNeedle != null)
				params.addParameter(new StringPair("needle", searchNeedle));
			// Each selected term becomes its own facets[] parameter of the form facetName:term;
			// for example, a facet color with terms red and blue adds color:red and color:blue.
			if (selectedFacets.size() > 0)
			{
				for (Map.Entry<String, Set<String>> entry : selectedFacets.entrySet())
				{
					String facetName = entry.getKey();
					for (String term : entry.getValue())
					{
						String paramVal = facetName + ":" + term;
						params.addParameter(new StringPair("facets[]", paramVal));
					}
				}
			}
			Log.d("<<<", " sendRequest() Page " + currenRequestPage + " requested.");
			requestHandler.execute(params);
			alreadyRequestedPages.add(currenRequestPage);
		}
	}
	
	/**
	 * Handles one page. Failed or empty responses are only logged and leave currenRequestPage set,
	 * so no further page is sent after them.
	 */
	@Override
	public synchronized void requestDone(RequestHandler<ProductsRoot> requestHandler, ProductsRoot response) 
	{
		if (response == null)
			Log.e(LOG_MARKER, "no response got");
		else if (! response.isOk())
			Log.e(LOG_MARKER, "response.isOk() failed");
		else if (response.getProductsList() == null || (response.getProductsList().size() < 1))
			Log.e(LOG_MARKER, "response.getProductsList() is empty");
		else
		{
			Products products = response.getProductsList().get(0);
			int cnt = products.getTotalNumberOfObjects();
			// A total of zero removes the adapter, leaving the list empty.
			if (cnt == 0)
				listView.setAdapter(null);
			else
			{
				productsRoot = response;
				Log.d(">>>", " requestDone() " + products.getProductList().size() + " items got");
				Log.d(LOG_MARKER, "YYY " + (DataHolder.currentSelectedFacetTerms != null && DataHolder.currentSelectedFacetTerms.size() > 0));
				if (! checkIfOnlyOneProduct())
				{
					boolean init;
					if (productList == null)
						init = true;
					else
						init = false;
					// The first page after a reset sizes productList to the total count, filled
					// with nulls, so the list can scroll to rows not fetched yet.
					if (init)
					{
						productList = new ArrayList<Product>(cnt);
						for (int i = 0; i < cnt; i++)
							productList.add(null);
					
						adapter = new ProductArrayAdapter(this, R.layout.list_item_category, productList);
						listView.setAdapter(adapter);
						Button navigatorButton = (Button)findViewById(R.id.navigatorButton);
						// The navigator button is shown only when the response carries at least
						// one facet; its click hands the facets and the live selectedFacets map to
						// NavigatorActivity through DataHolder.
						if (productsRoot != null && productsRoot.getFacets() != null && productsRoot.getFacets().getFacetList() != null && 
								productsRoot.getFacets().getFacetList().size() > 0)
						{
							navigatorButton.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View arg0)
								{
									if (productsRoot != null && productsRoot.getFacets() != null)
									{
										DataHolder.availableFacets = productsRoot.getFacets();
										DataHolder.allSelectedFacetTerms = selectedFacets;
										Intent i = new Intent(ProductListActivity.this, NavigatorActivity.class);
										startActivity(i);
									}
								}
							});
							navigatorButton.setVisibility(View.VISIBLE);
						}
						else
							navigatorButton.setVisibility(View.GONE);
						
					}
					// Items of page n start at (n-1)*ITEMS_PER_PAGE. If that page ends before the
					// end of the list, sholdHaveGot is -1. Otherwise it is the size the last page
					// should have, plSize % ITEMS_PER_PAGE, which is 0 when the total is a
					// multiple of the page size.
					int destNdx = (currenRequestPage - 1) * Consts.ITEMS_PER_PAGE;
					int plSize = productList.size();
					int sholdHaveGot;
					if (destNdx + Consts.ITEMS_PER_PAGE < plSize)
						sholdHaveGot = -1;
					else
						sholdHaveGot = plSize % Consts.ITEMS_PER_PAGE;
					List<Product> srcList = products.getProductList();
					int srcCnt = srcList.size();
					for (int i = 0; i < srcCnt; i++, destNdx++)
					{
						Product p = srcList.get(i);
						// Items past the end of the pre-sized list are dropped.
						if (destNdx < plSize)
							productList.set(destNdx, p);
					}
					// When the last page brings fewer items than the total promised, trailing
					// placeholders are removed. Example with a page size of 20 and a total of 45:
					// page 3 starts at 40 and expects 5; if 3 arrive, the loop removes two nulls,
					// leaving 43 rows. The adapter is then rebuilt and the list scrolls to its
					// last row.
					if (sholdHaveGot > -1 && srcCnt < sholdHaveGot)
					{
						while (srcCnt < sholdHaveGot--)
							productList.remove(productList.size() - 1);
						adapter = new ProductArrayAdapter(this, R.layout.list_item_category, productList);
						listView.setAdapter(adapter);
						listView.setSelection(adapter.getCount() - 1);
					}
					else if (! init)
						adapter.notifyDataSetChanged();
					// Marks the request as finished and sends the next queued page, if any, so
					// pages are fetched one after another.
					currenRequestPage = null;
					sendRequest(null);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) 
	{
		// A click on a placeholder whose page has not arrived yet is only logged.
		if (productList == null || productList.size() <= position)
			Log.e(LOG_MARKER, "onItemClick: productList was null or had to less entries!");
		else
		{
			Product p = productList.get(position);
			if (p == null)
				Log.w(LOG_MARKER, "onItemClick: null for Product got!");
			else
				startProductDetailActivity(p.getSku(), false);
		}
	}
	
	/**
	 * Expects productsRoot to be set. When the response has exactly one Products block with a
	 * total of one, opens that product's detail screen, finishes this activity and returns true so
	 * the caller skips building the list.
	 */
	private boolean checkIfOnlyOneProduct()
	{
		if (productsRoot.getProductsList() != null && productsRoot.getProductsList().size() == 1 && productsRoot.getProductsList().get(0).getTotalNumberOfObjects() == 1)
		{
			String sku = productsRoot.getProductsList().get(0).getProductList().get(0).getSku();
			startProductDetailActivity(sku, true);
			finish();
			return true;
		}
		return false;
	}
	
	/**
	 * Forwards the login hints and scanned quantity this activity received; removeThisFromStack
	 * finishes this activity so Back skips the list.
	 */
	private void startProductDetailActivity(String sku, boolean removeThisFromStack)
	{
		Intent intent = new Intent(this, ProductDetailActivity.class);
		intent.putExtra("sku", sku);
		intent.putExtra("hint_login", hintLogin);
		intent.putExtra("force_login", forceLogin);
		intent.putExtra("qty_scanned", qty);
		startActivity(intent);
        overridePendingTransition(0, 0);
		if (removeThisFromStack)
			finish();
	}
	
    /**
     * Maps a row position to its 1-based page and asks for it; for example, position 45 with a
     * page size of 20 falls on page 3. sendRequest ignores pages already sent or queued.
     */
    private void ensureItemAtIndex(int position)
    {
    	Integer necessaryPage = (position / Consts.ITEMS_PER_PAGE) + 1;
		sendRequest(necessaryPage);
    }
	
	
    private class ProductArrayAdapter extends ArrayAdapter<Product> 
    {
		public ProductArrayAdapter(Context context, int textViewResourceId, List<Product> objects)
		{
			super(context, textViewResourceId, objects);
		}

		/**
		 * Ids are the row positions and are reported as stable.
		 */
		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public boolean hasStableIds() 
		{
			return true;
		}

		/**
		 * A null item means its page has not arrived. A pending row is inflated and its page
		 * requested, so scrolling drives the loading. convertView is not reused.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view;
			Product product = getItem(position);
			if (product == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ensureItemAtIndex(position);
				view = inflater.inflate(R.layout.list_item_pending, parent, false);
				TranslationHelper.getTranslationHelper().translateView(view);
			}
			else
				view = ProductHelper.createProductListView(product, context, position, parent);
			return view;
		}
	}
}
