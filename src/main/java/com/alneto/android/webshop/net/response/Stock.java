/*
 * One stock entry read from an XML element. Each known child tag is read as text into its own
 * field, quantity_num is converted to a number, and the two drum lists are parsed as arrays of
 * Drum objects. The StockType is not read from the XML but fixed by the constructor, and Stocks
 * passes its own type to each entry. Unknown child tags are skipped by the base walk.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Stock extends ResponseBase {

    public enum StockType { 
        PICKUP, 
        DELIVERY 
    }

    /**
     * Given by the creator rather than parsed.
     */
    private StockType type;
    private String stockNumber;
    private String deliveryTimeAbbr;
    private String deliveryHours;
    private String deliveryState;
    private String salesUnit;
    private Double quantityNum;
    private String quantity;
    
    private List<Drum> drumsAvailable;
    private List<Drum> drumsPossible;

    public Stock(StockType type) {
        this.type = type;
    }
    
    @Override
    public void parseXml(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
        super.parseXml(parser, name);
        // Sets ok again after the walk, so a drum child that failed and cleared ok during
        // parseXmlArray does not make the whole entry fail.
        ok = true;
    }
    
    @Override
    protected boolean handleXmlSubElement(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException {
        boolean handled = true;
        if ("number".equals(tagName)) {
            stockNumber = readSimpleXmlElement(parser, tagName);
        } else if ("delivery_time_abbr".equals(tagName)) {
            deliveryTimeAbbr = readSimpleXmlElement(parser, tagName);
        } else if ("delivery_hours".equals(tagName)) {
            deliveryHours = readSimpleXmlElement(parser, tagName);
        } else if ("state".equals(tagName)) {
            deliveryState = readSimpleXmlElement(parser, tagName);
        } else if ("salesunit".equals(tagName)) {
            salesUnit = readSimpleXmlElement(parser, tagName);
        } else if ("quantity_num".equals(tagName)) {
            // A value that is not a valid number, including an empty element, is stored as 0
            // instead of failing the parse; a missing element leaves the field null.
            String s = readSimpleXmlElement(parser, tagName);
            try {
                quantityNum = Double.valueOf(s);
            } catch (NumberFormatException nfe) {
                quantityNum = 0d;
            }
        } else if ("quantity".equals(tagName)) {
            quantity = readSimpleXmlElement(parser, tagName);
        } else if ("drums_available".equals(tagName)) {
            // Each child of the drum element becomes one Drum, and the result is a read-only list.
            drumsAvailable = parseXmlArray(parser, Drum.class);
        } else if ("drums_possible".equals(tagName)) {
            drumsPossible = parseXmlArray(parser, Drum.class);
        } else {
            handled = false;
        }
        return handled;
    }

    public String getStockNumber() {
        return stockNumber;
    }

    public String getDeliveryTimeAbbr() {
        return deliveryTimeAbbr;
    }

    public String getDeliveryHours() {
        return deliveryHours;
    }

    public String getDeliveryDays() {
    	// Converts the hours text into whole days by integer division, so "50" gives "2" and "23"
    	// gives "0". Null or empty text gives "", and text that is not an integer throws
    	// NumberFormatException.
    	String s;
    	if (deliveryHours!=null && deliveryHours.length()!=0) {
	    	int h = Integer.parseInt(deliveryHours);
	    	int d = h / 24;
	    	s = Integer.toString(d);
    	}
    	else s = "";
    	return s;
    }

    public String getDeliveryState() {
        return deliveryState;
    }

    public String getSalesUnit() {
        return salesUnit;
    }

    public Double getQuantityNum() {
        return quantityNum;
    }

    public String getQuantity() {
        return quantity;
    }

    public StockType getType() {
        return type;
    }

    public List<Drum> getDrumsAvailable() {
        return drumsAvailable;
    }

    public List<Drum> getDrumsPossible() {
        return drumsPossible;
    }

}
