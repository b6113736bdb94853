/*
 * Shows either a list of catalog categories or forwards straight to the product list, depending on
 * what one "searchSolr" request returns. The intent sets the search needle or the parent category,
 * and any login hint, login flag and scanned quantity are kept only to be passed on. requestDone
 * then either shows a dialog, fills the list through CategoryArrayAdapter, or hands the products
 * to ProductListActivity. Item clicks read the categories field, which holds the same list the
 * adapter was built from.
 */
package com.alneto.android.webshop;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.alneto.android.webshop.helper.DataHolder;
import com.alneto.android.webshop.helper.SimpleViewCachingArrayAdapter;
import com.alneto.android.webshop.helper.StringHelper;
import com.alneto.android.webshop.helper.TranslationHelper;
import com.alneto.android.webshop.helper.ViewHelper;
import com.alneto.android.webshop.net.RequestCaller;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.RequestParameter;
import com.alneto.android.webshop.net.StringPair;
import com.alneto.android.webshop.net.XmlRequestHandler;
import com.alneto.android.webshop.net.response.Categories;
import com.alneto.android.webshop.net.response.Category;
import com.alneto.android.webshop.net.response.SearchResult;

import java.util.List;

public class CategoryListActivity extends TabNavigationActivity implements RequestCaller<SearchResult>, OnItemClickListener {
		
	/**
	 * 0 means no parent category, so the request is sent without an article_group_id.
	 */
	private int						parentCategoryId	= 0;
	/**
	 * When set, it wins over parentCategoryId for the request, and it changes how a click on a
	 * category is routed.
	 */
	private String					searchNeedle;
	/**
	 * Null until a response with categories arrives; onItemClick reads it.
	 */
	private Categories				categories;
	/**
	 * The application context, which the adapter uses to get the layout inflater; it is set in
	 * onCreate before any request is sent.
	 */
	private Context					context;
	private ListView				listView;
	private boolean 				hintLogin 			= false;
	private boolean 				forceLogin 			= false;
	/**
	 * Stays -1 unless a search intent carries a scanned quantity; it is only forwarded to
	 * ProductListActivity.
	 */
	private int						qty					= -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_list, R.layout.tab_catalog);
		listView = (ListView) findViewById(R.id.categoryList);
		listView.setOnItemClickListener(this);
		context = getApplicationContext();

		// The request is started from here, so the list stays empty until requestDone runs.
		handleIntend(getIntent());
	}

	/**
	 * Extras are read first, and a search action then overrides the needle. A search intent with
	 * no QUERY extra takes the needle from the last path segment of its data URI, trimmed.
	 */
	private void handleIntend(Intent intent) {
		Bundle bu = intent.getExtras();
        if(bu != null) {
        	parentCategoryId = bu.getInt(Consts.CATEGORY_ID);
        	searchNeedle = bu.getString(Consts.SEARCH_NEEDLE);
        }

        if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
        	searchNeedle = intent.getStringExtra(SearchManager.QUERY);
        	if(searchNeedle == null) {
        		Uri detailUri = intent.getData();
        		String id = detailUri.getLastPathSegment();
        		searchNeedle = id.trim();
        	}
        	hintLogin = intent.getBooleanExtra(Consts.HINT_LOGIN, false);
        	forceLogin = intent.getBooleanExtra(Consts.FORCE_LOGIN, false);
        	qty = intent.getIntExtra(Consts.QTY_SCANNED, -1);
        }
		// The needle is preferred over the category. For example, with category 12 and no needle,
		// only article_group_id "12" is added. With neither, the request carries only
		// promotion_always.
		RequestHandler<SearchResult> requestHandler = new XmlRequestHandler<SearchResult>(this, SearchResult.class);
		RequestParameter params = new RequestParameter("searchSolr");
		if(searchNeedle != null) {
			params.addParameter(new StringPair("needle", searchNeedle));
		} else if (parentCategoryId > 0){
			params.addParameter(new StringPair("article_group_id", "" + parentCategoryId));
		}
		// always ask for promotions as well
		params.addParameter(new StringPair("promotion_always", "1"));
		// do the request
		requestHandler.execute(params);				
	}

	/**
	 * The checks run in a fixed order: a "nologin" error first, then "nopromotion", then an empty
	 * result, then categories, then products. Only the first error entry is compared, so any other
	 * error with no data falls through to the not-found dialog.
	 */
	public void requestDone(RequestHandler<SearchResult> requestHandler, SearchResult response) {
		if(response != null && (response.isOk() || response.hasErrors())) {
			if(response.hasErrors() && "nologin".equals(response.getErrors().get(0))) {
				closingDlg(R.string.Promotions, R.string.NotSignedInPromotions);
			} else if(response.hasErrors() && "nopromotion".equals(response.getErrors().get(0))) {
				closingDlg(R.string.Promotions, R.string.NoPromotions);
			} else if(response.getCategories() == null && response.getProductsRoot()== null) {
				handleSearchNotFound();
			} else if(response.getCategories() != null) {
				this.categories = response.getCategories();
				CategoryArrayAdapter adapter = new CategoryArrayAdapter(this, R.layout.list_item_category, this.categories.getCategoryList());
				listView.setAdapter(adapter);
			} else if(response.getProductsRoot() != null) {				
				// The products travel through the static DataHolder rather than the intent, and
				// the boolean extra only signals that they are there. The activity then finishes,
				// so back navigation skips this screen.
				Intent intent = new Intent(this, ProductListActivity.class);
				DataHolder.productsRoot = response.getProductsRoot();
				intent.putExtra("products_root", true);
	        	intent.putExtra(Consts.HINT_LOGIN, hintLogin);
	        	intent.putExtra(Consts.FORCE_LOGIN, forceLogin);
	        	intent.putExtra(Consts.QTY_SCANNED, qty);
	        	if(searchNeedle != null) {
	        		// This is the same key string as Consts.SEARCH_NEEDLE.
	        		intent.putExtra("search_needle", searchNeedle);
	        	}

	        	startActivity(intent);			
				overridePendingTransition( 0, 0 );			
				finish();
			}
		}
 		else {
			handleSearchNotFound();
		}
	}

	/**
	 * The translated format string gets the needle inserted. When browsing a category rather than
	 * searching, the needle is null.
	 */
	private void handleSearchNotFound() {
		String msg = getTranslatedString(R.string.NoSearchResultFormat).toString();
		msg = StringHelper.mkFormatedString(msg, searchNeedle);
		closingDlg(getTranslatedString(R.string.NoSearchResult), msg);
	}

	/**
	 * The position indexes this.categories, the same list the adapter was built from. A category
	 * with no products, outside a search, opens a nested category list. Anything else opens the
	 * product list, with the needle passed on when searching.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Category cat = this.categories.getCategoryList().get(position);
		boolean isCat = cat.getNumberOfProducts() <= 0 && searchNeedle == null;
		if(isCat) {
			Intent intent = new Intent(this, CategoryListActivity.class);
			intent.putExtra(Consts.CATEGORY_ID, cat.getId());
        	startActivity(intent);			
			overridePendingTransition( 0, 0 );
		} else {
			Intent intent = new Intent(this, ProductListActivity.class);
			intent.putExtra(Consts.CATEGORY_ID, cat.getId());
			if(searchNeedle != null) {
        		intent.putExtra(Consts.SEARCH_NEEDLE, searchNeedle);
        	}
        	startActivity(intent);			
			overridePendingTransition( 0, 0 );
		}
	}

	/**
	 * Rows are built from the activity's context field, so the adapter must be created after
	 * onCreate has run.
	 */
	private class CategoryArrayAdapter extends SimpleViewCachingArrayAdapter<Category> {
		public CategoryArrayAdapter(Context context, int textViewResourceId, List<Category> objects) {
			super(context, textViewResourceId, objects);
	     }

		@Override
		public long getItemId(int position) {
			// The category id is used as the item id. Together with hasStableIds, this keeps row
			// ids tied to categories rather than to their positions.
			Category item = getItem(position);
		    return item.getId();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		@Override
		public View createView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and translated on every call.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View rowView = inflater.inflate(R.layout.list_item_category, parent, false);
			TranslationHelper.getTranslationHelper().translateView(rowView);
			Category cat = getItem(position);
			ViewHelper.setTextView(rowView, R.id.text, cat.getName());
			// Highlighted categories get the red text color. Otherwise the layout's color stays.
			if(cat.isHighlight()) {
				ViewHelper.setTextColor(rowView, R.id.text, getResources().getColor(R.color.alneto_red));
			}
			Bitmap pic = cat.getPicture();
			if(pic != null) {
				ViewHelper.setImageView(rowView, R.id.icon, pic);
			}
			int numberOfProducts = cat.getNumberOfProducts();
			// The count label is filled only for positive counts, so "(5)" shows for five products
			// and an empty category shows nothing.
			if(numberOfProducts > 0) {
				ViewHelper.setTextView(rowView, R.id.text_number_of_products, "(" + numberOfProducts + ")");
			}
			return rowView;
		}
	}

	private void noPromotionsBecauseNotLoggedIn() {
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setTitle(getTranslatedString(R.string.Promotions));
		   builder.setMessage(getTranslatedString(R.string.NotSignedInPromotions));
		   builder.setPositiveButton(getTranslatedString(R.string.OK), null);
		   AlertDialog dlg = builder.create();
		   dlg.show();
	}
	
}
