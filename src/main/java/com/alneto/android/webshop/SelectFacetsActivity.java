/*
 * Lets the user pick terms of one facet, handed over in DataHolder.currentFacet2selectFrom, from a
 * checkable list. Each row is tagged with its term key, and clicking a row toggles its checkbox
 * and the key's membership in selectedKeys. The back button publishes the set as
 * DataHolder.currentSelectedFacetTerms and finishes, and the product list reads it on restart
 * together with the facet. The selection starts empty. It is published only through the back
 * button, since onCreate clears the shared field.
 */
package com.alneto.android.webshop;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alneto.android.webshop.helper.DataHolder;
import com.alneto.android.webshop.helper.SimpleViewCachingArrayAdapter;
import com.alneto.android.webshop.helper.TranslationHelper;
import com.alneto.android.webshop.helper.ViewHelper;
import com.alneto.android.webshop.net.response.Facet;
import com.alneto.android.webshop.net.response.FacetTerm;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectFacetsActivity extends TabNavigationActivity  implements AdapterView.OnItemClickListener 
{
	private static final String LOG_MARKER = "SelectFacetsActivity";
	private Facet facet;
	private Context context;
	private ListView listView;
	private Set<String> selectedKeys = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_facets, R.layout.tab_catalog);

		listView = (ListView)findViewById(R.id.listFacetValues);
		listView.setOnItemClickListener(this);
		context = getApplicationContext();

		facet = DataHolder.currentFacet2selectFrom;
		// Without a facet there is nothing to show, so the activity finishes.
		if (facet == null)
		{
			Log.e(LOG_MARKER, "no facets got!");
			finish();
		}
		else
		{
			setTitle(facet.getLabel());
			DataHolder.currentSelectedFacetTerms = null;
			FacetTermArrayAdapter adapter = new FacetTermArrayAdapter(this, R.layout.list_item_facet_value, facet.getTermList());
			listView.setAdapter(adapter);
			Button backButton = (Button)findViewById(R.id.buttonBack);
			backButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DataHolder.currentSelectedFacetTerms = selectedKeys;
					Log.d(LOG_MARKER, "YYY " + (DataHolder.currentSelectedFacetTerms != null && DataHolder.currentSelectedFacetTerms.size() > 0));
					finish();
				}
			});
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The checkbox state and the key set are toggled separately; the set, not the checkbox, is
		// what gets handed back.
		boolean selected = ViewHelper.toggleCheckBox(view, R.id.checkbox);
		Log.d(LOG_MARKER, "YYY selected = " + selected);
		String termKey = (String) view.getTag();
		if (! selectedKeys.contains(termKey))
			selectedKeys.add(termKey);
		else
			selectedKeys.remove(termKey);
	}

	private class FacetTermArrayAdapter extends SimpleViewCachingArrayAdapter<FacetTerm>
	{

		public FacetTermArrayAdapter(Context context, int textViewResourceId, List<FacetTerm> objects)
		{
			super(context, textViewResourceId, objects);
		}

		/**
		 * Builds a new row on each call showing the term label and its count in parentheses, for
		 * example (12); the key stored as the tag is what onItemClick reads.
		 */
		@Override
		public View createView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.list_item_facet_value, parent, false);
			TranslationHelper.getTranslationHelper().translateView(rowView);
			FacetTerm term = getItem(position);
			ViewHelper.setTextView(rowView, R.id.text_value, term.getLabel());
			ViewHelper.setTextView(rowView, R.id.text_count, "(" + term.getCount() + ")");
			rowView.setTag(term.getKey());
			return rowView;
		}
	}
}
