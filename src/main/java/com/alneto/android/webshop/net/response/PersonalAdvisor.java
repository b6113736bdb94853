/*
 * Parses one advisor's contact details from a "personalAdvisor" XML element, then loads the
 * advisor's picture from the URL given in the "picture" child. Parsing must come first, because
 * downloadResources needs the URL that parsing stores.
 */
package com.alneto.android.webshop.net.response;

import android.graphics.Bitmap;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PersonalAdvisor extends ResponseBase{
	private String name;
	private String phone;
	private String fax;
	private String mobile;
	private String email;
	private String pictureUrl;
	private Bitmap picture;
	
	@Override
	public void parseXml(XmlPullParser xpp) throws XmlPullParserException, IOException {
		super.parseXml(xpp, "personalAdvisor");
		// The advisor counts as valid only when a name element was read; every other field may
		// stay null.
		ok = (name != null);
	}
	
	@Override
	protected boolean handleXmlSubElement(XmlPullParser xpp, String tag) throws XmlPullParserException, IOException {
		boolean tagRecognized = false;
		
		if ("name".equals(tag)) {
			name = readSimpleXmlElement(xpp, "name");
			tagRecognized = true;
		} else if ("phone".equals(tag)){
			phone = readSimpleXmlElement(xpp, "phone");
			tagRecognized = true;
		} else if ("fax".equals(tag)){
			fax = readSimpleXmlElement(xpp, "fax");
			tagRecognized = true;
		} else if ("mobile".equals(tag)) {
			mobile = readSimpleXmlElement(xpp, "mobile");
			tagRecognized = true;
		} else if ("email".equals(tag)) {
			email = readSimpleXmlElement(xpp, "email");
			tagRecognized = true;
		} else if ("picture".equals(tag)) {
			pictureUrl = readSimpleXmlElement(xpp, "picture");
			tagRecognized = true;
		}

		// Tags not listed above return false, which marks them as not recognized.
		return tagRecognized;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getFax() {
		return fax;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public Bitmap getPicture() {
		return picture;
	}

	@Override
	public void downloadResources() throws IOException {
		// Downloads only when a non-empty URL exists and no picture is held yet, so repeated calls
		// fetch at most once; picture stays null until this runs.
		if((pictureUrl != null) && (pictureUrl.length() > 0) && (picture == null)) {
			picture = loadBitmap(pictureUrl);
		}
	}
	
}
