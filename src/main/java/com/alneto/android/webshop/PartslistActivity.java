/*
 * Shows one parts list loaded from the server and lets the user change quantities, delete
 * articles, quick-add an article by SKU and copy the whole list into the cart. The list ID arrives
 * as the "partslist_id" intent extra. A "getPartslist" or "setPartslistQuantity" request returns a
 * Partslist to requestDone, which stores it, enables the add-all button only for a non-empty list
 * and rebuilds the rows through refreshUI. Deletions change the stored list in place instead of
 * reloading it, and actualizeCart simply reloads the list.
 */
package com.alneto.android.webshop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.alneto.android.webshop.helper.SimpleViewCachingArrayAdapter;
import com.alneto.android.webshop.helper.TranslationHelper;
import com.alneto.android.webshop.helper.ViewHelper;
import com.alneto.android.webshop.net.JsonRequestHandler;
import com.alneto.android.webshop.net.RequestCaller;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.RequestParameter;
import com.alneto.android.webshop.net.StringPair;
import com.alneto.android.webshop.net.response.Cart;
import com.alneto.android.webshop.net.response.GenericComplexObject;
import com.alneto.android.webshop.net.response.Partslist;
import com.alneto.android.webshop.net.response.Product;
import com.alneto.android.webshop.net.response.SuccessUnsuccessResponse;

import java.util.List;

public class PartslistActivity extends AbstractQuickaddAndEditActivity implements RequestCaller<Partslist> {

    private ListView list;
    private Button addToCartButton;
    private Context context;
    /**
     * Read once in onCreate and sent with every request; Bundle.getInt gives 0 when the bundle
     * exists but has no such key.
     */
    private int partslistID;
    /**
     * Null until the first Partslist reply arrives; after that refreshUI, the add-all handler and
     * deleteArticle all read it.
     */
    private Partslist partslist;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partslist);
        context = getApplicationContext();
        list = (ListView) findViewById(R.id.listViewPartsList);
        initAddToCartButton();
        Bundle extras = getIntent().getExtras();
        // Without extras there is no list to show, so the activity closes itself instead of
        // sending a request.
        if (extras != null) {
            partslistID = extras.getInt("partslist_id");
            startRequest();
        } else {
            finish();
        }
    }

    private void initAddToCartButton() {
        addToCartButton = (Button) findViewById(R.id.buttonAddAllToCart);
        // Stays disabled until requestDone receives a list with at least one product.
        addToCartButton.setEnabled(false);
        addToCartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RequestCaller<SuccessUnsuccessResponse> c = new RequestCaller<SuccessUnsuccessResponse>() {

                    @Override
                    public void requestDone(RequestHandler<SuccessUnsuccessResponse> req,
                                            SuccessUnsuccessResponse resp) {
                        String title;
                        String text = null;
                        // Any non-empty failure list takes priority over a success message, and
                        // the failures are joined one per line, so messages "A" and "B" become
                        // "A\nB" under the Error title.
                        if (resp.getUnSuccessMessages() != null && resp.getUnSuccessMessages().size() > 0) {
                            title = getTranslatedString(R.string.Error).toString();
                            // collect all errors
                            for (String s : resp.getUnSuccessMessages()) {
                                if (text == null) {
                                    text = s;
                                } else {
                                    text += "\n";
                                    text += s;
                                }
                            }
                        } else {
                            title = getTranslatedString(R.string.addAllToCartFormPartslistTitle).toString();
                            text = resp.getSuccessMessage();
                            // A missing or empty success text is replaced by the translated
                            // default message.
                            if (text == null || text.length() < 1) {
                                text = getTranslatedString(R.string.addAllFromPartslistToCart).toString();
                            }
                        }
                        // The cart count is refreshed whatever the outcome, before the dialog is
                        // shown.
                        updateCartCntWithRequest();
                        nonClosingDlg(title, text);
                    }
                };
                RequestHandler<SuccessUnsuccessResponse> h = new JsonRequestHandler<SuccessUnsuccessResponse>(
                        c,
                        SuccessUnsuccessResponse.class, true);

                RequestParameter param = new RequestParameter("addAllFromPartslistToCart");
                param.addParameter(new StringPair("partslist__id", partslistID));
                // While no list is loaded the request carries cart_id 1; once a list is loaded it
                // carries cart_id 3 plus that list's own ID.
                if (partslist == null) {
                    param.addParameter(new StringPair("cart_id", 1));
                } else {
                    param.addParameter(new StringPair("cart_id", 3));
                    param.addParameter(new StringPair("partslist_id", partslist.getPartslistId()));
                }
                h.execute(param);
            }
        });
    }

    @Override
    protected void doQuickAdd() {
        String artNrString = editTextSku.getText().toString();
        String artQtyString = editTextQty.getText().toString();
        // Falls back to 1 when the field does not hold a whole number, so "" or "2x" adds one item
        // and "5" adds five.
        int artQty = 1;
        try {
            artQty = Integer.parseInt(artQtyString);
        } catch (NumberFormatException e) {
            // ignore
        }
        // Passes the current list ID and the drumId kept by the base class along with the entered
        // SKU and quantity.
        CartAdder ca = new CartAdder(partslistID, artNrString, artQty, drumId, this, this, this);
        ca.execute();
    }

    @Override
    protected void refreshUI() {
        // A new adapter is built on each refresh, so the rows pick up the current isEditMode value
        // and the latest products together.
        list.setAdapter(new ProductArrayAdapter(partslist.getProducts()));
    }

    @Override
    public void changeArticleQuantity(String sku, String newValue) {
        // The reply is a full Partslist handled by this activity's requestDone, so the screen is
        // redrawn from the server's state after the change.
        RequestHandler<Partslist> h = new JsonRequestHandler<Partslist>(this, Partslist.class, true);
        RequestParameter param = new RequestParameter("setPartslistQuantity");
        param.addParameter(new StringPair("partslist_id", partslistID));
        param.addParameter(new StringPair("article_id", sku));
        param.addParameter(new StringPair("quantity", newValue));
        h.execute(param);
    }

    @Override
    public void deleteArticle(final String sku) {
        RequestCaller<GenericComplexObject> c = new RequestCaller<GenericComplexObject>() {

            @Override
            public void requestDone(RequestHandler<GenericComplexObject> req, GenericComplexObject resp) {
                // Removes the row locally once the server answers instead of fetching the list
                // again; the reply's content is never inspected.
                partslist.removeProduct(sku);
                refreshUI();
            }
        };

        RequestHandler<GenericComplexObject> h = new JsonRequestHandler<GenericComplexObject>(c, GenericComplexObject.class, this);
        RequestParameter param = new RequestParameter("removeFromCartReturningJson");

        param.addParameter(new StringPair("cart_id", 3));
        param.addParameter(new StringPair("partslist_id", partslistID));
        param.addParameter(new StringPair("article_id", sku));
        h.execute(param);
    }

    @Override
    public void actualizeCart(Cart cart, int partslistID) {
        // Both arguments are ignored, and the list for this activity's own ID is fetched again.
        startRequest();
    }

    private void startRequest() {
        RequestHandler<Partslist> h = new JsonRequestHandler<Partslist>(this, Partslist.class, true);
        RequestParameter param = new RequestParameter("getPartslist");
        param.addParameter(new StringPair("partslist_id", partslistID));
        h.execute(param);
    }

    @Override
    public void requestDone(RequestHandler<Partslist> req, Partslist resp) {
        super.requestDone();
        partslist = resp;
        // Copying everything to the cart is only possible when the list holds at least one
        // product.
        addToCartButton.setEnabled(partslist.getProducts().size() > 0);
        refreshUI();
    }

    /**
     * Builds one row per product, switching between a read-only layout that opens product details
     * and an edit layout, depending on isEditMode.
     */
    private class ProductArrayAdapter extends SimpleViewCachingArrayAdapter<Product> {
        public ProductArrayAdapter(List<Product> items) {
            super(context, items);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.list_item_partslist_product, parent, false);
            TranslationHelper.getTranslationHelper().translateView(rowView);
            final Product model = getItem(position);
            Bitmap pic = model.getThumbnail();
            ViewHelper.setImageView(rowView, R.id.icon, pic);
            ViewHelper.setTextView(rowView, R.id.textHeader, model.getSku());
            ViewHelper.setTextView(rowView, R.id.textDescription, model.getDescription());
            // The int cast leaves no decimal part in the text, and the same number fills both the
            // read-only count view and the editable count view.
            ViewHelper.setTextView(rowView, R.id.textCount, "" + (int) model.getPartslistQuantity());
            ViewHelper.setTextView(rowView, R.id.text_qty, "" + (int) model.getPartslistQuantity());
            // The real delete button starts hidden in both modes; in edit mode its ID is passed to
            // setListenersForEditRow.
            ViewHelper.setViewEnabledAndVisibleOrGone(rowView, R.id.button_real_delete, false);
            if (isEditMode) {
                ViewHelper.setViewEnabledAndVisibleOrGone(rowView, R.id.button_minus, true);
                ViewHelper.setViewEnabledAndVisibleOrGone(rowView, R.id.countLayout, false);
                ViewHelper.setViewEnabledAndVisibleOrGone(rowView, R.id.countLayout4Edit, true);
                ViewHelper.setViewEnabledAndVisibleOrGone(rowView, R.id.text_qty, true);
                setListenersForEditRow(rowView, model.getSku(), R.id.icon, R.id.button_minus, R.id.button_real_delete, R.id.text_qty);
            } else {
                ViewHelper.setViewEnabledAndVisibleOrGone(rowView, R.id.button_minus, false);
                ViewHelper.setViewEnabledAndVisibleOrGone(rowView, R.id.countLayout, true);
                ViewHelper.setViewEnabledAndVisibleOrGone(rowView, R.id.countLayout4Edit, false);
                ViewHelper.setViewEnabledAndVisibleOrGone(rowView, R.id.text_qty, false);
                // Only read-only rows react to taps; a tap opens the detail screen for that row's
                // SKU.
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PartslistActivity.this, ProductDetailActivity.class);
                        intent.putExtra("sku", model.getSku());
                        startActivity(intent);
                        // Zero animation IDs turn off the activity transition.
                        overridePendingTransition(0, 0);
                    }
                });
            }
            return rowView;
        }
    }
}
