/*
 * Lets the user choose one sort column and direction for the order list. A fixed set of ten
 * options holds each column twice, ascending then descending, and FieldArrayAdapter renders them.
 * The row that matches the incoming "sort_order" and "sort_desc" extras gets its checkbox toggled.
 * Tapping a row returns that row's column name and direction with RESULT_OK and closes the screen.
 */
package com.alneto.android.webshop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alneto.android.webshop.helper.SimpleViewCachingArrayAdapter;
import com.alneto.android.webshop.helper.ViewHelper;

import java.util.Arrays;
import java.util.List;

public class OrderListSortSelectionActivity extends TranslationActivity 
		implements AdapterView.OnItemClickListener {

	/**
	 * One list row: displayName is shown, dbName is returned as the sort column, and desc gives
	 * the direction.
	 */
	private class Option {
		String displayName;
		String dbName;
		boolean desc;
		boolean selected;

		public Option(String displayName, String dbName, boolean desc, boolean selected) {
			this.displayName = displayName;
			this.dbName = dbName;
			this.desc = desc;
			this.selected = selected;
		}
	}

	private ListView listView;
	private Context context;
	private Option[] options;
	private String currentField;
	private boolean currentIsDesc = false;
	private String ascText;
	private String descText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// call superclass
		super.onCreate(savedInstanceState);

		// create list of options
		options = new Option[] {
				new Option(getTranslatedString(R.string.sortDate).toString(), "document_date_time", false, false),
				new Option(getTranslatedString(R.string.sortDate).toString(), "document_date_time", true, false),
				new Option(getTranslatedString(R.string.sortDocnumber).toString(), "wws_document_number", false, false),
				new Option(getTranslatedString(R.string.sortDocnumber).toString(), "wws_document_number", true, false),
				new Option(getTranslatedString(R.string.sortOrdernumber).toString(), "wws_order_number", false, false),
				new Option(getTranslatedString(R.string.sortOrdernumber).toString(), "wws_order_number", true, false),
				new Option(getTranslatedString(R.string.sortOrdertitle).toString(), "wws_reference", false, false),
				new Option(getTranslatedString(R.string.sortOrdertitle).toString(), "wws_reference", true, false),
				new Option(getTranslatedString(R.string.sortOrderstatus).toString(), "wws_status", false, false),
				new Option(getTranslatedString(R.string.sortOrderstatus).toString(), "wws_status", true, false),
		};
		this.ascText = getTranslatedString(R.string.sortAscending).toString();
		this.descText = getTranslatedString(R.string.sortDescending).toString();

		// set layout
		setContentViewTranslated(R.layout.activity_select_order_list_sort);

		// get passed parameters
		Bundle extras = getIntent().getExtras();
		// Without extras, currentField stays null and no row gets ticked.
		if (extras != null) {
			currentField = extras.getString("sort_order");
			currentIsDesc = extras.getBoolean("sort_desc");
		}

		// get context
		this.context = getApplicationContext();

		// link list view
		listView = (ListView) findViewById(R.id.sortOrderList);
		listView.setOnItemClickListener(this);

		// create adapter
		FieldArrayAdapter adapter = new FieldArrayAdapter(this,
				R.layout.list_item_sort_order_list, Arrays.asList(options));

		// pass object to ListView
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position maps straight to the array, because the adapter wraps
		// Arrays.asList(options) in the same order.
		Option option = options[position];
		
		// now we send the result back to previous activity
		Intent intent = new Intent();
		intent.putExtra("sort_order", option.dbName);
		intent.putExtra("sort_desc", option.desc);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class FieldArrayAdapter extends
			SimpleViewCachingArrayAdapter<Option> {

		public FieldArrayAdapter(Context context, int textViewResourceId,
				List<Option> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, and they stay stable because the options array never changes
			// after onCreate.
			return position;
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
			View rowView = inflater.inflate(R.layout.list_item_sort_order_list,
					parent, false);

			// get the Option at given position
			Option option = getItem(position);

			// set values
			if (option.desc) {
				ViewHelper.setImageView(rowView, R.id.icon,
						R.drawable.detail_enclosure_down_2x);
				ViewHelper.setTextView(rowView, R.id.textAscDesc, descText);
			} else {
				ViewHelper.setImageView(rowView, R.id.icon,
						R.drawable.detail_enclosure_up_x);
				ViewHelper.setTextView(rowView, R.id.textAscDesc, ascText);
			}
			ViewHelper.setTextView(rowView, R.id.textFieldname,
					option.displayName);
			// set checkbox if necessary
			if (currentField != null && currentField.equals(option.dbName)  
					&& currentIsDesc == option.desc) {
				ViewHelper.toggleCheckBox(rowView, R.id.checkboxCurrent);
			}

			// return the modified view
			return rowView;
		}
	}

}
