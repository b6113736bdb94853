/*
 * Builds list-row views for products and cart articles from layout files, translating each
 * inflated row and then filling it with product, stock and price data. createProductListView makes
 * the base row. The cart variants reuse it as their upper part, either stacking it above an
 * amounts section in a vertical LinearLayout or inserting it into a container of the edit layout.
 * Each call inflates new views, so no row is reused here.
 */
package com.alneto.android.webshop.helper;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alneto.android.webshop.CartActivity;
import com.alneto.android.webshop.ProductDetailActivity;
import com.alneto.android.webshop.R;
import com.alneto.android.webshop.net.response.CartArticle;
import com.alneto.android.webshop.net.response.Product;
import com.alneto.android.webshop.net.response.Stock;

public class ProductHelper {
	public static View createProductListView(Product product, Context context, int position, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = null;
		if (product.getDeliveryStocks() != null && product.getDeliveryStocks().getStockList() != null && product.getDeliveryStocks().getStockList().size() > 0) {
	        int deliveryCnt = product.getDeliveryStocks().getStockList().size();
	    	Stock stock;
	        // the layout is chosen by the largest number of delivery stocks, the cases fall through
	        switch (deliveryCnt) {
	        	// Three delivery stocks use the four-slot layout: stock 2 fills slot 4 here, then
	        	// execution continues into case 2 for slot 3 and past the switch for slot 2.
	        	case 3 : 
	        		rowView = inflater.inflate(R.layout.list_item_product_4, parent, false);
	        		TranslationHelper.getTranslationHelper().translateView(rowView);
	        		stock = product.getDeliveryStocks().getStockList().get(2);
	        		ViewHelper.setTextView(rowView, R.id.textStockInfoQty4, stock.getQuantity());
	        		ViewHelper.setTextView(rowView, R.id.textStockInfoTime4, stock.getDeliveryTimeAbbr());
	        	case 2 : 
	        		// A view is already inflated when execution comes from case 3; only two stocks
	        		// inflate the three-slot layout here.
	        		if (rowView == null) {
		        		rowView = inflater.inflate(R.layout.list_item_product_3, parent, false);
		        		TranslationHelper.getTranslationHelper().translateView(rowView);
	        		}
	        		stock = product.getDeliveryStocks().getStockList().get(1);
	        		ViewHelper.setTextView(rowView, R.id.textStockInfoQty3, stock.getQuantity());
	        		ViewHelper.setTextView(rowView, R.id.textStockInfoTime3, stock.getDeliveryTimeAbbr());
	        	// One stock, or more than three, lands here without a view, so the two-slot layout
	        	// is used and only the first delivery stock is shown.
	        	default : 
	        }
	        
	        if (rowView == null) {
        		rowView = inflater.inflate(R.layout.list_item_product_2, parent, false);
        		TranslationHelper.getTranslationHelper().translateView(rowView);
	        }
    		// Stock 0 always fills slot 2, whichever layout was chosen.
    		stock = product.getDeliveryStocks().getStockList().get(0);
    		ViewHelper.setTextView(rowView, R.id.textStockInfoQty2, stock.getQuantity());
    		ViewHelper.setTextView(rowView, R.id.textStockInfoTime2, stock.getDeliveryTimeAbbr());
		} else {
     		// Without delivery stocks, the two-slot layout stays without delivery values.
     		rowView = inflater.inflate(R.layout.list_item_product_2, parent, false);
     		TranslationHelper.getTranslationHelper().translateView(rowView);
		}
        
		ViewHelper.setTextView(rowView, R.id.textHeader, product.getSku());
		ViewHelper.setTextView(rowView, R.id.textDescription, product.getDescription());
		// The price line is built from the translated StartingFrom and per texts, the price, the
		// price unit and the quantity unit, passed in that order.
		ViewHelper.setTextView(rowView, R.id.textAvailabilityHeader, TranslationHelper.getTranslationHelper().get(context, R.string.StartingFrom),
			product.getPrice(), TranslationHelper.getTranslationHelper().get(context, R.string.per), product.getPriceUnit(), product.getQuantityUnit());
		
		if (product.getPickupStocks() != null && product.getPickupStocks().getStockList() != null && product.getPickupStocks().getStockList().size() > 0) {
			// Only the first pickup stock is shown, in slot 1.
			Stock stock = product.getPickupStocks().getStockList().get(0);
			ViewHelper.setTextView(rowView, R.id.textStockInfoQty1, stock.getQuantity());
			ViewHelper.setTextView(rowView, R.id.textStockInfoTime1, stock.getDeliveryTimeAbbr());
		}
		ViewHelper.setImageView(rowView, R.id.icon, product.getThumbnail());
		
		
		// Sale wins over promotion; at most one of the two markers is made visible.
		if (product.isSale()) {
			rowView.findViewById(R.id.text_sale).setVisibility(View.VISIBLE);
		} else if (product.isPromotion()) {
			rowView.findViewById(R.id.text_promotion).setVisibility(View.VISIBLE);
		}
		return rowView;
	}

	public static View createCartListBottomPartView(final CartArticle cartArticle, Context context, int position, ViewGroup parent, String currencyWithLeadingBlank) {
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_item_cartarticle, parent, false);
		TranslationHelper.getTranslationHelper().translateView(rowView);

		// The colons are appended after translation, so translated labels keep them.
		ViewHelper.appendToTextView(rowView, R.id.label_amount, ":");
		ViewHelper.appendToTextView(rowView, R.id.label_surcharge, ":");
		ViewHelper.appendToTextView(rowView, R.id.label_ve, ":");
		// Quantity and unit are joined without a space (3 and m give 3m), while the amounts rely
		// on the currency string to bring its own leading blank.
		ViewHelper.setTextView(rowView, R.id.text_qty, cartArticle.getQuantity() + cartArticle.getProduct().getQuantityUnit());
		ViewHelper.setTextView(rowView, R.id.text_surcharge, cartArticle.getSurcharge() + currencyWithLeadingBlank);
		ViewHelper.setTextView(rowView, R.id.text_NetAmount, cartArticle.getTotalprice() + currencyWithLeadingBlank);
		ViewHelper.setTextView(rowView, R.id.text_ve, cartArticle.getProduct().getPriceUnit() + " " + cartArticle.getProduct().getQuantityUnit());
		return rowView;
	}

	public static View createCartListView(final CartArticle cartArticle, Context context, int position, ViewGroup parent, String currencyWithLeadingBlank, final CartActivity activity) {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		View upper = createProductListView(cartArticle.getProduct(), context, position, parent);
		// The divider line of the product row is hidden, as the row sits inside a larger cart row.
		upper.findViewById(R.id.delimiterLine).setVisibility(View.GONE);
		upper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the product part opens its detail screen, passing the SKU under the key
				// sku, with no transition animation.
				Intent intent = new Intent(activity, ProductDetailActivity.class);
				String sku = cartArticle.getProduct().getSku();
				intent.putExtra("sku", sku);
				activity.startActivity(intent);			
				activity.overridePendingTransition(0, 0);
			}			
		});
		
		ll.addView(upper);

		// The amounts section goes below the product part.
		ll.addView(createCartListBottomPartView(cartArticle, context, position, parent, currencyWithLeadingBlank));
		
		return ll;
	}

	public static View createCartListEditView(final CartArticle cartArticle, Context context, int position, ViewGroup parent) {
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_item_edit_cart, parent, false);
		TranslationHelper.getTranslationHelper().translateView(rowView);
		
		ViewHelper.appendToTextView(rowView, R.id.label_amount, ":");
		ViewHelper.setTextView(rowView, R.id.text_qty, "" + cartArticle.getQuantity());

		View upper = createProductListView(cartArticle.getProduct(), context, position, parent);
		upper.findViewById(R.id.delimiterLine).setVisibility(View.GONE);
		
		// The edit layout hosts the product row in its layout_product_info container.
		LinearLayout ll = (LinearLayout) rowView.findViewById(R.id.layout_product_info);
		ll.addView(upper);
		
		return rowView;
	}
	

	
}
