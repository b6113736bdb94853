/*
 * Shows the shopping cart in a list and keeps it in step with the server. Every cart change that
 * goes through this activity's own requests lands in requestDone, which stores the cart, rebuilds
 * the list adapter and updates the shared cart count. These changes are loading the cart, setting
 * a quantity and removing an article; quick-adds come back instead through actualizeCart via
 * CartAdder. The pickup flag is switched by two toggles and chooses which stock figure each row is
 * checked against and which stock panels it shows. It is also handed on when checkout starts, and
 * the adapter appends two rows after the articles for a subtotal and a remark.
 */
package com.alneto.android.webshop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alneto.android.webshop.helper.DataHolder;
import com.alneto.android.webshop.helper.ProductHelper;
import com.alneto.android.webshop.helper.SimpleViewCachingArrayAdapter;
import com.alneto.android.webshop.helper.TranslationHelper;
import com.alneto.android.webshop.net.JsonRequestHandler;
import com.alneto.android.webshop.net.RequestCaller;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.RequestParameter;
import com.alneto.android.webshop.net.StringPair;
import com.alneto.android.webshop.net.XmlRequestHandler;
import com.alneto.android.webshop.net.response.Cart;
import com.alneto.android.webshop.net.response.CartArticle;
import com.alneto.android.webshop.net.response.CheckAddToCartResponse;
import com.alneto.android.webshop.net.response.CheckoutInfo;
import com.alneto.android.webshop.net.response.Offer;

import java.util.ArrayList;
import java.util.List;

public class CartActivity extends AbstractQuickaddAndEditActivity implements RequestCaller<Cart>
{
    private static final String LOG_MARKER = "CartActivity";

    private ListView listView;
    private ToggleButton togglePickup;
    private ToggleButton toggleDelivery;
    private Button buttonBuy;
    private Button buttonOffer;
    /**
     * True when the customer picks up the goods and false for delivery; it starts as delivery and
     * drives the stock check in isQuantityOk, the row panels and the checkout extra.
     */
    private boolean pickup = false;
    private boolean canAddToCart = false;
    /**
     * Application context, used by the adapter to inflate the summary rows, build article rows and
     * read colors.
     */
    private Context context;

    /**
     * Latest cart from the server; it is null until the first cart reply, so refreshUI,
     * isQuantityOk and row creation depend on a cart having arrived.
     */
    private Cart cart;

    private CartArticleAndMoreArrayAdapter adapter;
    /**
     * Currency with one leading space, set on each reply handled by requestDone and passed to
     * every article row builder.
     */
    private String currencyWithLeadingBlank;
    /**
     * Guards the buy and offer listeners, because requestDone runs after every cart reply but the
     * listeners must be attached only once.
     */
    private boolean listenersAdded = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cart, R.layout.tab_cart);

        context = getApplicationContext();
        
        togglePickup = (ToggleButton) findViewById(R.id.toggle_button_pickup);
        toggleDelivery = (ToggleButton) findViewById(R.id.toggle_button_delivery);
        // Exactly one of the two toggles starts checked, matching the initial delivery mode.
        togglePickup.setChecked(pickup);
        toggleDelivery.setChecked(!pickup);

        buttonOffer = (Button) findViewById(R.id.button_offer);
        buttonBuy = (Button) findViewById(R.id.button_buy);

        listView = (ListView) findViewById(R.id.cartList);

        // Loads the cart for the launching intent; the list stays empty until the reply reaches
        // requestDone.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Reloads the cart also when the running activity receives a new intent.
        handleIntent(intent);
    }

    @Override
    protected void handleIntent(Intent intent)
    {
        super.handleIntent(intent);      
        requestCart();
    }

    @Override
    public void changeArticleQuantity(String sku, final String qty)
    {
        // The check reply decides the quantity actually sent: a corrected quantity from the server
        // replaces the typed one, e.g. a typed 7 corrected to 5 sends setQuantity with 5.
        RequestCaller<CheckAddToCartResponse> checkAddToCartCaller = new RequestCaller<CheckAddToCartResponse>()
        {

            @Override
            public void requestDone(RequestHandler<CheckAddToCartResponse> checkAddToCartHandler,
                    CheckAddToCartResponse response)
            {
                String finalQty = qty;
                
                if (response.isSetNewQuantity())
                {
                    // quantity was corrected. 
                    finalQty = Integer.toString(response.getNewQuantity());
                }
                               
                // Only the first message is shown, and the quantity is still set afterwards
                // whatever the message says.
                if (response.hasMessages()) {
                    // some error message --> show
                    String msg = response.getMessages().get(0); 
                    AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
                    builder.setMessage(msg);
                    builder.setPositiveButton(TranslationHelper.getTranslationHelper().get(CartActivity.this,
                                    R.string.OK), null);
                    AlertDialog dlg = builder.create();
                    dlg.show();
                }

                // The setQuantity reply is a Cart handed to this activity's requestDone, which
                // redraws the list with the new totals.
                RequestHandler<Cart> setQuantityHandler = new XmlRequestHandler<Cart>(CartActivity.this, Cart.class,
                    false);

                RequestParameter params = new RequestParameter("setQuantity", new StringPair("article_id", sku),
                        new StringPair("quantity", finalQty));

                setQuantityHandler.execute(params);
            }

        };
        
        // The check runs first, and setQuantity is only sent from inside its reply, so the two
        // requests follow one another.
        RequestHandler<CheckAddToCartResponse> checkAddToCartHandler = new JsonRequestHandler<CheckAddToCartResponse>(
                checkAddToCartCaller, CheckAddToCartResponse.class, false);

        RequestParameter params = new RequestParameter("checkAddToCart", new StringPair("article_id", sku),
                new StringPair("quantity", qty));

        checkAddToCartHandler.execute(params);
    }
    
    @Override
    public void deleteArticle(String sku)
    {
        // Removal also replies with the updated cart, so requestDone refreshes the list and the
        // cart count.
        RequestHandler<Cart> requestHandler = new XmlRequestHandler<Cart>(this, Cart.class, false);

        RequestParameter params = new RequestParameter("removeFromCart", new StringPair("article_id", sku));

        requestHandler.execute(params);
    }

    @Override
    protected void refreshUI()
    {
        // refresh list
        listView.setAdapter(null);
        // Builds a new adapter from the current cart instead of reusing the old one, so every row
        // is created again; a cart must already have been loaded.
        adapter = new CartArticleAndMoreArrayAdapter(this, 0, cart.getCartArticleList());
        listView.setAdapter(adapter);
    }
    
    private void requestCart()
    {
        // The reply arrives asynchronously in requestDone, with this activity as caller.
        RequestHandler<Cart> requestHandler = new XmlRequestHandler<Cart>(this, Cart.class);

        RequestParameter params = new RequestParameter("getCart");

        requestHandler.execute(params);      
    }
    
    @Override
    public void requestDone(RequestHandler<Cart> requestHandler, Cart response)
    {
        super.requestDone();

        cart = response;
        // E.g. the currency EUR becomes the string " EUR".
        currencyWithLeadingBlank = " " + cart.getCurrency();       
        
        adapter = new CartArticleAndMoreArrayAdapter(this, 0, cart.getCartArticleList());

        listView.setAdapter(adapter);

        if (!listenersAdded) {
            buttonBuy.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    onBuy();
                }
            });
            buttonOffer.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    onOffer();
                }
            });
            listenersAdded = true;
        }
        // The count is the number of article lines, not the sum of their quantities; it is stored
        // in DataHolder and the shown count is then refreshed.
        int cnt = cart.getCartArticleList().size();
        DataHolder.setCartCount(cnt);
        updateUiCartCntFromUserInfo();
    } 

    public void onToggleClicked(View view)
    {
        // The toggles act as a pair: pressing either one sets pickup and forces the other to the
        // opposite state, e.g. unchecking delivery gives pickup true and checks the pickup toggle.
        boolean on = ((ToggleButton) view).isChecked();
        if (view == togglePickup)
        {
            pickup = on;
            toggleDelivery.setChecked(!pickup);
        }
        else
        {
            pickup = on ? false : true;
            togglePickup.setChecked(pickup);
        }
        // Existing rows are restyled in place instead of rebuilding the adapter; this needs the
        // adapter from a first cart reply.
        adapter.updateAllPickupDeliveryState();
    }

    @Override
    protected void doQuickAdd()
    {
        String sku = editTextSku.getText().toString();
        String qty = editTextQty.getText().toString();

        
        // A blank or non-numeric quantity falls back to 1, e.g. an empty field or "abc" adds a
        // quantity of 1.
        int qtyInt = 1;
        try
        {
            qtyInt = Integer.parseInt(qty);
        }
        catch (NumberFormatException e)
        {
        }
        
        // This activity is passed three times: as host for dialogs, as receiver of server
        // corrections and as target of actualizeCart after a successful add.
        CartAdder adder = new CartAdder(sku, qtyInt, drumId, this, this, this); 
        adder.execute();
    }
    
    private void onBuy()
    {

        RequestCaller<CheckoutInfo> caller = new RequestCaller<CheckoutInfo>()
        {
            @Override
            public void requestDone(RequestHandler<CheckoutInfo> requestHandler, CheckoutInfo response)
            {
                // A reply that is not ok does nothing here, and no checkout screen opens.
                if (response.isOk())
                {
                    Intent intent = new Intent(CartActivity.this, CheckoutActivity.class);

                    intent.putExtra("checkout_url", response.getUrl());
                    // The current pickup choice travels with the checkout URL to the next screen.
                    intent.putExtra("checkout_pickup", pickup);

                    startActivity(intent);

                    // Zero for both animations makes the switch to checkout instant.
                    overridePendingTransition(0, 0);
                }
            }
        };
        
        // The checkout URL is requested anew on every buy tap.
        RequestHandler<CheckoutInfo> requestHandler = new XmlRequestHandler<CheckoutInfo>(caller, CheckoutInfo.class, this);

        RequestParameter params = new RequestParameter("getCheckoutUrl");

        requestHandler.execute(params);

    }

    private void onOffer()
    {
        RequestHandler<Offer> requestHandler = new XmlRequestHandler<Offer>(offerCaller, Offer.class, this);

        RequestParameter params = new RequestParameter("makeOffer");

        requestHandler.execute(params);        
    }
    
    /**
     * Handles the makeOffer reply: success reloads the cart, and either outcome shows a translated
     * dialog with an OK button.
     */
    private RequestCaller<Offer> offerCaller = new RequestCaller<Offer>()
    {
        @Override
        public void requestDone(RequestHandler<Offer> requestHandler, Offer response)
        {
            int msgId;
            if (response.isOk())
            {
                msgId = R.string.OfferRequestDialog;
                
                // refresh cart
                requestCart();
            }
            else {
                msgId = R.string.OfferRequestError;
            }
            
            AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
            builder.setMessage(getTranslatedString(msgId));
            builder.setPositiveButton(getTranslatedString(R.string.OK), null);
            AlertDialog dlg = builder.create();
            dlg.show();
        } 
    };
    

    /**
     * Compares an article's cart quantity with the stock for the current mode, pickup quantity
     * when picking up and maximum delivery quantity otherwise; e.g. 5 in the cart against a pickup
     * stock of 4 gives false. Positions past the article list are logged and count as ok.
     */
    boolean isQuantityOk(int pos)
    {
        if (pos >= cart.getCartArticleList().size())
        {
            Log.e(LOG_MARKER, "pos = " + pos + " size = " + cart.getCartArticleList().size());                

        }
        else
        {
            CartArticle cartArticle = cart.getCartArticleList().get(pos);
            double stockQty;
            if (pickup)
                stockQty = cartArticle.getProduct().getPickupQuantity();
            else
                stockQty = cartArticle.getProduct().getMaxDeliveryQuantity();
            double cartQty = cartArticle.getQuantity();
            return cartQty <= stockQty; 
        }
        
        return true;              
    }

    
    /**
     * @param objects The objects to represent in the ListView.
     */
    private static List<CartArticle> mkEnrichtedArray(List<CartArticle> objects)
    {
        // Copies into a new list so the cart's own list is not extended by the two placeholders.
        List<CartArticle> objectsAndMore = new ArrayList<CartArticle>();
        objectsAndMore.addAll(objects);
        // add two empty entries at the end. They stand for the subtotal line and the remark line
        objectsAndMore.add(null);
        objectsAndMore.add(null);
        return objectsAndMore;
    }

    /**
     * Receives the cart from a successful addToCart reply via CartAdder. It redraws the list and
     * the cart count like requestDone but leaves the currency string and the button listeners as
     * they are.
     */
    @Override
    public void actualizeCart(Cart cart, int partslistID) {
        super.actualizeCart(cart, partslistID);
        this.cart = cart;
        // refresh list
        listView.setAdapter(null);
        adapter = new CartArticleAndMoreArrayAdapter(this, 0, cart.getCartArticleList());
        listView.setAdapter(adapter);

        int cnt = cart.getCartArticleList().size();
        DataHolder.setCartCount(cnt);
        updateUiCartCntFromUserInfo();
    }

    /**
     * List adapter whose entries are the cart articles followed by two null placeholders;
     * createView picks the row type from the position.
     */
    private class CartArticleAndMoreArrayAdapter extends SimpleViewCachingArrayAdapter<CartArticle>
    {
        /**
         * Total entry count including the two extra rows; e.g. 3 articles give 5, so position 3 is
         * the subtotal and position 4 the remark.
         */
        private int allViewSize = -1;
        
        public CartArticleAndMoreArrayAdapter(Context context, int resource, List<CartArticle> objects)
        {
            super(context, resource, mkEnrichtedArray(objects));
            // objects.size() + 2, because we show two extra lines at the end for the subtotal and the remark
            allViewSize = objects.size() + 2;
        }
        
        @Override
        public long getItemId(int position) {
            // Ids are the positions themselves, which stays consistent because each cart change
            // builds a new adapter.
            return position;
        }
        
        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent)
        {
            View rowView;

            if (position == allViewSize - 2)
            {
                // special line with the subtotal
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_line_subtotal, parent, false);
                TranslationHelper.getTranslationHelper().translateView(rowView);

                // The subtotal is the gross price, a space and the currency, e.g. 12.5 and EUR
                // give "12.5 EUR".
                String subtotal = cart.getGrossprice() + " " + cart.getCurrency();

                TextView textSubtotal = (TextView) rowView.findViewById(R.id.text_subtotal);

                textSubtotal.setText(subtotal);
            }
            else if (position == allViewSize - 1)
            {
                // special line with the remark below the subtotal
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_line_subtotal_remark, parent, false);
                TranslationHelper.getTranslationHelper().translateView(rowView);
            }
            else
            {
                CartArticle cartArticle = getItem(position);
                // In edit mode the row gets quantity and delete controls tied to the article's
                // SKU; otherwise the plain row is styled for stock and delivery mode.
                if (isEditMode)
                {
                    rowView = ProductHelper.createCartListEditView(cartArticle, context, position, parent);
                    setListenersForEditRow(rowView, cartArticle.getProduct().getSku(), R.id.icon, R.id.button_minus,
                            R.id.button_real_delete, R.id.text_qty);
                }
                else
                {
                    rowView = ProductHelper.createCartListView(cartArticle, context, position, parent,
                            currencyWithLeadingBlank, CartActivity.this);
                    updatePickupDeliveryState(rowView, position);
                }
            }
            return rowView;
        }
        
        private void updatePickupDeliveryState(View view, int pos)
        {
            // A cart quantity above the stock turns label and quantity red and shows the
            // exclamation mark; INVISIBLE keeps the mark's space so the row layout does not shift.
            boolean qtyOk = isQuantityOk(pos);

            View exclamationMark = view.findViewById(R.id.exclamation_mark);
            TextView labelQty = (TextView) view.findViewById(R.id.label_amount);
            TextView textQty = (TextView) view.findViewById(R.id.text_qty);

            if (qtyOk)
            {
                exclamationMark.setVisibility(View.INVISIBLE);
                labelQty.setTextColor(context.getResources().getColor(R.color.alneto_textcolor));
                textQty.setTextColor(context.getResources().getColor(R.color.alneto_textcolor));
            }
            else
            {
                exclamationMark.setVisibility(View.VISIBLE);
                labelQty.setTextColor(context.getResources().getColor(R.color.alneto_red));
                textQty.setTextColor(context.getResources().getColor(R.color.alneto_red));
            }

            View pPickup = view.findViewById(R.id.layoutStockInfo1);
            View pDelivery1 = view.findViewById(R.id.layoutStockInfo2);
            View pDelivery2 = view.findViewById(R.id.layoutStockInfo3);
            View pDelivery3 = view.findViewById(R.id.layoutStockInfo4);
            // Only one group is visible, either the pickup stock panel or the delivery panels, and
            // GONE frees the space of the hidden group. The second and third delivery panels may
            // be absent from a row, hence the null checks.
            int visibilityPickup = pickup ? View.VISIBLE : View.GONE;
            int visibilityDelivery = pickup ? View.GONE : View.VISIBLE;
            pPickup.setVisibility(visibilityPickup);
            pDelivery1.setVisibility(visibilityDelivery);
            if (pDelivery2 != null)
            {
                pDelivery2.setVisibility(visibilityDelivery);
            }
            if (pDelivery3 != null)
            {
                pDelivery3.setVisibility(visibilityDelivery);
            }
        }
        
        public void updateAllPickupDeliveryState()
        {
            List<View> list = getCachedViews();

            // The last two cached views are skipped, and index i is used as the article position
            // for the stock check.
            int cnt = list.size() - 2;
            for (int i = 0; i < cnt; ++i)
            {
                updatePickupDeliveryState(list.get(i), i);
            }            
        }        
    }
}
