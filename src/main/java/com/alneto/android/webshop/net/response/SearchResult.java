/*
 * Search response that holds either a product list or a category list, chosen by the name of the
 * root element, and forwards parsing and resource loading to that one child.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchResult extends ResponseBase {

    Categories categories;
    ProductsRoot productsRoot;
    
    @Override
    public void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        // ok reflects only whether the root was recognised; the child's own ok flag is not
        // consulted, and an unknown root leaves both holders null.
        ok = true;
        if ("articlesRoot".equals(parser.getName())) {
            productsRoot = new ProductsRoot();
            productsRoot.parseXml(parser);
        } else if ("articleGroups".equals(parser.getName())) {
            categories = new Categories();
            categories.parseXml(parser);
        } else {
            ok = false;
        }
    }

    public Categories getCategories() {
        return categories;
    }

    public ProductsRoot getProductsRoot() {
        return productsRoot;
    }
    
    @Override
    public void downloadResources() throws IOException {
        // Either holder may be null, since parsing fills at most one of them.
        if (categories != null) {
            categories.downloadResources();
        }
        if (productsRoot != null) {
            productsRoot.downloadResources();
        }
    }
}
