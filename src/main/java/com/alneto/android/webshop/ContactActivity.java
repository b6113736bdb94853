/*
 * Shows the first personal advisor from the signed-in user's info held in DataHolder. It fills
 * name, phone, fax, mobile, website, email and picture. Tapping the phone, mobile, email or web
 * row opens the dialer, a mail app or a browser, and a button offers to add the advisor to the
 * device contacts. Without user info or advisors, nothing is filled and no listeners are attached.
 */
package com.alneto.android.webshop;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;

import com.alneto.android.webshop.helper.DataHolder;
import com.alneto.android.webshop.helper.ViewHelper;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.response.PersonalAdvisor;
import com.alneto.android.webshop.net.response.PersonalAdvisors;

import java.net.MalformedURLException;
import java.net.URL;

public class ContactActivity extends MenuBaseActivity {

	/**
	 * Shared with the add-contact listener. The listener is attached only once this is non-null,
	 * so onClick can dereference it.
	 */
	private PersonalAdvisor pa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact, R.layout.tab_contact);
		
		if(DataHolder.userInfo != null) {
			PersonalAdvisors pas = DataHolder.userInfo.getPersonalAdvisors();
			if(pas != null) {
				if(pas.getPersonalAdvisorList() != null && pas.getPersonalAdvisorList().size() != 0) { 
					// Only the first advisor in the list is shown.
					pa = pas.getPersonalAdvisorList().get(0);
					if(pa != null) {
						ViewHelper.setTextView(this, R.id.text_name, pa.getName());
						setTel(pa.getPhone(), R.id.text_phone, R.id.layout_phone);
						ViewHelper.setTextView(this, R.id.text_fax, pa.getFax());
						setTel(pa.getMobile(), R.id.text_mobile, R.id.layout_mobile);
						setWww();
						setEmail(pa.getEmail());
						ViewHelper.setImageView(this, R.id.picture, pa.getPicture());
			    		Button addContactButton = (Button) findViewById(R.id.button_insert_in_contacts);
			    		addContactButton.setOnClickListener(addContactButtonClickListener);
					}
				}
			}
		}
	}

	View.OnClickListener addContactButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			// The company name is a fixed string. Email, phone and mobile are added only when
			// non-null, and the mobile goes in as the secondary phone with a work mobile type.
			intent.putExtra(ContactsContract.Intents.Insert.COMPANY 	, 	"Sample Company"		 		);
			intent.putExtra(ContactsContract.Intents.Insert.NAME 		, 		pa.getName() 				);
			if(pa.getEmail() != null) {
				intent.putExtra(ContactsContract.Intents.Insert.EMAIL 		, 		pa.getEmail() 			);
				intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE 	, ContactsContract.CommonDataKinds.Email.TYPE_WORK	);
			}
			if(pa.getPhone() != null) {
				intent.putExtra(ContactsContract.Intents.Insert.PHONE 		, 		pa.getPhone() 			);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE_ISPRIMARY, 	true			);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE 	, ContactsContract.CommonDataKinds.Phone.TYPE_WORK 			);
			}
			if(pa.getMobile() != null) {
				intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE	, 	pa.getMobile() 			);
				intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE	, ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE	);
			}
			// start the intent only, if there is an application available to handle it
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		}
	};
	
	/**
	 * A null number shows empty text. A null or empty number also leaves the row without a click
	 * listener, so only a real number makes the row dial.
	 */
	private void setTel(String phoneNumber, int idText, int idLayout) {
		if(phoneNumber == null) {
			ViewHelper.setTextView(this, idText, "");
		} else {
			ViewHelper.setTextView(this, idText, phoneNumber);
		}
		if(phoneNumber == null || phoneNumber.length() < 1) {
			return;
		}
		View v = findViewById(idLayout);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:" + phoneNumber));
					startActivity(callIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setEmail(final String eMail) {
		// With no address, the email text keeps its layout value and the row is not clickable.
		if(eMail == null || eMail.length() < 1) {
			return;
		}
		ViewHelper.setTextView(this, R.id.text_email, eMail);
		View v = findViewById(R.id.layout_email);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
					emailIntent.setData(Uri.parse("mailto:" + eMail));
					startActivity(emailIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setWww() {
		URL url;
		try {
			String urlStr = RequestHandler.getBaseUrl();
			url = new URL(urlStr);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return;
		}
		final String baseUrlString = "http://" + url.getHost();
		
		ViewHelper.setTextView(this, R.id.text_www, baseUrlString);
		View v = findViewById(R.id.layout_www);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse(baseUrlString));
					startActivity(browserIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
