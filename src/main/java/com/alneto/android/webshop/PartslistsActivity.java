/*
 * Shows the parts lists fetched from the server, opens one when it is tapped, and creates a new
 * one from a name the user enters. A "getPartslists" reply arrives in requestDone, which stores it
 * and binds its entries to the ListView. onItemClick reads that same stored list by position, so
 * each tap maps to the entry it shows. Creating a list sends "createPartslist" and, once that
 * request answers, reloads every list through startRequest.
 */
package com.alneto.android.webshop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alneto.android.webshop.helper.SimpleViewCachingArrayAdapter;
import com.alneto.android.webshop.helper.ViewHelper;
import com.alneto.android.webshop.net.JsonRequestHandler;
import com.alneto.android.webshop.net.RequestCaller;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.RequestParameter;
import com.alneto.android.webshop.net.StringPair;
import com.alneto.android.webshop.net.response.CreatePartslist;
import com.alneto.android.webshop.net.response.Partslist;
import com.alneto.android.webshop.net.response.Partslists;

import java.util.List;

public class PartslistsActivity extends TabNavigationActivity implements
        RequestCaller<Partslists>, AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Null until the first reply arrives; onItemClick depends on it being the same list the
     * current adapter was built from.
     */
    private Partslists partslists;
    private Context context;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partslists);
        context = getApplicationContext();
        listView = (ListView) findViewById(R.id.listViePartsLists);
        listView.setOnItemClickListener(this);
        startRequest();

        Button newListButton = (Button) findViewById(R.id.addPartsListButton);
        newListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewList();
            }
        });
    }

    private void startRequest() {
        RequestHandler<Partslists> h = new JsonRequestHandler<Partslists>(this,
                Partslists.class, true);
        RequestParameter param = new RequestParameter("getPartslists");
        h.execute(param);
    }

    @Override
    public void requestDone(RequestHandler<Partslists> req, Partslists resp) {
        // Each reply replaces both the stored lists and the whole adapter, so a reload after a
        // creation rebuilds every row.
        partslists = resp;
        listView.setAdapter(new PartslistArrayAdapter(partslists.getPartslists()));
    }
    
    private void onNewList() {
        textInputDlg(R.string.NewChecklist, R.string.EnterChecklistName, new TranslationActivity.TextInputCallback() {

            @Override
            public void accept(String name) {
                // A null or empty name is dropped without sending a request or showing a message.
                if (name != null && name.length()>=1) {
                    RequestCaller<CreatePartslist> c = new RequestCaller<CreatePartslist>() {

                        @Override
                        public void requestDone(RequestHandler<CreatePartslist> req, CreatePartslist resp) {
                            // Reloads all lists instead of inserting the new one; the reply's
                            // content is not used.
                            startRequest();
                        }
                    };
                    RequestHandler<CreatePartslist> h = new JsonRequestHandler<CreatePartslist>(c, CreatePartslist.class, true);
                    RequestParameter param = new RequestParameter("createPartslist");
                    param.addParameter(new StringPair("name", name));
                    h.execute(param);
                }
            }
        });
        
    }

    private class PartslistArrayAdapter extends
            SimpleViewCachingArrayAdapter<Partslist> {
        public PartslistArrayAdapter(List<Partslist> items) {
            super(context, items);
        }

        @Override
        public View createView(int position, View convertView,
                ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.list_item_partslist, parent, false);
            Partslist model = getItem(position);
            ViewHelper.setTextView(rowView, R.id.textName, model.getDescription());
            // The count is wrapped in parentheses, so a list with 4 items shows "(4)".
            ViewHelper.setTextView(rowView, R.id.textCount, "(" + model.getItemCount() + ")");
            return rowView;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Partslist pl = partslists.getPartslists().get(position);
        Intent intent = new Intent(this, PartslistActivity.class);
        // PartslistActivity reads this key with getInt, and it finishes at once if it receives no
        // extras.
        intent.putExtra("partslist_id", pl.getPartslistId());
        startActivity(intent);
        // Zero animation IDs turn off the transition, the same as for the product detail screen.
        overridePendingTransition(0, 0);
    }
}
