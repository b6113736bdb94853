/*
 * Shows tracking information for an order's parcels. onCreate reads the order id and parcel string
 * from the intent and sends a "getTrackAndTraceInfo" JSON request, or closes the screen when there
 * are no extras. requestDone flattens each parcel into rows in a fixed order: a gray collo header,
 * an optional blue estimated-delivery row, the carrier, the current status, then the historical
 * statuses in gray text. An inner adapter inflates one row per model item and applies that item's
 * optional colors.
 */
package com.alneto.android.webshop;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alneto.android.webshop.helper.SimpleViewCachingArrayAdapter;
import com.alneto.android.webshop.helper.ViewHelper;
import com.alneto.android.webshop.net.JsonRequestHandler;
import com.alneto.android.webshop.net.RequestCaller;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.RequestParameter;
import com.alneto.android.webshop.net.StringPair;
import com.alneto.android.webshop.net.response.TrackAndTraceInfo;
import com.alneto.android.webshop.net.response.TrackAndTraceInfos;
import com.alneto.android.webshop.net.response.TrackAndTraceStatus;

import java.util.ArrayList;
import java.util.List;

public class TrackAndTraceActivity extends TranslationActivity implements RequestCaller<TrackAndTraceInfos>  {

	private long orderID;
	private String parcels;
	private Context context;
	
	private TrackAndTraceInfos trackAndTraceInfos;
	
	private List<ViewItemModel> viewModelList = new ArrayList<ViewItemModel>();

	// view model :
	private static class ViewItemModel {
		/**
		 * Shared by all instances and never reset, so ids keep growing across loads and screens
		 * and are not reused while the counter rises.
		 */
		static int idCounter = 0;
		
		int id;
		String title; 
		String subTitle;
		String date = "";
		String time = "";
		Integer textColor = null;
		Integer backgroundColor = null;

		public ViewItemModel(String title, String subTitle, String date, String time, 
									Integer textColor, Integer backgroundColor) {
			this.title = title;
			this.subTitle = subTitle;
			this.date = date;
			this.time = time;
			this.textColor = textColor;
			this.backgroundColor = backgroundColor;
			
			// Pre-increment makes the first id 1.
			this.id = ++idCounter;
		}
		
		/**
		 * A status row uses the status text as title, the description as subtitle, plus the
		 * status's date and time.
		 */
		public ViewItemModel(TrackAndTraceStatus status, Integer textColor) {
			this(status.getStatus(),
				 status.getDescription(),
				 status.getDate(),
				 status.getTime(),
				 textColor,
				 null
				 ); // no background for now!
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewTranslated(R.layout.activity_trackandtrace);
		// Stored for the adapter, which uses it to get the layout inflater.
		this.context = this.getApplicationContext();

		// get the parcels and order values, then make the request:
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// If the key is missing from the extras, getLong yields 0.
			orderID = extras.getLong("order_entity_id");
			parcels = extras.getString("parcels");

			RequestHandler<TrackAndTraceInfos> requestHandler = 
					new JsonRequestHandler<TrackAndTraceInfos>(this, TrackAndTraceInfos.class, true);

			RequestParameter rp = new RequestParameter("getTrackAndTraceInfo");
			rp.addParameter(new StringPair("order_entity_id", this.orderID));
			rp.addParameter(new StringPair("parcels", parcels));

			requestHandler.execute(rp);

		} else {
			// no arguments - that is an error situation
			finish();
		}
	}

	@Override
	public void requestDone(RequestHandler<TrackAndTraceInfos> rh, TrackAndTraceInfos tatInfos) {
		this.trackAndTraceInfos = tatInfos;
		Resources res = this.getResources();
		
		int grayBackground = res.getColor(R.color.alneto_gray_very_light);
		int grayTextColor = res.getColor(R.color.alneto_gray_light);
		int blueBackground = res.getColor(R.color.alneto_blue_light);
		int whiteTextColor = res.getColor(R.color.alneto_white);
		
		
		// Rows are appended in display order. For example, a parcel with an estimated date, a
		// current status and two historical statuses adds six rows: collo, estimate, carrier,
		// current status and the two history rows.
		for (TrackAndTraceInfo tatInfo : this.trackAndTraceInfos.getInfoList()) {
			viewModelList.add(new ViewItemModel(
					tatInfo.getColloNo(),
					getTranslatedString(R.string.TrackTraceCollo).toString(),
					"", "",
					null,
					grayBackground
			));
			
			String estimatedDeliveryDate = tatInfo.getEstimatedDeliveryDateTime();
			// An empty string counts as missing, so the highlighted estimate row appears only when
			// a date is actually given.
			if((estimatedDeliveryDate != null) && (estimatedDeliveryDate.length()>0)){
				viewModelList.add(new ViewItemModel(
						estimatedDeliveryDate,
						getTranslatedString(R.string.TrackTraceEstimatedDeliveryDate).toString(),
						"", "",
						whiteTextColor,
						blueBackground
				));
			}

			String carrier = tatInfo.getCarrier();
			// The carrier row is always added. A missing or empty carrier shows "-" so the row is
			// never blank.
			if( carrier == null || "".equals(carrier) ){
				carrier = "-";
			}
			viewModelList.add(new ViewItemModel(
							carrier,
							getTranslatedString(R.string.TrackTraceCarrier).toString(),
							"", "",
							null,
							null
			));
			
			TrackAndTraceStatus status = tatInfo.getCurrentStatus();
			if (status != null) {
				// A null text color keeps the layout default, which sets the current status apart
				// from the gray history rows below.
				viewModelList.add(new ViewItemModel(status, null));
			}

			for (TrackAndTraceStatus histStatus : tatInfo.getHistoricalStatus()) {
				viewModelList.add(new ViewItemModel(histStatus, grayTextColor));
			}
		}
		

		// fill the data:
		// now we have to access the list element and fill it with the information:
		TrackandtraceArrayAdapter arrayAdapter = 
				new TrackandtraceArrayAdapter(TrackAndTraceActivity.this,
																	R.layout.list_item_category,
																	viewModelList);
		
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(arrayAdapter);
	}
	


	/**
	 * Serves the flattened row models to the list, one inflated row per item.
	 */
	private class TrackandtraceArrayAdapter extends SimpleViewCachingArrayAdapter<ViewItemModel> {
		
		public TrackandtraceArrayAdapter(Context context, int layoutResourceId,
				List<ViewItemModel> objects) {
			super(context, layoutResourceId, objects);
		}
		
		// each item has an id that can NOT change.
		@Override
		public long getItemId(int position) {
			ViewItemModel item = this.getItem(position);
			// Returns the model's counter id rather than the position, so a row keeps its identity
			// when rows shift, as hasStableIds declares.
			return item.id;
		}

		// use stable Ids - for faster refresh "behavior"
		@Override
		public boolean hasStableIds() {
			return true;
		}


		// the convertView parameter is of no use here because we take 
		// care that every row is identical.
		@Override
		public View createView(int position, View convertView, ViewGroup parent) {
			// inflate the view from XML
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Every call inflates a fresh row, so colors from another item never carry over into
			// this one.
			View rowView = inflater.inflate(R.layout.list_item_trackandtrace, parent, false);

			ViewItemModel viewModelItem = this.getItem(position);
			
			ViewHelper.setTextView(rowView, R.id.textTitle, viewModelItem.title);
			ViewHelper.setTextView(rowView, R.id.textSubTitle, viewModelItem.subTitle);
			ViewHelper.setTextView(rowView, R.id.textDate, viewModelItem.date);
			ViewHelper.setTextView(rowView, R.id.textTime, viewModelItem.time);
	
			// set colors:
			if (viewModelItem.backgroundColor != null) {
				// Applied only when set. Because the row is freshly inflated, skipping this leaves
				// the layout's background.
				rowView.setBackgroundColor(viewModelItem.backgroundColor);
			}

			if (viewModelItem.textColor != null) {
				// The same color goes to all four text fields so the whole row reads as one style.
				ViewHelper.setTextColor(rowView, R.id.textTitle, viewModelItem.textColor);
				ViewHelper.setTextColor(rowView, R.id.textSubTitle, viewModelItem.textColor);
				ViewHelper.setTextColor(rowView, R.id.textDate, viewModelItem.textColor);
				ViewHelper.setTextColor(rowView, R.id.textTime, viewModelItem.textColor);
			}

			return rowView;
		}
		
	}

}
