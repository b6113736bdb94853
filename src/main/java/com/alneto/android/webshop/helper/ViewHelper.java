package com.alneto.android.webshop.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Small helpers to fill and change the views of a screen or of a list row, found by id.
 */
public class ViewHelper {

	/**
	 * Sets the text of the TextView with the given id in the row (or layout) view. Further parts
	 * follow the text, each after one blank; null parts are left out. For example "from", "12.50",
	 * "EUR" gives "from 12.50 EUR".
	 */
	public static TextView setTextView(View view, int id, CharSequence text, CharSequence... parts) {
		TextView tv = (TextView) view.findViewById(id);
		setText(tv, text, parts);
		return tv;
	}

	/** As setTextView(View, ...), for a view of the activity's layout. */
	public static TextView setTextView(Activity activity, int id, CharSequence text, CharSequence... parts) {
		TextView tv = (TextView) activity.findViewById(id);
		setText(tv, text, parts);
		return tv;
	}

	private static void setText(TextView tv, CharSequence text, CharSequence... parts) {
		if (parts.length == 0) {
			tv.setText(text);
			return;
		}
		StringBuilder sb = new StringBuilder();
		if (text != null) {
			sb.append(text);
		}
		for (CharSequence part : parts) {
			if (part != null) {
				// an empty first text gets no blank after it
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(part);
			}
		}
		tv.setText(sb);
	}

	/** Appends the text to the current text of the TextView, e.g. ":" after a translated label. */
	public static void appendToTextView(View view, int id, CharSequence text) {
		((TextView) view.findViewById(id)).append(text);
	}

	public static void setTextColor(View view, int id, int color) {
		((TextView) view.findViewById(id)).setTextColor(color);
	}

	public static ImageView setImageView(View view, int id, Bitmap bitmap) {
		ImageView iv = (ImageView) view.findViewById(id);
		iv.setImageBitmap(bitmap);
		return iv;
	}

	public static ImageView setImageView(Activity activity, int id, Bitmap bitmap) {
		ImageView iv = (ImageView) activity.findViewById(id);
		iv.setImageBitmap(bitmap);
		return iv;
	}

	/** Shows the drawable with the given resource id. */
	public static ImageView setImageView(View view, int id, int drawableId) {
		ImageView iv = (ImageView) view.findViewById(id);
		iv.setImageResource(drawableId);
		return iv;
	}

	/** true: enabled and visible; false: disabled and gone (takes no space). */
	public static void setViewEnabledAndVisibleOrGone(View view, int id, boolean enabledAndVisible) {
		View v = view.findViewById(id);
		v.setEnabled(enabledAndVisible);
		v.setVisibility(enabledAndVisible ? View.VISIBLE : View.GONE);
	}

	/** Toggles the CheckBox and returns its new state. */
	public static boolean toggleCheckBox(View view, int id) {
		CheckBox cb = (CheckBox) view.findViewById(id);
		cb.toggle();
		return cb.isChecked();
	}

	/**
	 * Gives a ListView (e.g. one inside a ScrollView, which would show only one row) the height of
	 * all its rows and the dividers between them.
	 */
	public static void mkListViewFullSize(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		if (listView.getWidth() > 0) {
			widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		}
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int count = adapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View row = adapter.getView(i, null, listView);
			row.measure(widthSpec, heightSpec);
			totalHeight += row.getMeasuredHeight();
		}
		if (count > 1) {
			totalHeight += listView.getDividerHeight() * (count - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/** Converts density independent pixels to pixels of the view's screen. */
	public static int dp2px(View view, int dp) {
		return Math.round(dp * view.getResources().getDisplayMetrics().density);
	}

	/** Shows the date in the DatePicker; null leaves the picker as it is (today). */
	public static void setDatePicker(Activity activity, int id, Date date) {
		if (date == null) {
			return;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		DatePicker dp = (DatePicker) activity.findViewById(id);
		dp.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	/** The day chosen in the DatePicker, at 00:00 local time. */
	public static Date getDatePickerDate(Activity activity, int id) {
		DatePicker dp = (DatePicker) activity.findViewById(id);
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
		return cal.getTime();
	}
}
