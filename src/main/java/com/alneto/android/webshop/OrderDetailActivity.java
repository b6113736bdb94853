/*
 * Shows one order document, taken from the "order" intent extra. If that extra is already a
 * DetailedOrder it is rendered at once; otherwise the details are loaded with a getSingleOrderData
 * request, and requestDone renders them. fillGui is the one place that fills the labels, the two
 * address groups, the item list and the related-document list, and wires the action buttons. Every
 * later action reads the detailedOrder field, so each one works only after that field is set.
 * Button clicks either send further JSON requests (document URL, add all to cart or parts list) or
 * open other activities; accepting an offer reports back through onActivityResult.
 */
package com.alneto.android.webshop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleExpandableListAdapter;

import com.alneto.android.webshop.helper.SimpleViewCachingArrayAdapter;
import com.alneto.android.webshop.helper.TranslationHelper;
import com.alneto.android.webshop.helper.ViewHelper;
import com.alneto.android.webshop.net.JsonRequestHandler;
import com.alneto.android.webshop.net.PdfDownloadAndView;
import com.alneto.android.webshop.net.RequestCaller;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.RequestParameter;
import com.alneto.android.webshop.net.StringPair;
import com.alneto.android.webshop.net.response.DetailedOrder;
import com.alneto.android.webshop.net.response.DocumentURL;
import com.alneto.android.webshop.net.response.Order;
import com.alneto.android.webshop.net.response.OrderItem;
import com.alneto.android.webshop.net.response.Partslist;
import com.alneto.android.webshop.net.response.SuccessUnsuccessResponse;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailActivity extends AbstractAddToPartslistActivity implements
    RequestCaller<DetailedOrder>, ExpandableListView.OnGroupExpandListener,
    ExpandableListView.OnGroupCollapseListener {

  private static final String LOG_MARKER = "OrderDetailActivity";
  /**
   * Request code passed to startActivityForResult for the accept-offer screen and matched again in
   * onActivityResult.
   */
  private static final int ORDER_NOW_ACTIVITY_NO = 1;

  private Order order;
  private DetailedOrder detailedOrder;
  /**
   * Application context, used by both row adapters to get a LayoutInflater.
   */
  private Context context;
  private ScrollView scrollView;
  private ExpandableListView expListView;

  /**
   * Maps a document type number to the translation key for the document-number label. fillGui
   * indexes it with getDocType(), so any type outside 0..5 throws ArrayIndexOutOfBoundsException.
   * Index 3 is the delivery key, which is the type initTrackAndTraceButton checks for.
   */
  private static final String[] ORDERTYP_NUM_TO_STRING = new String[]{
      "",
      "wwsOfferNumber",
      "wwsOrderNumber",
      "wwsDeliveryNumber",
      "wwsInvoiceNumber",
      "wwsCreditMemoNumber"
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_detail);
    context = getApplicationContext();
    scrollView = (ScrollView) this.findViewById(R.id.scrollView);

    // Fill address widget
    expListView = (ExpandableListView) this.findViewById(R.id.expandListAddresses);
    // Both listeners resize the address list so the surrounding ScrollView shows it fully when a
    // group opens or closes.
    expListView.setOnGroupCollapseListener(this);
    expListView.setOnGroupExpandListener(this);

    // Get extras (the order number or a full DetailedOrder object)
    Bundle extras = getIntent().getExtras();
    // Without extras nothing is loaded, and the screen keeps its layout defaults.
    if (extras != null) {
      order = (Order) getIntent().getSerializableExtra("order");

      // A DetailedOrder extra already carries all detail data, so no request is needed. A plain
      // Order carries only the three keys that startRequest sends.
      if (order instanceof DetailedOrder) {
        detailedOrder = (DetailedOrder) order;
        fillGui();
      } else {
        // Request data
        startRequest();
      }

    }
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case ORDER_NOW_ACTIVITY_NO:
        // Only a successful result hides the order-now row; a cancelled accept screen leaves the
        // row visible.
        if (resultCode == RESULT_OK) {
          findViewById(R.id.layoutOrderNow).setVisibility(LinearLayout.GONE);
        }
    }
  }

  /**
   * Calls web service getSingleOrderData.
   */
  private void startRequest() {
    final RequestHandler<DetailedOrder> requestHandler = new JsonRequestHandler<DetailedOrder>(
        this, DetailedOrder.class);
    // These three keys identify the document on the server. The PDF and add-all requests send the
    // same triple, also read from the order field.
    final RequestParameter params = new RequestParameter("getSingleOrderData");
    params.addParameter(new StringPair("order_entity_id", order.getOrderEntityId()));
    params.addParameter(new StringPair("wws_document_number", order.getWwsDocumentNumber()));
    params.addParameter(new StringPair("doc_type", order.getDocType()));

    // Runs asynchronously; the answer arrives in requestDone, which then fills the GUI.
    requestHandler.execute(params);

  }

  @Override
  public void requestDone(RequestHandler<DetailedOrder> requestHandler, DetailedOrder response) {
    // Stores the loaded detail so the button handlers that fillGui sets up read this data.
    this.detailedOrder = response;

    fillGui();
  }

  private void fillGui() {
    // Labels
    if (detailedOrder.getWwsReference() != null) {
      ViewHelper.setTextView(this, R.id.textReference, detailedOrder.getWwsReference());
    }
    ViewHelper.setTextView(this, R.id.textDocNumber, detailedOrder.getWwsDocumentNumber());
    // The label text is the translation of the key for this document type; for example, type 2
    // gives the key "wwsOrderNumber".
    ViewHelper.setTextView(
        this,
        R.id.textDocNumberLabel,
        getTranslatedString(ORDERTYP_NUM_TO_STRING[detailedOrder.getDocType()])
    );

    // Addresses
    fillAddresses();
    // Position list
    final OrderItemArrayAdapter adapter = new OrderItemArrayAdapter(this,
        R.layout.list_item_order_position, detailedOrder.getItems());
    final ListView itemListView = (ListView) findViewById(R.id.listOrderItems);
    itemListView.setAdapter(adapter);
    // The lists sit inside a ScrollView, so each is stretched to full height instead of scrolling
    // on its own.
    ViewHelper.mkListViewFullSize(itemListView);

    // Other related docs
    final OtherDocsArrayAdapter adapterOtherDocs = new OtherDocsArrayAdapter(this,
        R.layout.list_item_other_docs, detailedOrder.getOtherDocumentEntries());
    final ListView otherDocListView = (ListView) findViewById(R.id.listRelatedDocs);
    otherDocListView.setAdapter(adapterOtherDocs);
    ViewHelper.mkListViewFullSize(otherDocListView);

    // PDF button
    initPdfButton();

    // "Track&Trace" button (if order is a delivery and has a parcel number)
    initTrackAndTraceButton();

    // "Add all to cart" button
    initAddToCartButton();

    // "Add all to parts list" button
    initAddToPartListButton();

    // "Order now" button (if order is in acceptable state)
    initOrderNowButton();

  }

  private void initOrderNowButton() {
    // Only acceptable offers show the row; in every other case it keeps its layout visibility.
    if (detailedOrder.isAcceptableOffer()) {
      findViewById(R.id.layoutOrderNow).setVisibility(LinearLayout.VISIBLE);
      final Button orderNowButton = (Button) this.findViewById(R.id.buttonOrderNow);
      orderNowButton.setEnabled(true);
      orderNowButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          final Intent intent = new Intent(OrderDetailActivity.this, AcceptOfferActivity.class);
          // Passes only the order number to the accept screen, not the whole object.
          intent.putExtra("order", detailedOrder.getWwsOrderNumber());
          overridePendingTransition(0, 0);
          startActivityForResult(intent, ORDER_NOW_ACTIVITY_NO);

        }
      });
    }
  }

  private void initTrackAndTraceButton() {
    final String parcelNo = detailedOrder.getWwsParcels();
    // Shown only for type 3 with a non-empty parcels string. For example, a type 4 document with
    // parcels keeps the button hidden.
    if (detailedOrder.getDocType() == 3 && parcelNo != null && parcelNo.length() >= 1) {
      findViewById(R.id.layoutTrackAndTrace).setVisibility(LinearLayout.VISIBLE);
      final Button trackAndTraceButton = (Button) this.findViewById(R.id.buttonTrackAndTrace);
      trackAndTraceButton.setEnabled(true);
      trackAndTraceButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          final Intent intent = new Intent(OrderDetailActivity.this, TrackAndTraceActivity.class);
          intent.putExtra("order_entity_id", detailedOrder.getOrderEntityId());
          intent.putExtra("parcels", detailedOrder.getWwsParcels());
          overridePendingTransition(0, 0);
          startActivity(intent);

        }
      });
    }
  }

  private void initPdfButton() {
    final Button pdfButton = (Button) this.findViewById(R.id.buttonPdf);
    pdfButton.setEnabled(true);
    // Second stage of the PDF flow: the server answer holds a document URL, which is downloaded as
    // document.pdf and then opened.
    final RequestCaller<DocumentURL> requestCaller = new RequestCaller<DocumentURL>() {
      @Override
      public void requestDone(RequestHandler<DocumentURL> requestHandler, DocumentURL response) {
        final String filename = "document.pdf";
        PdfDownloadAndView dlAndView = null;
        try {
          // An unparsable URL is logged and the download is skipped, with no message to the user.
          dlAndView = new PdfDownloadAndView(OrderDetailActivity.this, response.getUrl(),
              filename);
        } catch (MalformedURLException e) {
          Log.e(LOG_MARKER, e.getMessage(), e);
          return;
        }
        dlAndView.execute();
      }
    };
    pdfButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Each click builds a new request, whose answer goes to requestCaller above.
        final RequestHandler<DocumentURL> requestHandler = new JsonRequestHandler<DocumentURL>(
            requestCaller, DocumentURL.class, true);
        final RequestParameter params = new RequestParameter("getDocumentURL");
        params.addParameter(new StringPair("order_entity_id", order.getOrderEntityId()));
        params.addParameter(new StringPair("wws_document_number", order.getWwsDocumentNumber()));
        params.addParameter(new StringPair("doc_type", order.getDocType()));

        requestHandler.execute(params);
      }
    });
  }

  private void initAddToCartButton() {
    final Button addToCartButton = (Button) this.findViewById(R.id.buttonAddAllToCart);
    addToCartButton.setEnabled(true);
    addToCartButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // A null parts list makes addToPartsListOrCart target the cart.
        addToPartsListOrCart(null);
      }
    });
  }

  private void initAddToPartListButton() {
    initAddToPartListButton(R.id.buttonAddAllToPartList);
  }

  @Override
  protected void doAddToPartsList(Partslist partslist) {
    addToPartsListOrCart(partslist);
  }

  /**
   * Sends addAllFromDocumentToCart for the shown document. A null partslist targets the cart;
   * otherwise the given parts list is the target.
   */
  private void addToPartsListOrCart(final Partslist partslist) {
    final RequestCaller<SuccessUnsuccessResponse> requestCaller = new RequestCaller<SuccessUnsuccessResponse>() {

      @Override
      public void requestDone(RequestHandler<SuccessUnsuccessResponse> requestHandler,
          SuccessUnsuccessResponse response) {
        String title;
        String msg = null;

        // Any unsuccess message turns the whole result into an error. The messages are joined by
        // newlines, so ["A","B"] becomes "A\nB".
        if (response.getUnSuccessMessages() != null && response.getUnSuccessMessages().size() > 0) {
          title = getTranslatedString(R.string.Error).toString();

          for (String current : response.getUnSuccessMessages()) {
            if (msg == null) {
              msg = current;
            } else {
              msg += "\n";
              msg += current;
            }
          }
        } else {
          title = getTranslatedString(R.string.addAllToCartFormOrderTitle).toString();
          msg = response.getSuccessMessage();
          // A missing or empty success message falls back to the translated ArticleAdded text.
          if (msg == null || msg.length() < 1) {
            msg = getTranslatedString(R.string.ArticleAdded).toString();
          }
        }

        // The cart counter is refreshed only for cart adds. It is refreshed after errors too,
        // because this check sits outside the error branch.
        if (partslist == null) {
          updateCartCntWithRequest();
        }

        nonClosingDlg(title, msg);
      }
    };

    final RequestHandler<SuccessUnsuccessResponse> requestHandler = new JsonRequestHandler<SuccessUnsuccessResponse>(
        requestCaller, SuccessUnsuccessResponse.class, true);
    final RequestParameter params = new RequestParameter("addAllFromDocumentToCart");
    params.addParameter(new StringPair("order_entity_id", order.getOrderEntityId()));
    params.addParameter(new StringPair("wws_document_number", order.getWwsDocumentNumber()));
    params.addParameter(new StringPair("doc_type", order.getDocType()));
    // The cart sends cart_id 1; a parts list sends cart_id 3 plus its partslist_id.
    if (partslist == null) {
      params.addParameter(new StringPair("cart_id", 1));
    } else {
      params.addParameter(new StringPair("cart_id", 3));
      params.addParameter(new StringPair("partslist_id", partslist.getPartslistId()));
    }

    requestHandler.execute(params);
  }

  private void fillAddresses() {

    // For initial items
    final List<Map<String, CharSequence>> groupData = new ArrayList<Map<String, CharSequence>>() {
      {
        add(new HashMap<String, CharSequence>() {
          {
            put("ROOT_NAME", getTranslatedString("DeliveryAddress"));
          }
        });
        add(new HashMap<String, CharSequence>() {
          {
            put("ROOT_NAME", getTranslatedString("InvoiceAddress"));
          }
        });
      }
    };

    // For delivery address
    final List<List<Map<String, String>>> listOfChildGroups = new ArrayList<List<Map<String, String>>>();
    // Each group has exactly one child row holding the three address lines. The CHILD_ keys bind
    // these lines to the text views of the body layout.
    final List<Map<String, String>> childGroupForFirstGroupRow = new ArrayList<Map<String, String>>() {
      {
        add(new HashMap<String, String>() {
          {
            put("CHILD_NAME", detailedOrder.getShippingAddress().getFullName());
            put("CHILD_STREET", detailedOrder.getShippingAddress().getStreet());
            put("CHILD_CITY", detailedOrder.getShippingAddress().getCityAndPostcode());
          }
        });
      }
    };
    listOfChildGroups.add(childGroupForFirstGroupRow);

    // For invoice address
    final List<Map<String, String>> childGroupForSecondGroupRow = new ArrayList<Map<String, String>>() {
      {
        add(new HashMap<String, String>() {
          {
            put("CHILD_NAME", detailedOrder.getBillingAddress().getFullName());
            put("CHILD_STREET", detailedOrder.getBillingAddress().getStreet());
            put("CHILD_CITY", detailedOrder.getBillingAddress().getCityAndPostcode());
          }
        });
      }
    };
    listOfChildGroups.add(childGroupForSecondGroupRow);

    // Create adapter and set adapter
    final SimpleExpandableListAdapter eAdapter = new SimpleExpandableListAdapter(this, groupData,
        R.layout.list_header_address, new String[]{"ROOT_NAME"}, new int[]{R.id.list_header},
        listOfChildGroups, R.layout.list_body_adress,
        new String[]{"CHILD_NAME", "CHILD_STREET", "CHILD_CITY"}, new int[]{R.id.list_body_name,
            R.id.list_body_street, R.id.list_body_city});
    expListView.setAdapter(eAdapter);
    ViewHelper.mkListViewFullSize(expListView);
  }

  @Override
  public void onGroupCollapse(int groupPosition) {
    // The cast requires the list's parent to be a LinearLayout, otherwise it throws
    // ClassCastException.
    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) expListView.getLayoutParams();
    // Resets to wrap_content, then mkListViewFullSize recomputes the height for the collapsed
    // content.
    param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
    expListView.setLayoutParams(param);
    ViewHelper.mkListViewFullSize(expListView);
    expListView.refreshDrawableState();
    scrollView.refreshDrawableState();
  }

  @Override
  public void onGroupExpand(int groupPosition) {
    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) expListView.getLayoutParams();
    // Doubles the current height so the opened child has room before mkListViewFullSize adjusts
    // it; for example, 200px becomes 400px.
    param.height = expListView.getHeight() * 2;
    expListView.setLayoutParams(param);
    ViewHelper.mkListViewFullSize(expListView);
    expListView.refreshDrawableState();
    scrollView.refreshDrawableState();
  }

  private class OtherDocsArrayAdapter extends
      SimpleViewCachingArrayAdapter<DetailedOrder.OtherDocumentEntry> {
    public OtherDocsArrayAdapter(Context context, int textViewResourceId,
        List<DetailedOrder.OtherDocumentEntry> objects) {
      super(context, textViewResourceId, objects);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
      // Inflate
      final LayoutInflater inflater = (LayoutInflater) OrderDetailActivity.this.context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflates a new row on every call; any reuse of rows is left to
      // SimpleViewCachingArrayAdapter.
      final View rowView = inflater.inflate(R.layout.list_item_other_docs, parent, false);
      // Get document
      final DetailedOrder.OtherDocumentEntry item = getItem(position);
      final int docTypeInt = item.getDocTypeInt();
      final String docNo = item.getDocNo();

      // TextViews
      ViewHelper.setTextView(rowView, R.id.doc_type, item.getDocTypeStr());
      ViewHelper.setTextView(rowView, R.id.doc_no, docNo);

      // Click listener
      rowView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Replaces this screen with one for the related document. The new Order is a plain
          // Order, so the new activity loads its details through startRequest.
          final Intent intent = new Intent(OrderDetailActivity.this, OrderDetailActivity.class);
          Order tmpOrder = new Order(docTypeInt, detailedOrder.getOrderEntityId(), docNo);
          intent.putExtra("order", tmpOrder);
          // Finishing before starting leaves only the new detail screen in place of this one on
          // the back stack.
          finish();
          startActivity(intent);
          overridePendingTransition(0, 0);
        }
      });

      return rowView;
    }
  }

  private class OrderItemArrayAdapter extends
      SimpleViewCachingArrayAdapter<OrderItem> {
    public OrderItemArrayAdapter(Context context, int textViewResourceId,
        List<OrderItem> objects) {
      super(context, textViewResourceId, objects);
    }

    @Override
    public View createView(final int position, View convertView, ViewGroup parent) {
      // Inflate
      final LayoutInflater inflater = (LayoutInflater) OrderDetailActivity.this.context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      final View rowView = inflater.inflate(R.layout.list_item_order_position, parent, false);

      // Translates the static labels of the freshly inflated row before any values are set.
      TranslationHelper.getTranslationHelper().translateView(rowView);

      final OrderItem orderItem = getItem(position);
      final String sku = orderItem.getSku();

      // Position numbers start at 1, so list position 0 shows "1".
      ViewHelper.setTextView(rowView, R.id.pos_number, "" + (position + 1));
      ViewHelper.setTextView(rowView, R.id.sku, sku);
      // Each amount is shown as the order's currency, a space, then the value.
      ViewHelper.setTextView(rowView, R.id.price,
          detailedOrder.getCurrency() + " " + orderItem.getPrice());
      ViewHelper.setTextView(rowView, R.id.name, orderItem.getName());
      ViewHelper.setTextView(rowView, R.id.amount, orderItem.getQty());
      ViewHelper.setTextView(rowView, R.id.row_total,
          detailedOrder.getCurrency() + " " + orderItem.getRowTotal());

      rowView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          final Intent intent = new Intent(OrderDetailActivity.this, ProductDetailActivity.class);
          intent.putExtra("sku", sku);
          startActivity(intent);
          overridePendingTransition(0, 0);
        }
      });

      return rowView;
    }
  }
}
