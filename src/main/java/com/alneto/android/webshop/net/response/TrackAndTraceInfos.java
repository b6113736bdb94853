/*
 * List of tracking records. Every array met in the data, whatever its key, is read as
 * TrackAndTraceInfo fragments into a read-only list, and a later array replaces the list.
 */
package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackAndTraceInfos extends ResponseBase {

	private List<TrackAndTraceInfo> infoList;
	
	@Override
	protected boolean handleJsonArray(JsonReader reader, String elementName)
			throws JsonParseException, IOException {
	    List<TrackAndTraceInfo> list = new ArrayList<TrackAndTraceInfo>();
	    reader.beginArray();
	    while (reader.hasNext()) {
	    	TrackAndTraceInfo info = new TrackAndTraceInfo();
	    	info.parseJsonFragment(reader, null);
	    	list.add(info);
	    }
        infoList = Collections.unmodifiableList(list);
        reader.endArray();
        // Setting ok here is replaced when parsing runs through parseJson, which ends by deriving
        // ok from the errors list.
        ok = true;
        return true;
	}
	
	public List<TrackAndTraceInfo> getInfoList() {
		return infoList;
	}
}
