/*
 * Holds the chosen order-list filters (status, document kind and time period) and turns them into
 * boolean flags and date strings. Each is/get flag is true when its own value or "all" is
 * selected. The time period yields yyyy-MM-dd bounds, computed either from today or from fromDate
 * and toDate.
 */
package com.alneto.android.webshop;

import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OrderFilter implements Serializable {
  private static final String DEBUG_TAG = "OrderFilter";

  public enum Status {
    all, open, commissioned, delivered, invoiced, credited
  };

  public enum Docs {
    all, offer, order, delivery, invoice, creditmemo
  };

  public enum TimePeriod {
    all, currentYear, currentMonth, last3Months, fromTo
  };

  /**
   * These defaults mean no restriction, so a new filter passes hasNoRestriction.
   */
  public Status status = Status.all;
  public Docs docs = Docs.all;
  public TimePeriod timePeriod = TimePeriod.all;
  /**
   * Read only when timePeriod is fromTo. The matching getter then formats the date, and a null
   * date throws there.
   */
  public Date fromDate = null;
  public Date toDate = null;

  /**
   * One pattern shared by parsing in string2date and formatting in both getters.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

  public boolean hasNoRestriction() {
    return status == Status.all && docs == Docs.all && timePeriod == TimePeriod.all;
  }

  public boolean isOffered() {
    // The open status selects offers as well as orders.
    return status == Status.all || status == Status.open;
  }

  public boolean isOrdered() {
    return status == Status.all || status == Status.open;
  }

  public boolean isCommissioned() {
    return status == Status.all || status == Status.commissioned;
  }

  public boolean isDelivered() {
    return status == Status.all || status == Status.delivered;
  }

  public boolean isInvoiced() {
    return status == Status.all || status == Status.invoiced;
  }

  public boolean isCredited() {
    return status == Status.all || status == Status.credited;
  }

  public boolean getOfferDocs() {
    return docs == Docs.all || docs == Docs.offer;
  }

  public boolean getOrderDocs() {
    return docs == Docs.all || docs == Docs.order;
  }

  public boolean getDeliveryDocs() {
    return docs == Docs.all || docs == Docs.delivery;
  }

  public boolean getInvoiceDocs() {
    return docs == Docs.all || docs == Docs.invoice;
  }

  public boolean getCreditmemoDocs() {
    return docs == Docs.all || docs == Docs.creditmemo;
  }

  /**
   * Unparsable text leaves fromDate null; see string2date.
   */
  public void setStringFrom(String s) {
    fromDate = string2date(s);
  }

  public void setStringTo(String s) {
    toDate = string2date(s);
  }


  String getFromAsString() {
    String result;
    Calendar calendar = Calendar.getInstance();

    // The Calendar starts at the current moment, and each case moves it to the lower bound.
    switch (timePeriod) {
      case all:
        // Null means no lower bound.
        result = null;
        break;

      case fromTo:
        result = dateFormat.format(fromDate);
        break;

      case currentYear:
        // Falls through into currentMonth, which sets day 1, giving the first of January of the
        // current year.
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        // no break;
      case currentMonth:
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        result = dateFormat.format(calendar.getTime());
        break;

      case last3Months:
        // Goes back three months from today, keeping the same day of the month where it exists.
        calendar.add(Calendar.MONTH, -3);
        result = dateFormat.format(calendar.getTime());
        break;

      default:
        result = dateFormat.format(calendar.getTime());
        break;
    }

    return result;

  }

  String getToAsString() {
    String result;
    Calendar calendar = Calendar.getInstance();

    switch (timePeriod) {
      case all:
        result = null;
        break;

      case fromTo:
        result = dateFormat.format(toDate);
        break;

      // Every period except all and fromTo ends today.
      default:
        result = dateFormat.format(calendar.getTime());
        break;
    }

    return result;
  }

  /**
   * Returns null when the text does not match yyyy-MM-dd; the error is only logged.
   */
  private Date string2date(String date) {
    Date result = null;
    try {
      result = dateFormat.parse(date);
    } catch (ParseException pe) {
      Log.e(DEBUG_TAG, "Error parsing date.", pe);
    }
    return result;
  }
}
