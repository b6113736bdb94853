/*
 * Edits one OrderFilter, received and returned under the "filter_order_object" extra, by showing
 * its status, document type and time period as radio buttons. When the screen opens, model2gui
 * copies the filter into the radios. On back, gui2model writes the radios into the same object,
 * which is then returned with RESULT_OK. Tapping the time row passes the filter to
 * SelectFromToActivity with request code 1. The filter that comes back replaces this one, and only
 * the time radios are redrawn. The from/to radio is checked and unchecked by hand alongside the
 * time group's own selection.
 */
package com.alneto.android.webshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alneto.android.webshop.helper.ViewHelper;

public class OrderFilterActivity extends TranslationActivity {

	/**
	 * Set only from the intent extras; model2gui, time2gui and gui2model read and write its fields
	 * directly, so they need it to be present.
	 */
	private OrderFilter orderFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewTranslated(R.layout.activity_order_filter);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.orderFilter = (OrderFilter) extras
					.getSerializable("filter_order_object");
			model2gui();
		}

		// link back button
		((Button) findViewById(R.id.buttonBack))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		// Order matters here: clearCheck fires the group's change listener, which unchecks
		// from/to, so from/to must be checked after the group is cleared, not before.
		findViewById(R.id.layoutTime).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((RadioGroup) (findViewById(R.id.radioTime)))
								.clearCheck();
						((RadioButton) findViewById(R.id.timeFromTo))
								.setChecked(true);
						Intent intent = new Intent(OrderFilterActivity.this,
								SelectFromToActivity.class);
						// The date screen gets the current filter and is expected to return an
						// updated one under the same key.
						intent.putExtra("filter_order_object", orderFilter);
						startActivityForResult(intent, 1);
						// prevent animation
						OrderFilterActivity.this.overridePendingTransition(0, 0);
					}
				});

		((RadioGroup) (findViewById(R.id.radioTime)))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// This runs on every change in the group, including the clear done by the time
					// row and by time2gui, so from/to only stays checked if it is set after the
					// group changes.
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// uncheck the from/to option
						((RadioButton) findViewById(R.id.timeFromTo))
								.setChecked(false);
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// call super
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled date screen returns no result: the filter stays as it was, and the radios
		// that the tap on the time row changed show it again.
		if (resultCode != RESULT_OK) {
			time2gui();
		} else {
			// Only request code 1 is started from this screen.
			switch (requestCode) {
			case 1:
				// get return value
				this.orderFilter = (OrderFilter) data
						.getSerializableExtra("filter_order_object");

				// refresh gui
				time2gui();
				break;
			}
		}

	}

	@Override
	public void onBackPressed() {

		// now we send the result back to previous activity
		Intent intent = new Intent();
		// The filter is updated in place from the radios before it is put in the result, so every
		// way out through back delivers the edited filter with RESULT_OK.
		gui2model();
		intent.putExtra("filter_order_object", this.orderFilter);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Enum values without their own case, such as all, fall to the default branch and select the
	 * matching "All" button.
	 */
	private void model2gui() {
		switch (orderFilter.status) {
		case open:
			((RadioButton) findViewById(R.id.statusOpen)).setChecked(true);
			break;

		case commissioned:
			((RadioButton) findViewById(R.id.statusCommissioned))
					.setChecked(true);
			break;

		case delivered:
			((RadioButton) findViewById(R.id.statusDelivered)).setChecked(true);
			break;

		// The invoiced status is shown on the button with the "Cleared" id; gui2model maps that id
		// back to invoiced.
		case invoiced:
			((RadioButton) findViewById(R.id.statusCleared)).setChecked(true);
			break;

		case credited:
			((RadioButton) findViewById(R.id.statusCredited)).setChecked(true);
			break;

		default:
			((RadioButton) findViewById(R.id.statusAll)).setChecked(true);
			break;
		}

		switch (orderFilter.docs) {
		case offer:
			((RadioButton) findViewById(R.id.documentsOffers)).setChecked(true);
			break;

		case order:
			((RadioButton) findViewById(R.id.documentsOrders)).setChecked(true);
			break;

		case delivery:
			((RadioButton) findViewById(R.id.documentsDeliveries))
					.setChecked(true);
			break;

		case invoice:
			((RadioButton) findViewById(R.id.documentsInvoices))
					.setChecked(true);
			break;

		case creditmemo:
			((RadioButton) findViewById(R.id.documentsCreditItems))
					.setChecked(true);
			break;

		default:
			((RadioButton) findViewById(R.id.documentsAll)).setChecked(true);
			break;
		}

		time2gui();
	}

	/**
	 * Both the group and from/to are reset first, so that exactly one time option ends up checked.
	 * For fromTo, the stored dates are also written into the two date text views.
	 */
	private void time2gui() {
		((RadioGroup) (findViewById(R.id.radioTime))).clearCheck();
		((RadioButton) findViewById(R.id.timeFromTo)).setChecked(false);
		switch (orderFilter.timePeriod) {

		case currentMonth:
			((RadioButton) findViewById(R.id.timeCurrentMonth)).setChecked(true);
			break;

		case currentYear:
			((RadioButton) findViewById(R.id.timeCurrentYear)).setChecked(true);
			break;

		case last3Months:
			((RadioButton) findViewById(R.id.timeLast3months)).setChecked(true);
			break;

		case fromTo:
			((RadioButton) findViewById(R.id.timeFromTo)).setChecked(true);
			ViewHelper.setTextView(OrderFilterActivity.this, R.id.dateFrom,
					orderFilter.getFromAsString());
			ViewHelper.setTextView(OrderFilterActivity.this, R.id.dateTo,
					orderFilter.getToAsString());
			break;

		// all and any period without its own case both show the "All" option.
		case all:
		default:
			((RadioButton) findViewById(R.id.timeAll)).setChecked(true);
			break;

		}
	}
	
	/**
	 * A checked id with no case, such as -1 when nothing in a group is checked, leaves that field
	 * of the filter as it was. For example, an untouched status group keeps the status loaded in
	 * onCreate.
	 */
	private void gui2model() {
		// status
		int id = ((RadioGroup) findViewById(R.id.radioStatus)).getCheckedRadioButtonId();
		switch (id) {
		case R.id.statusAll:
			orderFilter.status = OrderFilter.Status.all;
			break;
			
		case R.id.statusOpen:
			orderFilter.status = OrderFilter.Status.open;
			break;
			
		case R.id.statusCommissioned:
			orderFilter.status = OrderFilter.Status.commissioned;
			break;
			
		case R.id.statusDelivered:
			orderFilter.status = OrderFilter.Status.delivered;
			break;
			
		case R.id.statusCleared:
			orderFilter.status = OrderFilter.Status.invoiced;
			break;
			
		case R.id.statusCredited:
			orderFilter.status = OrderFilter.Status.credited;
			break;
		}

		// documents
		id = ((RadioGroup) findViewById(R.id.radioDocuments)).getCheckedRadioButtonId();
		switch(id) {
		case R.id.documentsAll:
			orderFilter.docs = OrderFilter.Docs.all;
			break;
			
		case R.id.documentsOffers:
			orderFilter.docs = OrderFilter.Docs.offer;
			break;

		case R.id.documentsOrders:
			orderFilter.docs = OrderFilter.Docs.order;
			break;

		case R.id.documentsDeliveries:
			orderFilter.docs = OrderFilter.Docs.delivery;
			break;

		case R.id.documentsInvoices:
			orderFilter.docs = OrderFilter.Docs.invoice;
			break;
			
		case R.id.documentsCreditItems:
			orderFilter.docs = OrderFilter.Docs.creditmemo;
			break;
		}
		
		// time
		if (((RadioButton) findViewById(R.id.timeFromTo)).isChecked()) {
			orderFilter.timePeriod = OrderFilter.TimePeriod.fromTo;
		} else {
			
			id = ((RadioGroup) findViewById(R.id.radioTime)).getCheckedRadioButtonId();  
			switch (id) {
			case R.id.timeAll:
				orderFilter.timePeriod = OrderFilter.TimePeriod.all;
				break;
				
			case R.id.timeCurrentYear:
				orderFilter.timePeriod = OrderFilter.TimePeriod.currentYear;
				break;
	
			case R.id.timeCurrentMonth:
				orderFilter.timePeriod = OrderFilter.TimePeriod.currentMonth;
				break;
	
			case R.id.timeLast3months:
				orderFilter.timePeriod = OrderFilter.TimePeriod.last3Months;
				break;

			}
		}
		
	}
}
