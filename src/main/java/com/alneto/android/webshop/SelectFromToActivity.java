/*
 * Lets the user pick a from date and a to date for an OrderFilter passed in through the
 * "filter_order_object" extra, and shows the filter's current dates on two date pickers at start.
 * Both exits, the system back key and the layout's back button, read the pickers back into the
 * filter and set it to a from-to period. They then return it as the OK result under the same extra
 * key.
 */
package com.alneto.android.webshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alneto.android.webshop.helper.ViewHelper;

public class SelectFromToActivity extends TranslationActivity {

	private OrderFilter orderFilter = new OrderFilter();  
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewTranslated(R.layout.activity_select_from_to);

		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			// Replaces the default empty filter, so the returned object keeps the caller's other
			// settings and only the dates and period change.
			orderFilter = (OrderFilter)extras.getSerializable("filter_order_object");
			this.model2gui();
		}

		// button action
		Button buttonBack = (Button)findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Routing the button through onBackPressed makes both exits save and return the
				// result the same way.
				onBackPressed(); // fake back button
			}
		});

	}

	@Override
	public void onBackPressed() {
		// save selection and go back
		this.gui2model();
		Intent mainIntent = new Intent();
		mainIntent.putExtra("filter_order_object", orderFilter);
		setResult(Activity.RESULT_OK, mainIntent);
		finish();
	}
	


	private void model2gui() {
		ViewHelper.setDatePicker(this, R.id.datePickerFrom, orderFilter.fromDate);
		ViewHelper.setDatePicker(this, R.id.datePickerTo, orderFilter.toDate);
	}

	private void gui2model() {
		orderFilter.fromDate = ViewHelper.getDatePickerDate(this, R.id.datePickerFrom);
		orderFilter.toDate = ViewHelper.getDatePickerDate(this, R.id.datePickerTo);		
		// Leaving this screen always switches the filter to the fromTo period, even if neither
		// picker was touched.
		orderFilter.timePeriod = OrderFilter.TimePeriod.fromTo;

	}

}
