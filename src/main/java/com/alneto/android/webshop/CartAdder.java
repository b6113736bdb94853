/*
 * Adds an article to the cart or to a parts list in two server steps. execute sends a JSON
 * checkAddToCart request, and only a valid reply leads to the XML addToCart request. An invalid
 * reply passes any suggested drum or quantity to the ValuesCorrection and shows the server's
 * messages. After the add, a confirmation dialog appears and the optional CartActualisationWhenOk
 * receives the returned cart; all requests and dialogs use the given activity.
 */
package com.alneto.android.webshop;

import android.app.Activity;
import android.app.AlertDialog;

import com.alneto.android.webshop.helper.TranslationHelper;
import com.alneto.android.webshop.net.JsonRequestHandler;
import com.alneto.android.webshop.net.RequestCaller;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.RequestParameter;
import com.alneto.android.webshop.net.StringPair;
import com.alneto.android.webshop.net.XmlRequestHandler;
import com.alneto.android.webshop.net.response.Cart;
import com.alneto.android.webshop.net.response.CheckAddToCartResponse;

public class CartAdder
{
    /**
     * cart_id sent for a plain cart add; PARTSLIST_CART_ID is sent instead when a parts list is
     * the target.
     */
    private static final int CART_ID = 1;
    
    private static final int PARTSLIST_CART_ID = 3; 
    /**
     * Marks an add to the normal cart; this value is still sent as partslist_id in that case.
     */
    public static final int NO_PARTSLIST = -1; 
    
    private int partslistID = NO_PARTSLIST;
    private String sku;
    private int quantity;
    private String drumId;
    private Activity activity;
    /**
     * Must be non-null whenever the check reply proposes a new drum or quantity, since it is
     * called without a null check.
     */
    private ValuesCorrection correction;
    /**
     * May be null, which skips the cart update after a successful add.
     */
    private CartActualisationWhenOk cartActualisationWhenOk;
    
    public CartAdder(int partslistID, String sku, int quantity, String drumId, Activity activity, ValuesCorrection correction, CartActualisationWhenOk cartActualisationWhenOk) {
        this.partslistID = partslistID;
        this.sku = sku;
        this.quantity = quantity;
        this.drumId = drumId;
        this.activity = activity;
        this.correction = correction;
        this.cartActualisationWhenOk = cartActualisationWhenOk;
    }
    
    public CartAdder(String sku, int quantity, String drumId, Activity activity, ValuesCorrection correction, CartActualisationWhenOk cartActualisationWhenOk) {
        // Targets the normal cart.
        this(NO_PARTSLIST, sku, quantity, drumId, activity, correction, cartActualisationWhenOk);
    }
    
    public void execute() {
        DoCheckAddToCart caller = new DoCheckAddToCart();
        
        caller.call();
    }
    
    private class DoCheckAddToCart implements RequestCaller<CheckAddToCartResponse>
    {
        public void call()
        {
            RequestHandler<CheckAddToCartResponse> requestHandler = new JsonRequestHandler<CheckAddToCartResponse>(this,
                    CheckAddToCartResponse.class, activity);

            RequestParameter params = new RequestParameter("checkAddToCart", new StringPair("article_id", sku),
                    new StringPair("quantity", Integer.toString(quantity)));
            // drum_id is only sent when a drum is given, in both the check and the add request.
            if (drumId != null)
            {
                params.addParameter(new StringPair("drum_id", drumId));
            }
            
            requestHandler.execute(params);
        }

        @Override
        public void requestDone(RequestHandler<CheckAddToCartResponse> requestHandler,
                CheckAddToCartResponse response)
        {
            if (response.isValid())
            {
                DoAddToCart caller2 = new DoAddToCart();
                caller2.call();
            }
            else
            {
                // The SKU is set before any new drum or quantity, and only when at least one of
                // them is present.
                if (response.isSetNewDrum() || response.isSetNewQuantity())
                {
                    correction.setSku(sku);
                }
                
                if (response.isSetNewDrum())
                {
                    correction.setNewDrumId(response.getNewDrumId());
                }
                
                if (response.isSetNewQuantity())
                {
                    correction.setNewQuantity(response.getNewQuantity());
                }
                
                if (response.hasMessages())
                {
                    // All messages are joined, each followed by a newline, e.g. the messages A and
                    // B give A, newline, B, newline.
                    String msg = "";
                    for (String line: response.getMessages())
                    {
                        msg += line;
                        msg += "\n";
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(msg);
                    builder.setPositiveButton(TranslationHelper.getTranslationHelper().get(activity, R.string.OK),
                            null);
                    AlertDialog dlg = builder.create();
                    dlg.show();
                }
            }
        }
    }
    
    private class DoAddToCart implements RequestCaller<Cart>
    {
        public void call()
        {
            RequestHandler<Cart> requestHandler = new XmlRequestHandler<Cart>(this, Cart.class, activity);

            // partslistID picks the cart id: -1 sends cart_id 1, and any other value sends cart_id
            // 3 together with that partslist_id.
            RequestParameter params = new RequestParameter("addToCart", new StringPair("article_id", sku),
                    new StringPair("quantity", quantity), new StringPair("cart_id", partslistID == NO_PARTSLIST ? CART_ID : PARTSLIST_CART_ID),
                    new StringPair("partslist_id", partslistID));
            if (drumId != null)
            {
                params.addParameter(new StringPair("drum_id", drumId));
            }
            
            requestHandler.execute(params);
        }

        @Override
        public void requestDone(RequestHandler<Cart> requestHandler, Cart response)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The confirmation text depends on whether the article went to the cart or to a parts
            // list.
            if (partslistID == NO_PARTSLIST)
            {
                builder.setMessage(TranslationHelper.getTranslationHelper().get(activity, R.string.ArticleAdded));
            }
            else
            {
                 builder.setMessage(TranslationHelper.getTranslationHelper().get(activity, R.string.ArticleAddedToPartslist));
            }
            builder.setPositiveButton(TranslationHelper.getTranslationHelper().get(activity, R.string.OK), null);
            AlertDialog dlg = builder.create();
            dlg.show();

            if (cartActualisationWhenOk != null) {
                cartActualisationWhenOk.actualizeCart(response, partslistID); 
            }
        }
    }
    
    public interface ValuesCorrection
    {
        void setSku(String sku);
        void setNewDrumId(String drumId);
        void setNewQuantity(int newQuantity);
    }
    
    public interface CartActualisationWhenOk
    {
        void actualizeCart(Cart cart, int partslistID); 
    }
}
