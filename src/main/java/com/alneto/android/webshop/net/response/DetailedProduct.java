/*
 * Extends a product parsed from XML with an image address, a file list, related products and a
 * replacement product, each set only when its element appears and otherwise null. After parsing,
 * downloadResources fetches the bitmap and passes the call on to the related products. The drum
 * choices are derived lazily from the delivery stocks. The static helpers turn such a list into
 * display strings with one trailing non-drum entry, and map a chosen description or id back to a
 * drum.
 */
package com.alneto.android.webshop.net.response;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DetailedProduct extends Product {

    private String imageUrl;
    private Bitmap image;

    private Files files;

    private Products relatedProducts;

    private String replacementProduct;

    private List<Drum> deliveryDrumsPossible;

    @Override
    protected boolean handleXmlSubElement(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {

        boolean handled;

        // The parent class gets the first chance at every element; only names it reports as
        // unhandled are checked here.
        handled = super.handleXmlSubElement(parser, elementName);

        if (!handled) {
            if ("image".equals(elementName)) {
                imageUrl = readSimpleXmlElement(parser, elementName);

                handled = true;
            } else if ("files".equals(elementName)) {
                files = new Files();
                files.parseXml(parser, elementName);

                handled = true;
            } else if ("relatedproducts".equals(elementName)) {
                relatedProducts = new Products();
                relatedProducts.parseXml(parser, elementName);

                handled = true;
            } else if ("replacementProduct".equals(elementName)) {
                replacementProduct = readSimpleXmlElement(parser, elementName);

                handled = true;
            }
        }

        return (handled);

    }

    @Override
    public void downloadResources() throws IOException {

        // Skipped when there is no address or the bitmap is already loaded, so repeated calls
        // download it only once.
        if (imageUrl != null && imageUrl.length() > 0 && image == null) {
            image = loadBitmap(imageUrl);
        }

        if (relatedProducts != null) {
            relatedProducts.downloadResources();
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getReplacementProduct() {
        return replacementProduct;
    }

    public Files getFiles() {
        return files;
    }

    public Products getRelatedProducts() {
        return (relatedProducts);
    }

    public List<Drum> getDeliveryDrumsPossible() {

        if (deliveryDrumsPossible == null) {
            // The TreeSet sorts by description through Drum.compareTo and keeps one drum per
            // description, even when the drums come from different stocks.
            Set<Drum> set = new TreeSet<Drum>();
            Stocks stocks = getDeliveryStocks();

            for (Stock s : stocks.getStockList()) {
                set.addAll(s.getDrumsPossible());
            }

            // Built once and cached read-only, so later changes to the stocks do not show up in
            // it.
            deliveryDrumsPossible = new ArrayList<Drum>();
            deliveryDrumsPossible.addAll(set);
            deliveryDrumsPossible = Collections.unmodifiableList(deliveryDrumsPossible);
        }

        return (deliveryDrumsPossible);
    }

    /**
     * For drums A and B and the text none, the result is the descriptions of A and B followed by
     * none, so the last index always means no drum.
     */
    public static String[] getDrumDescriptions(List<Drum> drums, String nonDrumText) {

        String[] result = new String[drums.size() + 1];

        for (int i = 0; i < result.length - 1; ++i) {
            result[i] = drums.get(i).getDescription();
        }

        result[result.length - 1] = nonDrumText;

        return (result);
    }

    public static Drum getDrumForDescriptions(List<Drum> drumList, String description) {
        for (Drum d : drumList) {
            if (d.getDescription().equals(description)) {
                return (d);
            }
        }

        return (null);
    }

    /**
     * Every drum in the list must have a non-null id, since equals is called on it.
     */
    public static Drum getDrumForId(List<Drum> drumList, String id) {
        for (Drum d : drumList) {
            if (d.getId().equals(id)) {
                return (d);
            }
        }

        return (null);
    }
}
