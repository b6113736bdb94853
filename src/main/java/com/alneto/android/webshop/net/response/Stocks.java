/*
 * A list of stock entries parsed from one XML element. Each stock child is parsed as a Stock
 * carrying the type given to the constructor, only entries that parse ok are kept, and other
 * children are skipped.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Stocks extends ResponseBase {

    List<Stock> stockList = new ArrayList<Stock>();
    Stock.StockType type;
    
    public Stocks(Stock.StockType type) {
        this.type = type;
    }

    @Override
    public void parseXml(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
        ok = true;
        super.parseXml(parser, name);
        // Once wrapped, the list is read-only, so each object should be parsed only once; a later
        // add would throw UnsupportedOperationException.
        stockList = Collections.unmodifiableList(stockList);
    }

    @Override
    protected boolean handleXmlSubElement(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException {
        boolean handled = true;
        if ("stock".equals(tagName)) {
            Stock stock = new Stock(type);
            stock.parseXml(parser, tagName);
            // Entries that are not ok are consumed but dropped, and they leave this list's ok flag
            // unchanged.
            if (stock.isOk()) {
                stockList.add(stock);
            }
        } else {
            handled = false;
        }
        return handled;
    }
    

    public List<Stock> getStockList() {
        return stockList;
    }
}
