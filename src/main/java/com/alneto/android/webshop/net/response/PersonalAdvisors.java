/*
 * Collects every "personalAdvisor" child of an XML element into a read-only list. The whole
 * response is marked not ok if any advisor lacks a name, but the valid advisors are still kept.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PersonalAdvisors extends ResponseBase{
	private List<PersonalAdvisor> personalAdvisorList = new ArrayList<PersonalAdvisor>();
	
	@Override
	public void parseXml(XmlPullParser xpp, String startTag) throws XmlPullParserException, IOException {
		// Set before parsing so that a failing child can clear it; it is never set back to true
		// afterwards.
		ok = true;
		super.parseXml(xpp, startTag);
		// After this wrap, a second parse on the same object would throw
		// UnsupportedOperationException when it tries to add.
		personalAdvisorList = Collections.unmodifiableList(personalAdvisorList);
	}

	@Override
	protected boolean handleXmlSubElement(XmlPullParser xpp, String tag) throws XmlPullParserException, IOException {
		boolean tagRecognized = false;
		
		if("personalAdvisor".equals(tag)) {
			PersonalAdvisor pa = new PersonalAdvisor();
			pa.parseXml(xpp);
			// Advisors that fail validation are left out of the list.
			if(pa.isOk()) {
				personalAdvisorList.add(pa);
			} else {
				ok = false;
			}	
			tagRecognized = true;
		}
		
		return tagRecognized;
	}

	public List<PersonalAdvisor> getPersonalAdvisorList() {
		return personalAdvisorList;
	}

	@Override
	public void downloadResources() throws IOException {
		for(PersonalAdvisor pa : personalAdvisorList) {
			pa.downloadResources();
		}
	}
	
}
