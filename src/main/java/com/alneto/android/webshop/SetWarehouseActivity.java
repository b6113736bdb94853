/*
 * Loads the warehouse list with a "getWarehouses" request, builds one radio button per warehouse
 * and shows the selected one's address, phone, fax and email. At start, the button matching the
 * user's current warehouse in DataHolder.userInfo is checked. After the first selection, tapping
 * the address, phone or email opens a map, dialer or mail app when one can handle it. OK sends a
 * "setWarehouse" request only when the choice differs from the current warehouse, then closes the
 * screen without waiting. If that reply is OK, it replaces the stored warehouse.
 */
package com.alneto.android.webshop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alneto.android.webshop.helper.DataHolder;
import com.alneto.android.webshop.net.RequestCaller;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.RequestParameter;
import com.alneto.android.webshop.net.StringPair;
import com.alneto.android.webshop.net.XmlRequestHandler;
import com.alneto.android.webshop.net.response.Address;
import com.alneto.android.webshop.net.response.Warehouse;
import com.alneto.android.webshop.net.response.Warehouses;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SetWarehouseActivity extends TranslationActivity implements RequestCaller<Warehouses> {
	private Warehouses warehouses;
	
	/**
	 * Built in requestDone, one per warehouse. Each button's view id equals its index in the
	 * warehouse list.
	 */
	private RadioButton[] radioButtons;
	
	private TextView textAddress;
	private TextView textPhone;
	private TextView textFax;
	private TextView textEmail;
	
	
	/**
	 * Index of the shown warehouse, or -1 until the first selection. The -1 also tells
	 * setSelectedWarehouse to attach the click listeners once.
	 */
	private int selectedWarehouseNdx = -1;
	
	/**
	 * Address of the selected warehouse. The click listeners read this field when they fire, so
	 * they always act on the current selection.
	 */
	private Address addr;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewTranslated(R.layout.activity_set_warehouse);
		
		// first request to load warehouses
		RequestHandler<Warehouses> requestHandler = new XmlRequestHandler<Warehouses>(this, Warehouses.class);
		RequestParameter rp = new RequestParameter("getWarehouses");
		
		// The reply arrives in requestDone, which fills the radio group and wires the OK button.
		requestHandler.execute(rp);

		// get text views to complete:
		textAddress = (TextView)findViewById(R.id.text_address);
		textPhone = (TextView)findViewById(R.id.text_phone);
		textFax = (TextView)findViewById(R.id.text_fax);
		textEmail = (TextView)findViewById(R.id.text_email);
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.set_warehouse, menu);
		super.translateMenu(menu);
		return true;
	}

	@Override
	public void requestDone(RequestHandler<Warehouses> rh, Warehouses warehousesRes) {
		// A null reply, a failed reply or an empty list closes the screen, because there would be
		// nothing to choose.
		if(
				(warehousesRes==null) || 
				(!warehousesRes.isOk())|| 
				(warehousesRes.getWarehouseList().size()==0)
		  ){
			// something went wrong, close activity:
			this.finish();
		} else {
			// get all shops and fill in to choose the radio buttons:
	   		    this.warehouses = warehousesRes;

				radioButtons = new RadioButton[this.warehouses.getWarehouseList().size()];
	
				RadioGroup rgp = (RadioGroup)findViewById(R.id.radio_group);
	
				for(int i=0; i < this.warehouses.getWarehouseList().size(); i++)
				{
					Warehouse wh = this.warehouses.getWarehouseList().get(i);
					radioButtons[i] = new RadioButton(this);
					radioButtons[i].setText(wh.getName());
					// Using the list index as the view id lets the click listener pass rb.getId()
					// straight to setSelectedWarehouse. For example, the third warehouse gets id
					// 2.
					radioButtons[i].setId(i);
					RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,RadioGroup.LayoutParams.WRAP_CONTENT);
					
					rgp.addView(radioButtons[i], rprms);
					// Preselects the user's current warehouse. If no id matches, nothing is
					// checked and selectedWarehouseNdx stays -1 until the user taps a button.
					if(wh.getId().equals(DataHolder.userInfo.getWarehouse().getId()))
					{
						radioButtons[i].setChecked(true);
						this.setSelectedWarehouse(i);
					}
					radioButtons[i].setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							RadioButton rb = (RadioButton)v;
							if(rb.isChecked()){
								// this is the new set:	
                                setSelectedWarehouse(rb.getId());								
							}
							
						}
					});
				}
				// OK is wired only after a successful load.
				View btnOk = findViewById(R.id.button_ok);
				btnOk.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onOk();						
					}
				});
		}
	}
	
	
	private void setSelectedWarehouse(int ndx){
		// Only the first selection attaches listeners, so each text view gets exactly one. Later
		// selections just change addr.
		if(this.selectedWarehouseNdx==-1){
			setFieldListeners();
		}
		
		selectedWarehouseNdx = ndx;
		Warehouse wh = warehouses.getWarehouseList().get(ndx);
		addr = wh.getAddress();
		textAddress.setText(addr.getStreet()+"\n"+addr.getZip()+" "+addr.getCity());
		// The address is clickable only when a map query exists, and the phone and email only when
		// they have a value. Fax gets no listener.
		textAddress.setClickable((addr.getGmap() != null));
		textPhone.setText(addr.getPhone());
		textPhone.setClickable(addr.getPhone() != null);
		textFax.setText(addr.getFax());
		textEmail.setText(addr.getEmail());
		textEmail.setClickable(addr.getEmail() != null);
	}
	
	private void onOk(){
		
		// Precondition: a warehouse has been selected, so selectedWarehouseNdx is a valid index.
		Warehouse wh = warehouses.getWarehouseList().get(selectedWarehouseNdx);
		if (!wh.getId().equals(DataHolder.userInfo.getWarehouse().getId())) {
			// This callback runs after finish() below has already been called, so it only updates
			// DataHolder and touches no views.
			RequestCaller<Warehouse> rc = new RequestCaller<Warehouse>() {
				@Override
				public void requestDone(RequestHandler<Warehouse> rh, Warehouse warehouseRes) {
					if((warehouseRes!= null) && (warehouseRes.isOk()))
					{
						DataHolder.userInfo.setWarehouse(warehouseRes);
					}
				}
			};
			RequestHandler<Warehouse> requestHandler = 
					new XmlRequestHandler<Warehouse>(rc, Warehouse.class, this);
	
			RequestParameter rp = 
					new RequestParameter("setWarehouse", 
								new StringPair("warehouse_id", wh.getId()));						
			requestHandler.execute(rp);
		}
		// Closes right away, whether or not a change request was sent.
		finish();
	}
	
	private void setFieldListeners(){
		textAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String stAdr = addr.getGmap();
				try {
                    // Percent-style encoding keeps spaces and separators in the map query from
                    // breaking the geo URI.
                    stAdr= URLEncoder.encode(stAdr, "UTF-8");
				} catch (UnsupportedEncodingException e) 
				{
					return;  // just do not fire
				}
                // The 0,0 point with a q parameter asks the map app to search for the query text
                // rather than show fixed coordinates.
                String uri = "geo:0,0?q="+stAdr;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                // Starting an intent that no installed app can handle would throw, so the tap is
                // ignored instead.
                if (intent.resolveActivity(SetWarehouseActivity.this.getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
		});
		
		textPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+addr.getPhone()));	            
                if (intent.resolveActivity(SetWarehouseActivity.this.getPackageManager()) != null) {
                    startActivity(intent);
                }
                return;

            }
		});
		
		textEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    // ACTION_SENDTO with a mailto URI offers only apps that handle mail addresses.
			    Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + addr.getEmail())); // mailto as data URI!
                if (intent.resolveActivity(SetWarehouseActivity.this.getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
	}

	
}
