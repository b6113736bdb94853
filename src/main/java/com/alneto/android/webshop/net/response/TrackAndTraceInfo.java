/*
 * One shipment tracking record parsed from JSON through the base dispatch hooks. Three string
 * fields are stored by name, and the current status object and each element of the history array
 * are parsed by separate TrackAndTraceStatus objects. Other objects are descended into so their
 * members reach the same hooks. TrackAndTraceInfos creates these records through
 * parseJsonFragment.
 */
package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TrackAndTraceInfo extends ResponseBase {
	private String carrier;
	private String colloNo;
	private TrackAndTraceStatus currentStatus;
	private List<TrackAndTraceStatus> historicalStatus;
	
	private String estimatedDeliveryDateTime;
	
	@Override
	protected boolean handleJsonString(JsonReader reader, String elementName)
			throws JsonParseException, IOException {
	    boolean handled = true;
	    if ("Carrier".equals(elementName)) {
	        carrier = reader.nextString();
	    } else if ("ColloNo".equals(elementName)) {
	        colloNo = reader.nextString();
	    } else if ("EstimatedDeliveryDateTime".equals(elementName)) {
	        estimatedDeliveryDateTime = reader.nextString();
	    } else {
	        handled = false;
	    }
        return handled;
	}

	@Override
	protected boolean handleJsonObject(JsonReader reader, String elementName)
			throws JsonParseException, IOException {
	    boolean handled = true;
	    if ("CurrentStatus".equals(elementName)) {
	        // The status object consumes the whole value itself: with a null name, its base object
	        // handling enters the object and dispatches each member to its own string hook.
	        currentStatus = new TrackAndTraceStatus();
	        currentStatus.parseJsonFragment(reader, null);
	    } else {
	        // Objects under other names are entered by the base handler, so a Carrier nested
	        // inside them would still be stored here.
	        handled = super.handleJsonObject(reader, elementName);
	    }
        return handled;
	}

	@Override
	protected boolean handleJsonArray(JsonReader reader, String elementName)
			throws JsonParseException, IOException {
		boolean handled = true;
	    if ("HistoricalStatus".equals(elementName)) {
	        // A new list replaces any earlier one, and every array element adds one status, even
	        // an element that leaves all of that status's fields null.
	        historicalStatus = new ArrayList<TrackAndTraceStatus>();
	        reader.beginArray();
	        while (reader.hasNext()) {
	        	 TrackAndTraceStatus status = new TrackAndTraceStatus();
	        	 status.parseJsonFragment(reader, null);
	        	 historicalStatus.add(status);
	        }
	        reader.endArray();
	    } else {
	        handled = false;
	    }
        return handled;
	}
	
	public String getCarrier() {
		return carrier;
	}
	
	public String getColloNo() {
		return colloNo;
	}
	
	public TrackAndTraceStatus getCurrentStatus() {
		return currentStatus;
	}
	
	public List<TrackAndTraceStatus> getHistoricalStatus() {
		return historicalStatus;
	}
	
	public String getEstimatedDeliveryDateTime() {
		return estimatedDeliveryDateTime;
	}
}
