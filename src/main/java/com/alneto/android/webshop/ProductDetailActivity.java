/*
 * Shows one product's details, loaded by a "getArticle" request for the SKU passed in the "sku"
 * intent extra, and lets the user add it to the cart or to a parts list. onCreate reads the extras
 * and, when no user is logged in, may send the user through LoginActivity or a login dialog before
 * sendRequest runs. requestDone stores the DetailedProduct, fills the views through setViewData
 * and wires the buy, replacement and drum controls. Buying and parts-list adds check the quantity
 * with getIntQty and hand the SKU, quantity and selected drum id to a CartAdder. CartAdder reports
 * back through setNewQuantity, setNewDrumId and actualizeCart. Views and the product field are
 * only set in requestDone, so every later action depends on that response having arrived.
 */
package com.alneto.android.webshop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alneto.android.webshop.helper.DataHolder;
import com.alneto.android.webshop.helper.ProductHelper;
import com.alneto.android.webshop.helper.SimpleViewCachingArrayAdapter;
import com.alneto.android.webshop.helper.TranslationHelper;
import com.alneto.android.webshop.helper.ViewHelper;
import com.alneto.android.webshop.net.PdfDownloadAndView;
import com.alneto.android.webshop.net.RequestCaller;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.RequestParameter;
import com.alneto.android.webshop.net.StringPair;
import com.alneto.android.webshop.net.XmlRequestHandler;
import com.alneto.android.webshop.net.response.Cart;
import com.alneto.android.webshop.net.response.DetailedProduct;
import com.alneto.android.webshop.net.response.Drum;
import com.alneto.android.webshop.net.response.File;
import com.alneto.android.webshop.net.response.Partslist;
import com.alneto.android.webshop.net.response.Product;
import com.alneto.android.webshop.net.response.Stock;

import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Activity for a product_detail.
 */
public class ProductDetailActivity extends AbstractAddToPartslistActivity implements RequestCaller<DetailedProduct>, CartAdder.ValuesCorrection, CartAdder.CartActualisationWhenOk {
    // Debugging
    private static final String LOG_MARKER = "ProductListActivity";

    // fields
    private String sku;
    /**
     * Taken from the "hint_login" extra. When no user is logged in, a dialog offers to log in
     * before the product loads. It is cleared after a login round trip.
     */
    private boolean hintLogin = false;
    /**
     * Taken from the "force_login" extra. When no user is logged in, it opens the login screen
     * directly, and cancelling that screen closes this activity.
     */
    private boolean forceLogin = false;
    /**
     * Quantity from the "qty_scanned" extra, where -1 means none was given. A positive value makes
     * requestDone fill the quantity field and buy at once.
     */
    private int qty = -1;
    /**
     * Application context, used by the list adapters to get a LayoutInflater and to build
     * related-product rows.
     */
    private Context context;
    /**
     * Server response. It stays null until requestDone, and the drum dialog, the quantity check
     * and the callbacks all read it.
     */
    private DetailedProduct product;
    private EditText qtyText;
    private TextView textViewSelectedDrum;
    /**
     * Drum id sent with every CartAdder call. It is null when no drum is chosen or when the "no
     * drum" entry is picked.
     */
    private String selectedDrumId;
    private String replacingProductSku;
    private Button toReplacingProductButton;
    private View drumSelection;
    /**
     * Label of the current drum. It starts as the layout's default text of the drum label and is
     * compared with the dialog entries to preselect one.
     */
    private String selectedDrumDescription;
    /**
     * Row tapped in the drum dialog but not yet confirmed. A value of -1 means no row was tapped.
     */
    private int tmpSelection;
    private Button buyNowButton;
    /**
     * Root of the detail content. It stays hidden until requestDone so an empty page is never
     * shown.
     */
    private View layout;

    /**
     * Request code that links startActivityForResult in doLogin to the check in onActivityResult.
     */
    private static final int LOGIN_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail, R.layout.tab_catalog);
        context = getApplicationContext();
        layout = findViewById(R.id.whole_layout);
        layout.setVisibility(View.GONE);

        // get sku param
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sku = extras.getString("sku");
            hintLogin = extras.getBoolean("hint_login", false);
            forceLogin = extras.getBoolean("force_login", false);
            qty = extras.getInt("qty_scanned", -1);
        }
        // finish() does not stop onCreate, so the else branch keeps the request and the title from
        // using a null SKU.
        if (sku == null) {
            Log.e(LOG_MARKER, "no sku param got");
            finish();
        } else {
            // Login routing only applies to guests, and force_login takes precedence over
            // hint_login. A logged-in user, or a guest with neither flag, loads the product at
            // once.
            if (DataHolder.userInfo == null) {
                if (forceLogin) {
                    doLogin();
                } else if (hintLogin) {
                    askLogin();
                } else {
                    sendRequest();
                }
            } else {
                sendRequest();
            }
            Log.d(LOG_MARKER, "sku " + sku + " param got");
            setTitle(sku);
        }
    }

    private void sendRequest() {
        // The handler parses the XML reply into a DetailedProduct and passes it to requestDone,
        // because this activity is its RequestCaller.
        RequestHandler<DetailedProduct> requestHandler = new XmlRequestHandler<>(this, DetailedProduct.class);
        // The activity's SKU is sent as the "article_id" parameter of the "getArticle" call.
        RequestParameter params = new RequestParameter("getArticle", new StringPair("article_id", sku));
        requestHandler.execute(params);
    }

    private void doLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        // Asks LoginActivity to come back here. Its result arrives in onActivityResult under
        // LOGIN_REQUEST.
        i.putExtra("return_to_sender", true);
        startActivityForResult(i, LOGIN_REQUEST);
    }

    private void askLogin() {
        String title = getTranslatedString(R.string.ScannerSearchLoginTitle).toString();
        String msg = getTranslatedString(R.string.ScannerSearchHint).toString();
        String button2 = getTranslatedString(R.string.Login).toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setMessage(msg);
        // "OK" means continue as a guest: it closes the dialog and loads the product without
        // logging in.
        builder.setNegativeButton(getTranslatedString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                sendRequest();
            }
        });
        // "Login" closes the dialog and opens the login screen. The product then loads in
        // onActivityResult.
        builder.setPositiveButton(button2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                doLogin();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOGIN_REQUEST) {
            // Only a cancelled forced login closes the activity. A cancelled hinted login still
            // loads the product as a guest, and so does any other result.
            if ((resultCode == RESULT_CANCELED) && forceLogin) {
                finish();
            } else {
                sendRequest();
                // Clearing the flags means a later login result is no longer treated as forced.
                forceLogin = false;
                hintLogin = false;
            }
        }
    }

    @Override
    public void requestDone(RequestHandler<DetailedProduct> requestHandler, DetailedProduct response) {
        product = response;
        layout.setVisibility(View.VISIBLE);
        // show data
        setViewData();

        // The label is "Amount" plus the unit in parentheses when the unit is non-empty. For
        // example, unit "m" gives "Amount (m)", and an empty or null unit gives just "Amount".
        String s = "" + getTranslatedString(R.string.Amount);
        if (product.getQuantityUnit() != null && product.getQuantityUnit().length() > 0) {
            s += " (" + product.getQuantityUnit() + ")";
        }

        ((TextView) findViewById(R.id.text_edit_qty)).setText(s);
        qtyText = (EditText) findViewById(R.id.edit_qty);
        buyNowButton = (Button) findViewById(R.id.button_buy_now);
        // Only orderable products get a buy listener. For restricted or end-of-life products,
        // setViewData has already hidden the button.
        if (!response.isRestricted() && !response.isEndOfLifecycle()) {
            buyNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    buyNow();
                }
            });
        }

        initAddToPartListButton(R.id.buttonAddToPartList);
        // The replacement button appears whenever a replacement SKU exists. Its separator is only
        // shown when the ordering section above it has been hidden.
        if (product.getReplacementProduct() != null && product.getReplacementProduct().length() > 0) {
            if (response.isRestricted() || response.isEndOfLifecycle()) {
                findViewById(R.id.replacing_product_separator).setVisibility(View.VISIBLE);
            }
            replacingProductSku = product.getReplacementProduct();
            toReplacingProductButton = (Button) findViewById(R.id.button_to_replacing_product);
            toReplacingProductButton.setVisibility(View.VISIBLE);
            toReplacingProductButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    toReplacingProduct();
                }
            });
        }
        drumSelection = findViewById(R.id.layout_select_drums);
        // The drum row only reacts to taps when the product offers drums. Otherwise it is hidden,
        // and selectedDrumId stays null.
        if (product.hasDrums()) {
            textViewSelectedDrum = (TextView) findViewById(R.id.text_current_charge);
            selectedDrumDescription = textViewSelectedDrum.getText().toString();
            drumSelection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    selectDrums();
                }
            });
        } else {
            drumSelection.setVisibility(View.GONE);
        }

        // A scanned quantity triggers an immediate purchase, but only for logged-in users and
        // products that can be ordered. Resetting qty keeps a later response from adding to the
        // cart a second time.
        if ((qty > 0) && (DataHolder.userInfo != null) && !response.isRestricted() && !response.isEndOfLifecycle()) {
            qtyText.setText(Integer.toString(qty));
            qty = -1;
            buyNow();
        }

    }

    /**
     * Uses the same quantity check as buyNow but targets the chosen parts list by its id. A result
     * of -1 from getIntQty means nothing is sent.
     */
    @Override
    protected void doAddToPartsList(Partslist partslist) {
        int intQty = getIntQty();
        if (intQty >= 0) {
            CartAdder adder = new CartAdder(partslist.getPartslistId(), sku, intQty, selectedDrumId, this, this, this);
            adder.execute();
        }
    }

    /**
     * Opens a fresh instance of this activity for the replacement SKU. The zero transitions switch
     * off the animation, so the page seems to change in place.
     */
    protected void toReplacingProduct() {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("sku", replacingProductSku);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Guests are sent to the inherited noCartBecauseNotLoggedIn handling instead of the cart.
     * Logged-in users get a cart add without a parts-list id.
     */
    private void buyNow() {
        if (DataHolder.userInfo == null) {
            noCartBecauseNotLoggedIn();
        } else {
            int intQty = getIntQty();
            if (intQty >= 0) {
                CartAdder adder = new CartAdder(sku, intQty, selectedDrumId, this, this, this);
                adder.execute();
            }
        }
    }

    private int getIntQty() {
        String qty = qtyText.getText().toString();
        // The assignment inside the condition trims the text, so " 7 " is parsed below as 7.
        if (qty == null || (qty = qty.trim()).length() < 1) {
            int i = (int) product.getPickupQuantity();
        }
        // An empty or non-numeric field falls back to this default, because parseInt throws and
        // the catch leaves intQty unchanged. For example, "" or "abc" both give 1.
        int intQty = 1;

        try {
            intQty = Integer.parseInt(qty);
        } catch (NumberFormatException ex) {
            // nothing to do
        }
        // Zero or negative input such as "0" or "-2" shows the DrumWarning1 message and returns
        // -1. Both callers take -1 to mean add nothing.
        if (intQty < 1) {
            msgDialog(getTranslatedString(R.string.DrumWarning1));
            intQty = -1;
        }
        return intQty;
    }

    private void msgDialog(CharSequence msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        // A null listener on the button just dismisses the dialog.
        builder.setPositiveButton(getTranslatedString(R.string.OK), null);
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    private void selectDrums() {
        final List<Drum> drumList = product.getDeliveryDrumsPossible();
        final String noDrumDescription = getTranslatedString(R.string.NoDrumSelected).toString();
        // The dialog rows are the product's possible delivery drums plus the translated "no drum"
        // text. The OK handler below tells that entry apart from the drums.
        final String descriptions[] = DetailedProduct.getDrumDescriptions(drumList, noDrumDescription);
        // Preselects the last row unless one row equals the current label. For example, with three
        // rows and no match, row 2 is checked.
        int checkedItem = descriptions.length - 1;

        for (int i = 0; i < descriptions.length; i++) {
            if (descriptions[i].equals(selectedDrumDescription)) {
                checkedItem = i;
                break;
            }
        }
        // Reset on every opening, so pressing OK without tapping a row keeps the previous
        // selection.
        tmpSelection = -1;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(descriptions, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tmpSelection = which;
            }
        });
        builder.setPositiveButton(getTranslatedString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (tmpSelection > -1) {
                    selectedDrumDescription = descriptions[tmpSelection];
                    // The "no drum" row clears the id. Any other row is mapped back to its Drum by
                    // description to get the id sent to CartAdder.
                    if (selectedDrumDescription.equals(noDrumDescription)) {
                        selectedDrumId = null;
                    } else {
                        Drum drum = DetailedProduct.getDrumForDescriptions(drumList, selectedDrumDescription);
                        selectedDrumId = drum.getId();
                    }
                    // The label and selectedDrumDescription change together, so the next opening
                    // preselects this row.
                    textViewSelectedDrum.setText(selectedDrumDescription);
                }
            }
        });
        builder.setNegativeButton(getTranslatedString(R.string.Cancel), null);
        AlertDialog dlg = builder.create();
        dlg.show();

    }


    private void setViewData() {
        final String txtQtyUnit = product.getQuantityUnit();
        final String txtCurrency = product.getCurrency();
        // Resolved once and shared by the price labels and the graduated-price text.
        final String txtStartingFrom = getTranslatedString(R.string.StartingFrom).toString();
        // set view data
        final ImageView iv = ViewHelper.setImageView(this, R.id.product_picture, product.getImage());

        final String imageURL = product.getImageUrl();
        // Tapping the picture opens the full image URL. Its content type is guessed from the file
        // name, so a name ending in ".pdf" would take the PDF download path in openDocument.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contentType = URLConnection.guessContentTypeFromName(imageURL);
                openDocument(contentType, imageURL);
            }
        });
        ViewHelper.setTextView(this, R.id.text_sku, product.getSku());
        ViewHelper.setTextView(this, R.id.text_description, product.getDescription());
        ViewHelper.setTextView(this, R.id.text_main_price, getTranslatedString(R.string.StartingFrom), product.getPrice(), txtCurrency);
        ViewHelper.setTextView(this, R.id.text_your_price_per, getTranslatedString(R.string.YourPrice), getTranslatedString(R.string.per), txtQtyUnit);
        ViewHelper.setTextView(this, R.id.text_price_unit, getTranslatedString(R.string.SalesUnit), product.getPriceUnit(), txtQtyUnit);
        setPricePanel(txtQtyUnit, txtCurrency, txtStartingFrom);
        setAvailibilityList(txtQtyUnit);
        setDocumentsList();
        setRelatedProductsList();
        // Some products hide their stock quantities, so the whole availability list is removed
        // even though it was filled above.
        if (product.isHideStockQantities()) {
            findViewById(R.id.availabilityList).setVisibility(View.GONE);
        }
        if (!product.isRestricted() && !product.isEndOfLifecycle()) {
            // Sale takes precedence over promotion, and both use the same additional picture
            // label.
            if (product.isSale()) {
                TextView v = (TextView) findViewById(R.id.text_sale);
                v.setVisibility(View.VISIBLE);
                v.setText(product.getAdditionalPictureLabel());
            } else if (product.isPromotion()) {
                TextView v = (TextView) findViewById(R.id.text_promotion);
                v.setVisibility(View.VISIBLE);
                v.setText(product.getAdditionalPictureLabel());
            }
        } else {
            // restricted or end of lifecycle: grey out the picture and hide ordering
            TextView tv = (TextView) findViewById(R.id.text_restricted);
            tv.setVisibility(View.VISIBLE);
            tv.setText(product.getAdditionalPictureLabel());
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 turns the product picture grey.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            iv.setColorFilter(filter);
            findViewById(R.id.availabilityList).setVisibility(View.GONE);
            findViewById(R.id.price_panel).setVisibility(View.GONE);
            findViewById(R.id.price_separator).setVisibility(View.GONE);
            findViewById(R.id.edit_qty_header).setVisibility(View.GONE);
            findViewById(R.id.edit_qty_layout).setVisibility(View.GONE);
            findViewById(R.id.drum_separator).setVisibility(View.GONE);
            findViewById(R.id.layout_select_drums).setVisibility(View.GONE);
            findViewById(R.id.buy_now_header).setVisibility(View.GONE);
            findViewById(R.id.button_buy_now).setVisibility(View.GONE);
        }
    }

    private void setPricePanel(final String txtQtyUnit, final String txtCurrency, final String txtStartingFrom) {
        final ImageView arrowIcon = (ImageView) findViewById(R.id.icon_arrow);

        // Without graduated prices the expand arrow is hidden and the price panel gets no click
        // listener.
        if (product.getGraduatedPrices() == null) {
            arrowIcon.setVisibility(View.GONE);
        } else {
            Map<String, String> graduatedPrices = product.getGraduatedPrices();
            // Each entry takes five slots, value, currency, "starting from", quantity and unit,
            // and every entry after the first also takes a newline slot before it. That makes 6n-1
            // slots in total, for example 11 slots for 2 entries.
            String[] texArray = new String[graduatedPrices.size() * 6 - 1];
            int i = -1;
            for (Map.Entry<String, String> entry : graduatedPrices.entrySet()) {
                // i is -1 before the first entry and 4 after it, so the newline is only written
                // before the second and later entries.
                if (i > 0) {
                    i++;
                    texArray[i] = "\n";
                }
                i++;
                texArray[i] = entry.getValue();
                i++;
                texArray[i] = txtCurrency;
                i++;
                texArray[i] = txtStartingFrom;
                i++;
                texArray[i] = entry.getKey();
                i++;
                texArray[i] = txtQtyUnit;
            }
            final TextView graduatedPricesView = ViewHelper.setTextView(this, R.id.text_price_graduated_prices, "", texArray);

            View v = findViewById(R.id.price_panel);
            v.setOnClickListener(new View.OnClickListener() {
                // The expanded state lives in the listener and starts false, so the first tap
                // shows the graduated prices with the up arrow and the next tap hides them again.
                boolean expanded = false;

                @Override
                public void onClick(View v) {
                    if (!expanded) {
                        arrowIcon.setImageResource(R.drawable.detail_enclosure_up_x);
                        graduatedPricesView.setVisibility(View.VISIBLE);
                    } else {
                        arrowIcon.setImageResource(R.drawable.detail_enclosure_down_2x);
                        graduatedPricesView.setVisibility(View.GONE);
                    }
                    expanded = !expanded;
                }
            });
        }
    }

    private void setAvailibilityList(final String txtQtyUnit) {
        // Builds one row for each stock entry, covering both pickup and delivery stock.
        final List<Stock> stocklist = product.getAllStocksList();

        SimpleViewCachingArrayAdapter<Stock> adapter = new SimpleViewCachingArrayAdapter<Stock>(
            this, R.layout.list_item_availibility, stocklist) {
            @Override
            public View createView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(
                    R.layout.list_item_availibility, parent, false);
                // Each newly inflated row is passed through TranslationHelper so its static texts
                // appear in the current language.
                TranslationHelper.getTranslationHelper().translateView(rowView);
                Stock stock = getItem(position);
                // Pickup stock gets the cart icon. Delivery stock with empty or missing delivery
                // hours shows "ready for delivery", and any other delivery stock shows its
                // delivery days.
                if (stock.getType() == Stock.StockType.PICKUP) {
                    ViewHelper.setImageView(rowView, R.id.icon_availability, R.drawable.cart_raute);
                } else if ((stock.getDeliveryHours() == null) || (stock.getDeliveryHours().length() == 0)) {
                    ViewHelper.setTextView(rowView, R.id.text_availability_delivery, getTranslatedString(R.string.ReadyForDelivery));
                } else {
                    ViewHelper.setTextView(rowView, R.id.text_availability_delivery, getTranslatedString(R.string.DeliveryTime), stock.getDeliveryDays(),
                            getTranslatedString(R.string.DaysLong));
                }
                // Every row, whatever its type, shows the stock quantity with the product's unit.
                ViewHelper.setTextView(rowView, R.id.text_availability_qty, stock.getQuantity(), txtQtyUnit);

                return rowView;
            }
        };
        ListView lv = (ListView) findViewById(R.id.availabilityList);
        lv.setAdapter(adapter);
        ViewHelper.mkListViewFullSize(lv);
    }

    private void setDocumentsList() {
        // The header and list are hidden when the file container is null, has no list, or has an
        // empty list.
        if ((product.getFiles() == null) || (product.getFiles().getFileList() == null) || (product.getFiles().getFileList().size() == 0)) {
            findViewById(R.id.documents_header).setVisibility(View.GONE);
            findViewById(R.id.documentList).setVisibility(View.GONE);
        } else {
            final List<File> fileList = product.getFiles().getFileList();
            SimpleViewCachingArrayAdapter<File> adapter = new SimpleViewCachingArrayAdapter<File>(this, R.layout.list_item_availibility,
                    fileList) {
                @Override
                public View createView(int position, View convertView, ViewGroup parent) {
                    LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View rowView = inflater.inflate(
                        R.layout.list_item_documents, parent, false);
                    TranslationHelper.getTranslationHelper().translateView(rowView);
                    File file = getItem(position);
                    String mimeType = file.getMimetype();
                    // The icon is chosen by MIME type: JPEG gets the picture icon, PDF gets the
                    // PDF icon, and every other type gets the grey icon.
                    if ("image/jpeg".equals(mimeType)) {
                        ViewHelper.setImageView(rowView, R.id.icon_document, R.drawable.icon_picture_32px);
                    } else if ("application/pdf".equals(mimeType)) {
                        ViewHelper.setImageView(rowView, R.id.icon_document, R.drawable.icon_pdf_32px);
                    } else {
                        ViewHelper.setImageView(rowView, R.id.icon_document, R.drawable.icon_gray_32px);
                    }
                    ViewHelper.setTextView(rowView, R.id.text_document, file.getOutputString());

                    return rowView;
                }
            };
            ListView lv = (ListView) findViewById(R.id.documentList);
            lv.setAdapter(adapter);
            ViewHelper.mkListViewFullSize(lv);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The file's value is used as its URL and is opened according to its MIME
                    // type.
                    File file = fileList.get(position);
                    openDocument(file.getMimetype(), file.getValue());
                }
            });
        }

    }


    private void openDocument(String mimeType, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // PDFs are downloaded through PdfDownloadAndView under the name "data.pdf". A malformed
        // URL is logged and the document is not opened.
        if ("application/pdf".equals(mimeType)) {
            PdfDownloadAndView pdfDownloadAndView = null;
            try {
                pdfDownloadAndView = new PdfDownloadAndView(this, url, "data.pdf");
            } catch (MalformedURLException e) {
                Log.e(LOG_MARKER, e.getMessage(), e);
                return;
            }
            pdfDownloadAndView.execute();
        } else {
            // Any other type goes to an ACTION_VIEW intent typed "text/html", so an app that
            // handles web pages opens the URL.
            intent.setDataAndType(Uri.parse(url), "text/html");
            startActivity(intent);
        }
    }

    private void setRelatedProductsList() {
        // When there are no related products, only the header is hidden here.
        if (product.getRelatedProducts() == null) {
            findViewById(R.id.relatedProductListHeader).setVisibility(View.GONE);
        } else {
            final List<Product> relatedProductList = product.getRelatedProducts().getProductList();
            SimpleViewCachingArrayAdapter<Product> adapter = new SimpleViewCachingArrayAdapter<Product>(this, R.layout.list_item_product_2,
                    relatedProductList) {
                @Override
                public View createView(int position, View convertView, ViewGroup parent) {
                    // This local variable shadows the product field and reads the list captured
                    // when the adapter was built. ProductHelper builds the row.
                    Product product = relatedProductList.get(position);
                    return ProductHelper.createProductListView(product, context, position, parent);
                }
            };
            ListView lv = (ListView) findViewById(R.id.relatedProductList);
            lv.setAdapter(adapter);
            ViewHelper.mkListViewFullSize(lv);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens another detail activity for the tapped product's SKU, without a
                    // transition animation, just like the replacement button.
                    Product product = relatedProductList.get(position);
                    Intent intent = new Intent(ProductDetailActivity.this, ProductDetailActivity.class);
                    intent.putExtra("sku", product.getSku());
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            });
        }
    }

    /**
     * CartAdder calls this with a corrected quantity, so the field shows the amount that was
     * actually used.
     */
    @Override
    public void setNewQuantity(int quantity) {
        qtyText.setText(Integer.toString(quantity));
    }

    /**
     * The drum id reported by CartAdder is mapped back to its Drum. That keeps the label and
     * selectedDrumDescription in sync, so selectDrums preselects the drum.
     */
    @Override
    public void setNewDrumId(String drumId) {
        selectedDrumId = drumId;
        Drum drum = DetailedProduct.getDrumForId(product.getDeliveryDrumsPossible(), drumId);
        selectedDrumDescription = drum.getDescription();
        textViewSelectedDrum.setText(selectedDrumDescription);
    }

    /**
     * The activity keeps the SKU it was opened with, so a SKU reported by CartAdder is not
     * applied.
     */
    @Override
    public void setSku(String sku) {
        // nothing todo here
    }

    @Override
    public void actualizeCart(Cart cart, int partslistID) {
        // Only cart adds, marked by NO_PARTSLIST, refresh the badge. The count is the number of
        // article lines in the returned cart, so three articles in any quantities give 3.
        if (partslistID == CartAdder.NO_PARTSLIST) {
            int cnt = cart.getCartArticleList().size();
            DataHolder.setCartCount(cnt);
            updateUiCartCntFromUserInfo();
        }
    }
}
