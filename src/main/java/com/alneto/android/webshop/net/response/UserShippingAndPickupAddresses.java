/*
 * Reads the JSON arrays "pickup" and "shipping" into two lists of AddressListEntry. Each entry is
 * marked as a pickup address or not, and each list is sorted after it is filled. Arrays with any
 * other name are reported as unhandled.
 */
package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserShippingAndPickupAddresses extends ResponseBase
{

private List<AddressListEntry> pickupAddresses=new ArrayList<AddressListEntry>();
private List<AddressListEntry> deliveryAddresses=new ArrayList<AddressListEntry>();


@Override
protected boolean handleJsonArray(JsonReader reader,String elementName) throws JsonParseException,IOException
 {
  // The method stays false only for unknown array names; both known names return true.
  boolean handled=false;
  
  if("pickup".equals(elementName))
   {
    fillList(true,pickupAddresses,reader);
   }
  else
   {
    if("shipping".equals(elementName))
     {
      fillList(false,deliveryAddresses,reader);
     }
    else
     return handled;
   }
  
  return true;
 }

/**
 * Consumes the whole array, brackets included. If the same name appears again, its entries are
 * appended and the combined list is sorted again by AddressListEntry's natural ordering.
 */
private void fillList(boolean isPickup,List<AddressListEntry> list,JsonReader reader) throws IOException,JsonParseException
 {
  reader.beginArray();
  while(reader.hasNext())
   {
    AddressListEntry entry=new AddressListEntry(isPickup);
    entry.parseJsonFragment(reader,null);
    list.add(entry);
   }
  reader.endArray();
  Collections.sort(list);
 }

/**
 * Both getters return the stored lists themselves, so changes made by a caller change this object.
 */
public List<AddressListEntry> getPickupAddresses() { return pickupAddresses; }
public List<AddressListEntry> getDeliveryAddresses() { return deliveryAddresses; }

}
