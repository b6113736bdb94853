package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import com.alneto.android.webshop.helper.TranslationHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends Order with JSON arrays for billing and shipping addresses, order items, and related
 * document numbers grouped by DocType. getOtherDocumentEntries flattens that map once into
 * translated, sorted OtherDocumentEntry objects for display.
 */
public class DetailedOrder extends Order {
	/**
	 * Each document-type array replaces any earlier one with the same key.
	 */
	private Map<DocType, ArrayList<String>> otherDocuments = new HashMap<DocType, ArrayList<String>>();
	/**
	 * Built lazily and cached, so documents parsed after the first getOtherDocumentEntries call do
	 * not appear.
	 */
	private List<OtherDocumentEntry> otherDocumentEntries;
	private List<OrderItem> items;
	private String currency;
	private OrderAddress billingAddress;
	private OrderAddress shippingAddress;

	@Override
	protected boolean handleJsonArray(JsonReader reader, String elementName)	throws JsonParseException, IOException {
		boolean handeled = true;
		if ("billing_address".equals(elementName)) {
			billingAddress = new OrderAddress();
			// The address parses the value positioned at this key itself.
			billingAddress.parseJsonFragment(reader, null);
		} else if ("shipping_address".equals(elementName)) {
			shippingAddress = new OrderAddress();
			shippingAddress.parseJsonFragment(reader, null);
		} else if ("items".equals(elementName)) {
			items = new ArrayList<OrderItem>();
			reader.beginArray();
			while (reader.hasNext()) {
				OrderItem item = new OrderItem();
				item.parseJsonFragment(reader, null);
				items.add(item);
			}
			reader.endArray();
		} else if ("offert".equals(elementName) || "offers".equals(elementName) || "orders".equals(elementName)
				|| "shipments".equals(elementName) || "invoices".equals(elementName) || "creditmemos".equals(elementName)) {
			// "offert" is mapped to offers, so both keys fill the same DocType, and whichever
			// arrives later wins; the other keys already match enum constant names exactly, as
			// valueOf needs.
			DocType type = DocType.valueOf(("offert".equals(elementName)? "offers" : elementName));
			ArrayList<String> docNos = new ArrayList<String>();
			reader.beginArray();
			while (reader.hasNext()) {
				// Each array element must be a JSON string for nextString to read it.
				docNos .add(reader.nextString());

			}
			reader.endArray();
			otherDocuments.put(type, docNos);
		} else {
			handeled = false;
		}
		return handeled;
	}

	@Override
	protected boolean handleJsonString(JsonReader reader, String elementName) throws JsonParseException, IOException {
		boolean handeled = true;
		if ("currency".equals(elementName)) {
			currency = reader.nextString();
		} else {
			// String fields other than currency go to Order.
			handeled = super.handleJsonString(reader, elementName);
		}
		return handeled;
	}

	/**
	 * @return the billingAddress
	 */
	public OrderAddress getBillingAddress() {
		return billingAddress;
	}

	/**
	 * @return the shippingAddress
	 */
	public OrderAddress getShippingAddress() {
		return shippingAddress;
	}

	/**
	 * @return the currency
	 */
	public String getCurrency() {
		return currency;
	}

	/**
	 * @return the items
	 */
	public List<OrderItem> getItems() {
		return items;
	}

	/**
	 * The constant names double as JSON keys through valueOf, so renaming one breaks parsing.
	 */
	public enum DocType {
		offers, orders, shipments, invoices, creditmemos
	}

	/**
	 * Pairs a document number with a numeric type rank and a translated label; the rank orders
	 * types from offers (1) to creditmemos (5).
	 */
	public class OtherDocumentEntry implements Comparable<OtherDocumentEntry> {
		private int docTypeInt;
		private String docNo;
		private DocType docType;
		private String docTypeStr;

		public OtherDocumentEntry(DocType docType, String docNo) {
			this.docNo = docNo;
			this.docType = docType;
			this.docTypeStr = docType.toString();
			switch (docType) {
			case offers:
				docTypeInt = 1;
				docTypeStr = "wwsOffer";
				break;
			case orders:
				docTypeInt = 2;
				docTypeStr = "wwsOrder";
				break;
			case shipments:
				docTypeInt = 3;
				docTypeStr = "wwsDelivery";
				break;
			case invoices:
				docTypeInt = 4;
				docTypeStr = "wwsInvoice";
				break;
			case creditmemos:
				docTypeInt = 5;
				docTypeStr = "wwsCreditMemo";
				break;
			}
			// The wws key set above is replaced by its translation, for example "wwsInvoice" for
			// invoices.
			docTypeStr = TranslationHelper.getTranslationHelper().get(docTypeStr).toString();
		}

		@Override
		public boolean equals(Object o) {
			OtherDocumentEntry other = (OtherDocumentEntry)o;
			// Equality uses the type rank and docNo, the same fields compareTo uses.
			return (other != null) && (this.docTypeInt == other.docTypeInt) && this.docNo.equals(other.docNo);
		}

		@Override
		public int compareTo(OtherDocumentEntry other) {
			// Orders by rank, then docNo as a string; (orders, "B") precedes (invoices, "A") since
			// 2 < 4, and rank differences of at most 4 cannot overflow.
			return (docTypeInt != other.docTypeInt)?
					docTypeInt-other.docTypeInt
					:docNo.compareTo(other.docNo);
		}

		public String getDocNo() {
			return docNo;
		}

		public String getDocTypeStr() {
			return docTypeStr;
		}

		public DocType getDocType() {
			return docType;
		}

		public int getDocTypeInt() {
			return docTypeInt;
		}

	}
	/**
	 * @return the otherDocuments
	 */
	public Map<DocType, ArrayList<String>> getOtherDocuments() {
		return otherDocuments;
	}

	/**
	 * @return the otherDocumentEntries
	 */
	public List<OtherDocumentEntry> getOtherDocumentEntries() {
		if (otherDocumentEntries == null) {
			otherDocumentEntries = new ArrayList<OtherDocumentEntry>();
			// HashMap iteration order is unspecified, hence the sort afterwards.
			for (Map.Entry<DocType, ArrayList<String>> entry : otherDocuments.entrySet()) {
				for (String docNo : entry.getValue()) {
					otherDocumentEntries.add(new OtherDocumentEntry(entry.getKey(), docNo));
				}
			}
			Collections.sort(otherDocumentEntries);
		}
		return otherDocumentEntries;
	}
}
