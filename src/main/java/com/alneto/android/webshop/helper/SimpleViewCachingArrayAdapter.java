/*
 * An ArrayAdapter that builds each row view once through the subclass's createView. Every later
 * getView call for that position returns the same view, ignoring the recycled view the list
 * offers. Item ids are the positions themselves, which is why stable ids are reported. Views live
 * in a list indexed by position that grows on demand and is handed to subclasses through
 * getCachedViews.
 */
package com.alneto.android.webshop.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleViewCachingArrayAdapter<T> extends ArrayAdapter<T> {
       /**
        * One slot per position; null means the view has not been built yet.
        */
       private ArrayList<View> cachedViews = new ArrayList<View>();
       
       public SimpleViewCachingArrayAdapter(Context context, int resource) {
               super(context, resource);
       }

       public SimpleViewCachingArrayAdapter(Context context, int resource, int textViewResourceId) {
               super(context, resource, textViewResourceId);
       }

       public SimpleViewCachingArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
               super(context, resource, textViewResourceId, objects);
       }

       public SimpleViewCachingArrayAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
               super(context, resource, textViewResourceId, objects);
       }

       public SimpleViewCachingArrayAdapter(Context context, int resource, List<T> objects) {
               super(context, resource, objects);
       }

       public SimpleViewCachingArrayAdapter(Context context, int resource, T[] objects) {
               super(context, resource, objects);
       }
       
       public SimpleViewCachingArrayAdapter(Context context, List<T> objects) {
           super(context, 0, objects);
       }

       @Override
       public long getItemId(int position) {
               // use position as the id
               return position;
       }

       /**
        * Since we have stable ids!
        */
       @Override
       public boolean hasStableIds() {
               return true;
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
               // For position 5 with 2 cached slots, the list is padded to 6 entries with nulls at
               // 2 to 5, and the view at 5 is created below.
               if (position >= cachedViews.size()) {
                       ensureSize(position+1);
               }
               View v = cachedViews.get(position);
               if (v == null) {
                       // convertView reaches createView only on the first build for a position.
                       v= createView(position, convertView, parent);
                       cachedViews.set(position, v);
               }

               return v;
       }

       
       
       private void ensureSize(int newSize) {
		cachedViews.ensureCapacity(newSize);
		while (cachedViews.size()<newSize) {
			cachedViews.add(null);
		}
	}

	abstract public View createView(int position, View convertView, ViewGroup parent);

	/**
	 * Returns the live list, so a subclass that sets an entry to null makes getView build that
	 * position again.
	 */
	protected List<View> getCachedViews() {
		return cachedViews;
	}
}
