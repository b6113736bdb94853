/*
 * Turns an offer into an order once the user picks where it should go. On start it reads the order
 * number from the intent extras, or finishes at once when there are no extras, and requests the
 * user's pickup and delivery addresses. The reply is kept in data and shown as two full-height
 * lists, with default entries in bold. Tapping an entry sends orderOfferNow with the order number,
 * the pickup flag and both address IDs. The reply is shown in a dialog whose callback sets the
 * activity result to OK or canceled.
 */
package com.alneto.android.webshop;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alneto.android.webshop.helper.SimpleViewCachingArrayAdapter;
import com.alneto.android.webshop.helper.ViewHelper;
import com.alneto.android.webshop.net.JsonRequestHandler;
import com.alneto.android.webshop.net.RequestCaller;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.RequestParameter;
import com.alneto.android.webshop.net.StringPair;
import com.alneto.android.webshop.net.response.AddressListEntry;
import com.alneto.android.webshop.net.response.JustOkResponse;
import com.alneto.android.webshop.net.response.UserShippingAndPickupAddresses;

import java.util.List;

public class AcceptOfferActivity extends TranslationActivity implements RequestCaller<UserShippingAndPickupAddresses>
{
	private Context context;

	private UserShippingAndPickupAddresses data;

	private String orderNumber;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentViewTranslated(R.layout.activity_accept_offer);
		context = getApplicationContext();

		final Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// Without an order key, getString returns null and the request still starts, with
			// orderNumber left null.
			orderNumber = extras.getString("order");
			startRequest();
		}
		else
		{
			finish();
		}
	}

	private void startRequest()
	{
		final RequestHandler<UserShippingAndPickupAddresses> requestHandler = new JsonRequestHandler<UserShippingAndPickupAddresses>(this,
				UserShippingAndPickupAddresses.class);

		final RequestParameter params = new RequestParameter("getUserShippingAndPickupAddresses");
		requestHandler.execute(params);
	}

	@Override
	public void requestDone(RequestHandler<UserShippingAndPickupAddresses> requestHandler, UserShippingAndPickupAddresses response)
	{
		// Kept because the click listeners and doOrder read the same address lists later.
		data = response;

		final ListView listViewPickup = (ListView) findViewById(R.id.listViewPickup);
		listViewPickup.setAdapter(new AddressListEntryArrayAdapter(context, R.layout.list_item_simple_string, data.getPickupAddresses()));
		ViewHelper.mkListViewFullSize(listViewPickup);

		final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id)
			{
				// position indexes the same list the adapter was built from, so it maps straight
				// to the tapped entry.
				doOrder(data.getPickupAddresses().get(position));
			}
		};
		listViewPickup.setOnItemClickListener(listener);

		final ListView listViewDelivery = (ListView) findViewById(R.id.listViewDelivery);
		listViewDelivery.setAdapter(new AddressListEntryArrayAdapter(context, R.layout.list_item_simple_string, data.getDeliveryAddresses()));
		ViewHelper.mkListViewFullSize(listViewDelivery);

		final AdapterView.OnItemClickListener deliveryListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id)
			{
				doOrder(data.getDeliveryAddresses().get(position));
			}
		};
		listViewDelivery.setOnItemClickListener(deliveryListener);
	}

	private void doOrder(AddressListEntry addressListEntry)
	{
		final RequestCaller<JustOkResponse> caller = new RequestCaller<JustOkResponse>()
		{
			@Override
			public void requestDone(RequestHandler<JustOkResponse> requestHandler, JustOkResponse response)
			{
				final int msgId;
				if (response.isOk())
				{
					msgId = R.string.OrderPlacedInfo;
				}
				else
				{
					msgId = R.string.OrderOfferError;
				}
				// setResult is deferred to the dialog's callback instead of being called here
				// directly.
				final int result = response.isOk() ? RESULT_OK : RESULT_CANCELED;
				final TranslationActivity.Callback callback = new TranslationActivity.Callback()
				{
					@Override
					public void doit()
					{
						AcceptOfferActivity.this.setResult(result);
					}
				};
				closingDlg(R.string.Order_offer, msgId, callback);
			}
		};

		final boolean isPickup = addressListEntry.isPickup();

		// A delivery order still sends a pickup ID: the first pickup address, or "0" when the user
		// has none.
		final String pickupID;
		if (isPickup)
		{
			pickupID = addressListEntry.getId();
		}
		else if (data.getPickupAddresses().isEmpty())
		{
			pickupID = "0";
		}
		else
		{
			pickupID = data.getPickupAddresses().get(0).getId();
		}
		// Example: choosing delivery address 42 when the first pickup address has ID 7 sends
		// is_pickup false, pickup 7 and delivery 42; choosing pickup address 7 sends pickup 7 and
		// delivery 0.
		final String deliveryID = isPickup ? "0" : addressListEntry.getId();

		final RequestHandler<JustOkResponse> requestHandler = new JsonRequestHandler<JustOkResponse>(caller, JustOkResponse.class);
		final RequestParameter params = new RequestParameter("orderOfferNow");

		params.addParameter(new StringPair("order_no", orderNumber));
		params.addParameter(new StringPair("is_pickup", isPickup));
		params.addParameter(new StringPair("pickup_address_id", pickupID));
		params.addParameter(new StringPair("delivery_address_id", deliveryID));
		requestHandler.execute(params);

	}

	private class AddressListEntryArrayAdapter extends SimpleViewCachingArrayAdapter<AddressListEntry>
	{
		public AddressListEntryArrayAdapter(final Context context, final int textViewResourceId, final List<AddressListEntry> objects)
		{
			super(context, textViewResourceId, objects);
		}

		/**
		 * Each row is inflated from list_item_simple_string whatever textViewResourceId was passed
		 * in, shows the address label, and is bold for the default address.
		 */
		@Override
		public View createView(final int position, final View convertView, final ViewGroup parent)
		{
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View rowView = inflater.inflate(R.layout.list_item_simple_string, parent, false);

			final AddressListEntry entry = getItem(position);
			final TextView tv = ViewHelper.setTextView(rowView, R.id.text, entry.getLabel());
			if (entry.isDefault())
			{
				tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
			}

			return rowView;
		}
	}
}
