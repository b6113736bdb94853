/*
 * Lists the facets handed over through DataHolder, one row per facet showing its label and each
 * term with its count, and highlights terms that are already selected. Tapping a row stores that
 * facet in DataHolder and opens SelectFacetsActivity on top. When the user comes back while
 * DataHolder holds a current selection, the navigator finishes at once. On finishing it clears the
 * facet hand-over, and if no facets were handed over it finishes right after creation.
 */
package com.alneto.android.webshop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alneto.android.webshop.helper.DataHolder;
import com.alneto.android.webshop.helper.FlowLayout;
import com.alneto.android.webshop.helper.SimpleViewCachingArrayAdapter;
import com.alneto.android.webshop.helper.ViewHelper;
import com.alneto.android.webshop.net.response.Facet;
import com.alneto.android.webshop.net.response.FacetTerm;
import com.alneto.android.webshop.net.response.Facets;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Navigator view, displaying the available facets
 * Shows each facet as one row with its terms; tapping a row opens term selection for that
 * facet.
 */
public class NavigatorActivity extends TabNavigationActivity implements AdapterView.OnItemClickListener {
    private static final String LOG_MARKER = "NavigatorActivity"; //$NON-NLS-1$

    private ListView listView;
    /**
     * Application context, used to build every row view and to look up colors and drawables.
     */
    private Context context;
    private List<Facet> facetList;
    /**
     * Maps a facet key to its selected term keys, taken from DataHolder in onCreate; null is
     * treated by isTermSelected as nothing selected.
     */
    Map<String, Set<String>> allSelectedFacetTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigator, R.layout.tab_catalog);

        listView = (ListView) findViewById(R.id.facetList);
        listView.setOnItemClickListener(this);
        context = getApplicationContext();

        Facets facets = DataHolder.availableFacets;
        // Without facets there is nothing to list; the return keeps the rest of onCreate from
        // running on a finishing activity.
        if (facets == null) {
            Log.e(LOG_MARKER, "no facets got!"); //$NON-NLS-1$
            this.finish();
            return;
        }

        allSelectedFacetTerms = DataHolder.allSelectedFacetTerms;
        facetList = facets.getFacetList();
        // Resource id 0 is passed because rows are built in code by createView rather than
        // inflated.
        final FacetArrayAdapter adapter = new FacetArrayAdapter(this, 0, facetList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes facetList directly because the adapter was created on that same
        // list.
        Facet facet = facetList.get(position);

        // start the SelectFacetsActivity while keeping this activity on the
        // back stack
        DataHolder.currentFacet2selectFrom = facet;
        // SelectFacetsActivity gets the facet through DataHolder, not through intent extras.
        Intent intent = new Intent(this, SelectFacetsActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // if some facet terms have been selected meanwhile,
        // this activity is left immediately
        Log.d(LOG_MARKER, "YYY " + ((DataHolder.currentSelectedFacetTerms == null || DataHolder.currentSelectedFacetTerms.size() <= 0) ? false : true)); //$NON-NLS-1$
        if (DataHolder.currentSelectedFacetTerms != null) {
            // this deletes this activity from the back stack
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each hand-over is consumed once the navigator closes; a navigator that is only recreated
        // (e.g. on rotation) reads it again. Clearing it makes a later launch without fresh facets
        // finish instead of showing stale ones.
        if (isFinishing()) {
            DataHolder.availableFacets = null;
            DataHolder.allSelectedFacetTerms = null;
        }
    }

    public boolean isTermSelected(String facetKey, String termKey) {
        // True only when the facet key maps to a set that contains the term key; a null or empty
        // map, or an unknown facet, gives false. Example: with {color: [red]}, (color, red) is
        // true and (size, red) is false.
        if (allSelectedFacetTerms == null || allSelectedFacetTerms.size() == 0) {
            return false;
        }
        Set<String> selectedValues = allSelectedFacetTerms.get(facetKey);
        if (selectedValues != null) {
            return selectedValues.contains(termKey);
        }
        return false;
    }

    /** -------------------------------------- own helper classes ---------------------------------------- */

    /**
     * Listadapter class for displaying the available facets
     */
    private class FacetArrayAdapter extends SimpleViewCachingArrayAdapter<Facet> {

        public FacetArrayAdapter(Context context, int textViewResourceId, List<Facet> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, and a new row with a header followed by one view per term is
            // built on every call.
            FlowLayout res = new FlowLayout(NavigatorActivity.this.context);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            res.setLayoutParams(params);
            res.setBackgroundDrawable(NavigatorActivity.this.context.getResources().getDrawable(R.drawable.list_entry));
            // Padding of 18 dp top and bottom and 12 dp left and right, converted to pixels
            // because setPadding takes pixels.
            int paddingBottomTop = ViewHelper.dp2px(res, 18);
            int paddingLeftRight = ViewHelper.dp2px(res, 12);
            res.setPadding(paddingLeftRight, paddingBottomTop, paddingLeftRight, paddingBottomTop);

            Facet facet = getItem(position);
            addHeader(res, facet);

            List<FacetTerm> terms = facet.getTermList();

            for (FacetTerm term : terms) {
                addTerm(res, facet, term);
            }

            return res;
        }

        private void addHeader(ViewGroup res, Facet facet) {
            // The label is shown bold and followed by a colon and space, for example "Color: ".
            String s = facet.getLabel() + ": ";
            TextView txtView = new TextView(NavigatorActivity.this.context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtView.setLayoutParams(params);
            txtView.setTextColor(NavigatorActivity.this.context.getResources().getColor(R.color.alneto_textcolor));
            txtView.setTypeface(txtView.getTypeface(), Typeface.BOLD);
            txtView.setText(s);
            res.addView(txtView);
        }

        private void addTerm(ViewGroup res, Facet facet, FacetTerm term) {
            LinearLayout layout = new LinearLayout(NavigatorActivity.this.context);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(llParams);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            TextView txtVal = new TextView(NavigatorActivity.this.context);
            // Selected terms are drawn bold in red and all other terms in blue, so the current
            // filter stands out in each row.
            if (isTermSelected(facet.getKey(), term.getKey())) {
                txtVal.setTextColor(NavigatorActivity.this.context.getResources().getColor(R.color.alneto_red));
                txtVal.setTypeface(txtVal.getTypeface(), Typeface.BOLD);
            } else {
                txtVal.setTextColor(NavigatorActivity.this.context.getResources().getColor(R.color.alneto_blue));
            }
            txtVal.setText(term.getLabel());
            layout.addView(txtVal);
            // The count sits in its own light gray view after the label, so a term reads like "Red
            // (12)".
            String cntStr = " (" + term.getCount() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            TextView txtCnt = new TextView(NavigatorActivity.this.context);
            txtCnt.setTextColor(NavigatorActivity.this.context.getResources().getColor(R.color.alneto_gray_light));
            txtCnt.setText(cntStr);
            layout.addView(txtCnt);
            res.addView(layout);
        }
    }
}
