// A small working replacement of the shop's server (stubs/shopserver), for tests and local runs of the app.
package com.alneto.android.webshop.shopserver;

import static com.alneto.android.webshop.shopserver.ShopData.dbl;
import static com.alneto.android.webshop.shopserver.ShopData.flag;
import static com.alneto.android.webshop.shopserver.ShopData.integer;
import static com.alneto.android.webshop.shopserver.ShopData.items;
import static com.alneto.android.webshop.shopserver.ShopData.list;
import static com.alneto.android.webshop.shopserver.ShopData.map;
import static com.alneto.android.webshop.shopserver.ShopData.maps;
import static com.alneto.android.webshop.shopserver.ShopData.money;
import static com.alneto.android.webshop.shopserver.ShopData.num;
import static com.alneto.android.webshop.shopserver.ShopData.str;

import com.alneto.android.webshop.shopserver.ShopData.Line;
import com.alneto.android.webshop.shopserver.ShopData.Partslist;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Replacement of the shop's server. It binds 127.0.0.1 and serves the app calls (POST
 * /shop/mobile/?method=NAME, form parameters plus username and password), the server switch
 * (/switch.php), the config file (/android.config), the about page (/about/), pictures
 * (/img/NAME), PDFs (/doc/NAME.pdf) and the checkout page (/checkout). Its data comes from
 * seed.json; what calls change is kept in memory. Handling is serialised on this object.
 */
public class ShopServer {
    private static final String[] DOC_NAME = {"", "Angebot", "Auftrag", "Lieferschein", "Rechnung", "Gutschrift"};
    private static final String[] DOC_KEY = {"", "offers", "orders", "shipments", "invoices", "creditmemos"};
    private static final String[] STATUS_PARAM = {"is_offered", "offered", "is_ordered", "ordered", "is_commissioned", "commissioned",
            "is_delivered", "delivered", "is_invoiced", "invoiced", "is_credited", "credited"};
    private static final String[] DOCS_PARAM = {"", "get_offer_docs", "get_order_docs", "get_delivery_docs", "get_invoice_docs",
            "get_credit_memo_docs"};
    private static final Set<String> JSON_CALLS = Set.of("checkAddToCart", "getPartslists", "createPartslist", "getPartslist",
            "setPartslistQuantity", "removeFromCartReturningJson", "addAllFromPartslistToCart", "getOrders", "getSingleOrderData",
            "getDocumentURL", "addAllFromDocumentToCart", "getUserShippingAndPickupAddresses", "orderOfferNow", "getTrackAndTraceInfo");

    private final ShopData data;
    private final HttpServer http;
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, String> checkoutTokens = new HashMap<>();

    private record Reply(int status, String type, byte[] body) {
    }

    private ShopServer(int port) throws IOException {
        data = new ShopData();
        for (String name : data.pictureNames()) pictures.put(name, png(name));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop server (app calls): " + s.baseUrl() + "/shop/mobile");
        System.out.println("Server switch:           " + s.baseUrl() + "/switch.php");
        System.out.println("Config:                  " + s.baseUrl() + "/android.config");
        System.out.println("About page:              " + s.baseUrl() + "/about/");
    }

    // ----- state for tests -----

    /** The user's cart: article number to quantity, in cart order. */
    public synchronized Map<String, Integer> cart(String email) {
        return quantities(data.carts.get(email));
    }

    /** The user's parts lists: name to (article number to quantity). */
    public synchronized Map<String, Map<String, Integer>> partslists(String email) {
        Map<String, Map<String, Integer>> res = new LinkedHashMap<>();
        for (Partslist pl : data.partslists) if (pl.user.equals(email)) res.put(pl.name, quantities(pl.lines));
        return res;
    }

    /** The user's documents, each with entity, type, number, orderNumber, reference, status, acceptable. */
    public synchronized List<Map<String, String>> documents(String email) {
        List<Map<String, String>> res = new ArrayList<>();
        for (Map<String, Object> e : data.orders) {
            if (!str(e, "user").equals(email)) continue;
            for (Map<String, Object> d : maps(e, "docs")) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("entity", str(e, "entity"));
                m.put("type", str(d, "type"));
                m.put("number", str(d, "number"));
                m.put("orderNumber", str(e, "orderNumber"));
                m.put("reference", str(e, "reference"));
                m.put("status", str(d, "status"));
                m.put("acceptable", String.valueOf(flag(d, "acceptable")));
                res.add(m);
            }
        }
        return res;
    }

    /** The positions of the order entity that holds the document number: article number to quantity. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Integer> documentItems(String email, String number) {
        Object[] found = document(email, number);
        return found == null ? null : quantities(items((Map<String, Object>) found[0]));
    }

    /** The id of the user's store. */
    public synchronized String store(String email) {
        return data.userStores.get(email);
    }

    private static Map<String, Integer> quantities(List<Line> lines) {
        if (lines == null) return null;
        Map<String, Integer> res = new LinkedHashMap<>();
        for (Line l : lines) res.merge(l.sku, l.qty, Integer::sum);
        return res;
    }

    // ----- HTTP -----

    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, List<String>> q = new LinkedHashMap<>();
            addParams(q, ex.getRequestURI().getRawQuery());
            addParams(q, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/shop/mobile")) r = call(q);
            else if (path.equals("/switch.php")) r = serverSwitch(q);
            else if (path.equals("/android.config")) r = config();
            else if (path.startsWith("/about")) r = about();
            else if (path.startsWith("/img/") && pictures.containsKey(path.substring(5))) r = new Reply(200, "image/png", pictures.get(path.substring(5)));
            else if (path.startsWith("/doc/") && path.endsWith(".pdf")) r = pdf(path.substring(5, path.length() - 4));
            else if (path.equals("/checkout")) r = checkout(q);
            else r = null;
            if (r == null) r = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        ex.getResponseBody().write(r.body);
        ex.close();
    }

    private static void addParams(Map<String, List<String>> q, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String name = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            q.computeIfAbsent(name, k -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static String get(Map<String, List<String>> q, String name) {
        List<String> v = q.get(name);
        return v == null ? null : v.get(0);
    }

    private static int intParam(Map<String, List<String>> q, String name, int dflt) {
        try {
            return Integer.parseInt(get(q, name).trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static Reply xml(StringBuilder x) {
        return new Reply(200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + x).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply xmlError(String error) {
        return xml(el(new StringBuilder(), "error", error));
    }

    /** The envelope {"data":{...},"errors":[...]}; error may be null. */
    private static Reply json(Map<String, Object> data, String error) {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("data", data);
        env.put("errors", error == null ? List.of() : List.of(error));
        return new Reply(200, "application/json; charset=UTF-8", Json.write(env).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static StringBuilder el(StringBuilder x, String name, Object value) {
        return x.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append('>');
    }

    private static String bit(boolean b) {
        return b ? "1" : "0";
    }

    private String img(String name) {
        return baseUrl() + "/img/" + name;
    }

    // ----- app calls -----

    private Reply call(Map<String, List<String>> q) {
        String method = String.valueOf(get(q, "method"));
        Map<String, Object> user = data.user(get(q, "username"), get(q, "password"));
        switch (method) {
            case "searchSolr": return searchSolr(q, user);
            case "getArticle": return getArticle(q, user);
            case "suggestArticles": return suggestArticles(q);
            case "getTranslationTimestamp": return translations(false);
            case "getTranslations": return translations(true);
            case "getWarehouses": return getWarehouses();
            default:
        }
        if (user == null) return JSON_CALLS.contains(method) ? json(new LinkedHashMap<>(), "nologin") : xmlError("nologin");
        String email = str(user, "email");
        switch (method) {
            case "getUserInfo": return getUserInfo(q, user);
            case "setWarehouse": return setWarehouse(q, email);
            case "getCart": return cartReply(q, email);
            case "addToCart": return addToCart(q, email);
            case "setQuantity": return setQuantity(q, email);
            case "removeFromCart": return removeFromCart(q, email);
            case "getCheckoutUrl": return getCheckoutUrl(email);
            case "makeOffer": return makeOffer(email);
            case "checkAddToCart": return checkAddToCart(q);
            case "getPartslists": return getPartslists(user);
            case "createPartslist": return createPartslist(q, email);
            case "getPartslist": return partslistReply(data.partslist(email, intParam(q, "partslist_id", -1)), email);
            case "setPartslistQuantity": return setPartslistQuantity(q, email);
            case "removeFromCartReturningJson": return removeFromCartReturningJson(q, email);
            case "addAllFromPartslistToCart": return addAllFromPartslistToCart(q, email);
            case "getOrders": return getOrders(q, email);
            case "getSingleOrderData": return getSingleOrderData(q, email);
            case "getDocumentURL": return getDocumentURL(q, email);
            case "addAllFromDocumentToCart": return addAllFromDocumentToCart(q, email);
            case "getUserShippingAndPickupAddresses": return getUserShippingAndPickupAddresses(user);
            case "orderOfferNow": return orderOfferNow(q, user);
            case "getTrackAndTraceInfo": return getTrackAndTraceInfo(q, email);
            default: return null;
        }
    }

    // ----- user and stores -----

    private Reply getUserInfo(Map<String, List<String>> q, Map<String, Object> u) {
        String email = str(u, "email");
        StringBuilder x = new StringBuilder("<userinfo>");
        el(x, "userid", str(u, "id"));
        el(x, "employee", bit(flag(u, "employee")));
        el(x, "customer_id", str(u, "customerId"));
        el(x, "name", str(u, "name"));
        el(x, "company", str(u, "company"));
        Map<String, Object> a = map(u, "advisor");
        x.append("<personalAdvisors><personalAdvisor>");
        for (String k : new String[] {"name", "phone", "fax", "mobile", "email"}) if (a.containsKey(k)) el(x, k, str(a, k));
        el(x, "picture", img(str(a, "picture")));
        x.append("</personalAdvisor></personalAdvisors>");
        warehouse(x, data.store(data.userStores.get(email)));
        List<Line> cart = data.carts.get(email);
        if ("1".equals(get(q, "getShoppingCartCount"))) el(x, "shoppingCartItemsCount", cart.size());
        if ("1".equals(get(q, "getCarts"))) {
            x.append("<carts>");
            cart(x, "1", cart, data.storeId(u));
            x.append("</carts>");
        }
        return xml(x.append("</userinfo>"));
    }

    private void warehouse(StringBuilder x, Map<String, Object> s) {
        x.append("<warehouse id=\"").append(esc(str(s, "id"))).append("\">");
        el(x, "name", str(s, "name"));
        x.append("<address>");
        for (String k : new String[] {"street", "zip", "city", "phone", "fax", "email", "gmap"}) if (s.containsKey(k)) el(x, k, str(s, k));
        x.append("</address></warehouse>");
    }

    private Reply getWarehouses() {
        StringBuilder x = new StringBuilder("<warehouses>");
        for (Map<String, Object> s : data.stores) warehouse(x, s);
        return xml(x.append("</warehouses>"));
    }

    private Reply setWarehouse(Map<String, List<String>> q, String email) {
        Map<String, Object> s = data.store(get(q, "warehouse_id"));
        if (s == null) return xmlError("unknownwarehouse");
        data.userStores.put(email, str(s, "id"));
        StringBuilder x = new StringBuilder();
        warehouse(x, s);
        return xml(x);
    }

    private Reply translations(boolean texts) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("locale", str(data.translations, "locale"));
        d.put("timestamp", (long) dbl(data.translations, "timestamp"));
        if (texts) d.putAll(map(data.translations, "texts"));
        return json(d, null);
    }

    // ----- catalogue -----

    private Reply searchSolr(Map<String, List<String>> q, Map<String, Object> user) {
        String needle = get(q, "needle"), page = get(q, "page");
        int group = intParam(q, "article_group_id", 0);
        List<Map<String, Object>> found = new ArrayList<>();
        if (group == integer(data.promotionCategory, "id")) {
            if (user == null) return xmlError("nologin");
            for (Map<String, Object> p : data.products) if (data.promoted(p, data.storeId(user))) found.add(p);
            if (found.isEmpty()) return xmlError("nopromotion");
        } else if (needle == null && page == null && !data.children(group).isEmpty()) {
            StringBuilder x = new StringBuilder("<articleGroups>");
            if (group == 0 && "1".equals(get(q, "promotion_always"))) category(x, data.promotionCategory, 0, true);
            for (Map<String, Object> c : data.children(group)) {
                int count = 0;
                if (data.children(integer(c, "id")).isEmpty()) {
                    for (Map<String, Object> p : data.products) if (data.inCategory(p, integer(c, "id"))) count++;
                }
                category(x, c, count, false);
            }
            return xml(x.append("</articleGroups>"));
        } else {
            for (Map<String, Object> p : data.products) {
                if (matches(p, needle) && (group == 0 || data.inCategory(p, group))) found.add(p);
            }
        }
        Map<String, Set<String>> selected = new HashMap<>();
        for (String f : q.getOrDefault("facets[]", List.of())) {
            int i = f.indexOf(':');
            if (i > 0) selected.computeIfAbsent(f.substring(0, i), k -> new TreeSet<>()).add(f.substring(i + 1));
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> p : found) if (hasFacets(p, selected, null)) hits.add(p);
        if (needle != null && group == 0 && page == null) {
            // a search from the search field: categories when the hits spread over several
            if (hits.isEmpty()) return xmlError("noresult");
            Map<Integer, Integer> perCategory = new LinkedHashMap<>();
            for (Map<String, Object> p : hits) perCategory.merge(integer(p, "category"), 1, Integer::sum);
            if (perCategory.size() > 1) {
                StringBuilder x = new StringBuilder("<articleGroups>");
                for (Map.Entry<Integer, Integer> e : perCategory.entrySet()) category(x, data.category(e.getKey()), e.getValue(), false);
                return xml(x.append("</articleGroups>"));
            }
        }
        int perPage = Math.max(1, intParam(q, "perPage", 25)), from = (Math.max(1, intParam(q, "page", 1)) - 1) * perPage;
        String store = data.storeId(user);
        StringBuilder x = new StringBuilder("<articlesRoot><articles totalNumberOfObjects=\"").append(hits.size()).append('"');
        if (group > 0) x.append(" groupId=\"").append(group).append('"');
        x.append('>');
        for (int i = from; i < Math.min(hits.size(), from + perPage); i++) article(x, hits.get(i), store, false);
        x.append("</articles><facets>");
        for (String key : data.facetLabels.keySet()) {
            // counted over the found articles that match the other selected facets
            Map<String, Integer> counts = new TreeMap<>();
            for (Map<String, Object> p : found) {
                String v = str(map(p, "facets"), key);
                if (v != null && hasFacets(p, selected, key)) counts.merge(v, 1, Integer::sum);
            }
            if (counts.isEmpty()) continue;
            x.append("<facet key=\"").append(esc(key)).append("\" label=\"").append(esc(str(data.facetLabels, key))).append("\">");
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                boolean sel = selected.getOrDefault(key, Set.of()).contains(e.getKey());
                x.append("<facetTerm key=\"").append(esc(e.getKey())).append("\" label=\"").append(esc(e.getKey()))
                        .append("\" isSelected=\"").append(bit(sel)).append("\">").append(e.getValue()).append("</facetTerm>");
            }
            x.append("</facet>");
        }
        return xml(x.append("</facets></articlesRoot>"));
    }

    /** Every word of the needle occurs in the number, the name or the EAN. */
    private static boolean matches(Map<String, Object> p, String needle) {
        if (needle == null) return true;
        String hay = (str(p, "sku") + " " + str(p, "name") + " " + str(p, "ean")).toLowerCase(Locale.ROOT);
        for (String w : needle.toLowerCase(Locale.ROOT).trim().split("\\s+")) if (!hay.contains(w)) return false;
        return true;
    }

    /** The product has one of the selected terms of every selected facet except the one left out. */
    private static boolean hasFacets(Map<String, Object> p, Map<String, Set<String>> selected, String except) {
        for (Map.Entry<String, Set<String>> e : selected.entrySet()) {
            if (!e.getKey().equals(except) && !e.getValue().contains(str(map(p, "facets"), e.getKey()))) return false;
        }
        return true;
    }

    private void category(StringBuilder x, Map<String, Object> c, int numberOfProducts, boolean highlight) {
        x.append("<articleGroup id=\"").append(integer(c, "id")).append("\">");
        el(x, "name", str(c, "name"));
        el(x, "thumbnail", img(str(c, "picture")));
        el(x, "image", img(str(c, "picture")));
        el(x, "description", String.valueOf(str(c, "description")));
        el(x, "numberOfProducts", numberOfProducts);
        el(x, "highlight", bit(highlight));
        x.append("</articleGroup>");
    }

    private Reply getArticle(Map<String, List<String>> q, Map<String, Object> user) {
        Map<String, Object> p = data.product(get(q, "article_id"));
        if (p == null) return xmlError("notfound");
        StringBuilder x = new StringBuilder();
        article(x, p, data.storeId(user), true);
        return xml(x);
    }

    /** An "article" element; the detail adds image, files, related and replacement products. */
    private void article(StringBuilder x, Map<String, Object> p, String store, boolean detail) {
        String unit = str(p, "unit");
        int salesUnit = data.salesUnit(p);
        x.append("<article id=\"").append(esc(str(p, "sku"))).append("\">");
        el(x, "ean", str(p, "ean"));
        el(x, "description", str(p, "name"));
        el(x, "price", money(dbl(p, "price")));
        el(x, "unit", unit);
        el(x, "priceunit", salesUnit);
        el(x, "currency", data.currency());
        el(x, "hasdrums", bit(!maps(p, "drums").isEmpty()));
        el(x, "complete", "1");
        el(x, "thumbnail", img(str(p, "picture")));
        if (!list(p, "graduated").isEmpty()) {
            x.append("<graduated_prices>");
            for (Object o : list(p, "graduated")) {
                List<?> g = (List<?>) o;
                x.append("<price qty=\"").append(num(((Number) g.get(0)).doubleValue())).append("\" price=\"")
                        .append(money(((Number) g.get(1)).doubleValue())).append("\"/>");
            }
            x.append("</graduated_prices>");
        }
        x.append("<delivery_stocks>");
        for (Map<String, Object> s : maps(p, "delivery")) {
            StringBuilder drums = new StringBuilder();
            for (Map<String, Object> d : maps(p, "drums")) {
                if (!str(d, "stock").equals(str(s, "number"))) continue;
                drums.append("<drum>");
                el(drums, "id", str(d, "id"));
                el(drums, "name", str(d, "name"));
                el(drums, "type", str(d, "type"));
                el(drums, "description", str(d, "name") + " (" + str(d, "qty") + " " + unit + ")");
                el(drums, "size", integer(d, "size"));
                el(drums, "qty", integer(d, "qty"));
                el(drums, "lessen_delivery", "1");
                el(drums, "lessen_pickup", "0");
                drums.append("</drum>");
            }
            stock(x, str(s, "number"), integer(s, "hours") / 24 + " T.", str(s, "hours"), dbl(s, "qty"), salesUnit, drums);
        }
        x.append("</delivery_stocks><pickup_stocks>");
        double pickup = dbl(map(p, "stores"), store);
        stock(x, store, pickup > 0 ? "sofort" : "-", "", pickup, salesUnit, new StringBuilder());
        x.append("</pickup_stocks>");
        el(x, "isPromotion", bit(data.promoted(p, store)));
        el(x, "isSale", bit(flag(p, "sale")));
        el(x, "isRestricted", bit(flag(p, "restricted")));
        el(x, "isHideStockQantities", bit(flag(p, "hideStock")));
        el(x, "endOfLifecycle", bit(flag(p, "endOfLifecycle")));
        if (p.containsKey("label")) el(x, "additionalPictureLabel", str(p, "label"));
        if (p.containsKey("regularPrice")) el(x, "regularPrice", money(dbl(p, "regularPrice")));
        if (detail) {
            el(x, "image", img(str(p, "picture")));
            x.append("<files>");
            for (Map<String, Object> d : maps(p, "documents")) {
                x.append("<file>");
                el(x, "fileid", str(d, "id"));
                el(x, "value", baseUrl() + "/doc/" + str(d, "id") + ".pdf");
                el(x, "name", str(d, "name"));
                el(x, "mimetype", "application/pdf");
                el(x, "filesize", pdf(str(d, "id")).body.length);
                x.append("</file>");
            }
            x.append("</files>");
            if (!list(p, "related").isEmpty()) {
                x.append("<relatedproducts>");
                for (Object sku : list(p, "related")) article(x, data.product((String) sku), store, false);
                x.append("</relatedproducts>");
            }
            if (p.containsKey("replacement")) el(x, "replacementProduct", str(p, "replacement"));
        }
        x.append("</article>");
    }

    private static void stock(StringBuilder x, String number, String abbr, String hours, double qty, int salesUnit, StringBuilder drums) {
        x.append("<stock>");
        el(x, "number", number);
        el(x, "delivery_time_abbr", abbr);
        el(x, "delivery_hours", hours);
        el(x, "state", qty > 0 ? "available" : "notavailable");
        el(x, "salesunit", salesUnit);
        el(x, "quantity_num", num(qty));
        el(x, "quantity", num(qty));
        x.append("<drums_available>").append(drums).append("</drums_available>");
        x.append("<drums_possible>").append(drums).append("</drums_possible>");
        x.append("</stock>");
    }

    private Reply suggestArticles(Map<String, List<String>> q) {
        String needle = String.valueOf(get(q, "needle")).toLowerCase(Locale.ROOT).trim();
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : data.products) {
            if (list.size() < 10 && needle.length() > 0 && (str(p, "sku").startsWith(needle) || str(p, "ean").startsWith(needle)
                    || str(p, "name").toLowerCase(Locale.ROOT).contains(needle))) {
                list.add(Map.of("ArtNr", str(p, "sku"), "Description", str(p, "name")));
            }
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("articles", list);
        return json(d, null);
    }

    // ----- cart and parts-list positions -----

    /** The positions a call works on: the cart, or with cart_id 3 the parts list partslist_id. */
    private List<Line> target(Map<String, List<String>> q, String email) {
        if (!"3".equals(get(q, "cart_id"))) return data.carts.get(email);
        Partslist pl = data.partslist(email, intParam(q, "partslist_id", -1));
        return pl == null ? null : pl.lines;
    }

    private Reply cartReply(Map<String, List<String>> q, String email) {
        List<Line> lines = target(q, email);
        if (lines == null) return xmlError("unknownpartslist");
        return xml(cart(new StringBuilder(), "3".equals(get(q, "cart_id")) ? "3" : "1", lines,
                data.storeId(data.user(get(q, "username"), get(q, "password")))));
    }

    private StringBuilder cart(StringBuilder x, String id, List<Line> lines, String store) {
        x.append("<cart id=\"").append(id).append("\">");
        for (Line l : lines) {
            Map<String, Object> p = data.product(l.sku);
            double price = data.unitPrice(p, l.qty);
            x.append("<cartarticle item_id=\"").append(l.itemId).append("\">");
            el(x, "articleid", l.sku);
            el(x, "name", str(p, "name"));
            el(x, "price", money(price));
            el(x, "surcharge", money(data.surcharge(p, l.drumId)));
            el(x, "pricetype", price < dbl(p, "price") ? "2" : "1");
            el(x, "quantity", l.qty);
            el(x, "totalprice", money(data.lineTotal(l)));
            el(x, "icon", img(str(p, "picture")));
            article(x, p, store, false);
            x.append("</cartarticle>");
        }
        double[] t = data.totals(lines);
        el(x, "totalprice", money(t[0]));
        el(x, "tax", money(t[1]));
        el(x, "vat", str(data.shop, "vat"));
        el(x, "grossprice", money(t[0])); // the app's subtotal: the lines' sum, excl. VAT as its remark says
        el(x, "currency", data.currency());
        return x.append("</cart>");
    }

    private Reply addToCart(Map<String, List<String>> q, String email) {
        Map<String, Object> p = data.product(get(q, "article_id"));
        List<Line> lines = target(q, email);
        int qty = intParam(q, "quantity", 0);
        if (p == null || lines == null || qty < 1) return xmlError("invalid");
        if (flag(p, "restricted")) return xmlError("restricted");
        String drumId = data.drum(p, get(q, "drum_id")) == null ? null : get(q, "drum_id");
        data.add(lines, str(p, "sku"), qty, drumId);
        return cartReply(q, email);
    }

    private Reply setQuantity(Map<String, List<String>> q, String email) {
        List<Line> lines = target(q, email);
        Line l = lines == null ? null : data.line(lines, get(q, "article_id"));
        int qty = intParam(q, "quantity", -1);
        if (l == null || qty < 0) return xmlError("invalid");
        if (qty == 0) lines.remove(l);
        else l.qty = qty;
        return cartReply(q, email);
    }

    private Reply removeFromCart(Map<String, List<String>> q, String email) {
        List<Line> lines = target(q, email);
        if (lines == null) return xmlError("unknownpartslist");
        lines.removeIf(l -> l.sku.equals(get(q, "article_id")));
        return cartReply(q, email);
    }

    private Reply checkAddToCart(Map<String, List<String>> q) {
        String sku = get(q, "article_id"), drumId = get(q, "drum_id");
        Map<String, Object> p = data.product(sku);
        int qty = intParam(q, "quantity", 0);
        Map<String, Object> d = new LinkedHashMap<>();
        List<Object> messages = new ArrayList<>();
        d.put("setNewQuantity", false);
        d.put("setNewDrum", false);
        if (p == null) {
            messages.add(Map.of("line", "Artikel " + sku + " wurde nicht gefunden."));
        } else if (flag(p, "restricted")) {
            messages.add(Map.of("line", "Artikel " + sku + " kann nicht bestellt werden."));
        } else {
            int su = data.salesUnit(p);
            int fitting = qty < su ? su : (qty + su - 1) / su * su;
            if (fitting != qty) {
                d.put("setNewQuantity", true);
                d.put("newQuantity", fitting);
                messages.add(Map.of("line", "Die Menge von " + sku + " wurde auf ein Vielfaches von " + su + " angepasst."));
                qty = fitting;
            }
            Map<String, Object> drum = drumId == null ? null : data.drum(p, drumId);
            if (drumId != null && !maps(p, "drums").isEmpty() && (drum == null || integer(drum, "qty") < qty)) {
                // the smallest drum that holds the quantity, else the largest one with its length
                Map<String, Object> best = null;
                for (Map<String, Object> c : maps(p, "drums")) {
                    if (integer(c, "qty") >= qty && (best == null || integer(c, "qty") < integer(best, "qty"))) best = c;
                }
                if (best == null) {
                    best = maps(p, "drums").stream().max(Comparator.comparingInt(c -> integer(c, "qty"))).get();
                    d.put("setNewQuantity", true);
                    d.put("newQuantity", integer(best, "qty"));
                    messages.add(Map.of("line", "Auf " + str(best, "name") + " sind nur " + str(best, "qty") + " " + str(p, "unit") + "."));
                }
                if (!str(best, "id").equals(drumId)) {
                    d.put("setNewDrum", true);
                    d.put("newDrumId", str(best, "id"));
                    messages.add(Map.of("line", "Die Aufmachung von " + sku + " wurde auf " + str(best, "name") + " gesetzt."));
                }
            }
        }
        d.put("valid", messages.isEmpty());
        d.put("messages", messages);
        return json(d, null);
    }

    // ----- parts lists -----

    private Reply getPartslists(Map<String, Object> user) {
        List<Object> list = new ArrayList<>();
        for (Partslist pl : data.partslists) if (pl.user.equals(str(user, "email"))) list.add(partslistHead(pl, user));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("partslists", list);
        return json(d, null);
    }

    private Map<String, Object> partslistHead(Partslist pl, Map<String, Object> user) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("partslist_id", Integer.toString(pl.id));
        m.put("customer_id", str(user, "customerId"));
        m.put("is_active", "1");
        m.put("description", pl.name);
        m.put("item_count", pl.lines.size());
        return m;
    }

    private Reply createPartslist(Map<String, List<String>> q, String email) {
        String name = get(q, "name");
        if (name == null || name.trim().isEmpty()) return json(new LinkedHashMap<>(), "noname");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", Integer.toString(data.createPartslist(email, name.trim()).id));
        return json(d, null);
    }

    private Reply partslistReply(Partslist pl, String email) {
        if (pl == null) return json(new LinkedHashMap<>(), "unknownpartslist");
        Map<String, Object> user = ShopData.find(data.users, "email", email);
        Map<String, Object> d = partslistHead(pl, user);
        List<Object> items = new ArrayList<>();
        for (Line l : pl.lines) {
            Map<String, Object> p = data.product(l.sku), m = new LinkedHashMap<>();
            m.put("id", l.sku);
            m.put("ean", str(p, "ean"));
            m.put("description", str(p, "name"));
            m.put("price", money(data.unitPrice(p, l.qty)));
            m.put("unit", str(p, "unit"));
            m.put("priceunit", Integer.toString(data.salesUnit(p)));
            m.put("currency", data.currency());
            m.put("thumbnail", img(str(p, "picture")));
            m.put("hasDrums", bit(!maps(p, "drums").isEmpty()));
            m.put("isPromotion", bit(data.promoted(p, data.userStores.get(email))));
            m.put("isSale", bit(flag(p, "sale")));
            m.put("isRestricted", bit(flag(p, "restricted")));
            m.put("item_id", l.itemId);
            m.put("qty", Integer.toString(l.qty));
            m.put("row_total", money(data.lineTotal(l)));
            items.add(m);
        }
        d.put("items", items);
        d.put("totalprice", money(data.totals(pl.lines)[0]));
        return json(d, null);
    }

    private Reply setPartslistQuantity(Map<String, List<String>> q, String email) {
        Partslist pl = data.partslist(email, intParam(q, "partslist_id", -1));
        Line l = pl == null ? null : data.line(pl.lines, get(q, "article_id"));
        int qty = intParam(q, "quantity", -1);
        if (l == null || qty < 0) return json(new LinkedHashMap<>(), "invalid");
        if (qty == 0) pl.lines.remove(l);
        else l.qty = qty;
        return partslistReply(pl, email);
    }

    private Reply removeFromCartReturningJson(Map<String, List<String>> q, String email) {
        List<Line> lines = target(q, email);
        if (lines == null) return json(new LinkedHashMap<>(), "unknownpartslist");
        boolean removed = lines.removeIf(l -> l.sku.equals(get(q, "article_id")));
        double[] t = data.totals(lines);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("cart_id", "3".equals(get(q, "cart_id")) ? "3" : "1");
        d.put("partslist_id", String.valueOf(get(q, "partslist_id")));
        d.put("article_id", String.valueOf(get(q, "article_id")));
        d.put("removed", removed);
        d.put("item_count", lines.size());
        d.put("totalprice", money(t[0]));
        d.put("tax", money(t[1]));
        d.put("grossprice", money(t[2]));
        d.put("currency", data.currency());
        return json(d, null);
    }

    private Reply addAllFromPartslistToCart(Map<String, List<String>> q, String email) {
        Partslist source = data.partslist(email, intParam(q, "partslist__id", -1));
        if (source == null) return json(new LinkedHashMap<>(), "unknownpartslist");
        // the call's name gives the target: the cart (cart_id and partslist_id name the list too)
        List<Line> lines = data.carts.get(email);
        return addAll(new ArrayList<>(source.lines), lines, true);
    }

    /** Adds the positions; articles that can't be ordered become the "unsuccessful" messages. */
    private Reply addAll(List<Line> from, List<Line> to, boolean toCart) {
        List<Object> failed = new ArrayList<>();
        int added = 0;
        for (Line l : from) {
            Map<String, Object> p = data.product(l.sku);
            if (p == null || flag(p, "restricted")) {
                failed.add("Artikel " + l.sku + " kann nicht bestellt werden.");
            } else {
                data.add(to, l.sku, l.qty, l.drumId);
                added++;
            }
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("successMessage", failed.isEmpty()
                ? added + (added == 1 ? " Artikel wurde " : " Artikel wurden ") + (toCart ? "in den Warenkorb" : "in die Merkliste") + " übernommen."
                : failed);
        return json(d, null);
    }

    // ----- orders -----

    /** The entity and the document with this number among the user's orders. */
    private Object[] document(String email, String number) {
        for (Map<String, Object> e : data.orders) {
            if (!str(e, "user").equals(email)) continue;
            for (Map<String, Object> d : maps(e, "docs")) if (str(d, "number").equals(number)) return new Object[] {e, d};
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Object[] document(Map<String, List<String>> q, String email) {
        Object[] found = document(email, get(q, "wws_document_number"));
        return found != null && str((Map<String, Object>) found[0], "entity").equals(get(q, "order_entity_id")) ? found : null;
    }

    private Map<String, Object> orderJson(Map<String, Object> e, Map<String, Object> d) {
        List<String> parcels = new ArrayList<>();
        for (Map<String, Object> p : maps(d, "parcels")) parcels.add(str(p, "no"));
        String status = str(d, "status");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("order_entity_id", str(e, "entity"));
        m.put("doc_type", integer(d, "type"));
        m.put("wws_document_number", str(d, "number"));
        m.put("wws_order_number", str(e, "orderNumber"));
        m.put("wws_reference", str(e, "reference"));
        m.put("wws_status", status);
        m.put("wws_parcels", String.join(",", parcels));
        m.put("document_date_time", str(d, "date"));
        m.put("created_at", str(d, "date"));
        m.put("updated_at", str(d, "date"));
        m.put("acceptable_offer", bit(flag(d, "acceptable")));
        m.put("is_complete", bit(status.equals("invoiced") || status.equals("credited")));
        return m;
    }

    private Reply getOrders(Map<String, List<String>> q, String email) {
        String text = get(q, "text") == null ? "" : get(q, "text").trim().toLowerCase(Locale.ROOT);
        String from = get(q, "from_date"), to = get(q, "to_date");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> e : data.orders) {
            if (!str(e, "user").equals(email)) continue;
            StringBuilder hay = new StringBuilder(str(e, "orderNumber") + " " + str(e, "reference"));
            for (Line l : items(e)) hay.append(' ').append(l.sku).append(' ').append(str(data.product(l.sku), "name"));
            for (Map<String, Object> d : maps(e, "docs")) {
                String date = str(d, "date").substring(0, 10);
                boolean statusOk = false;
                for (int i = 0; i < STATUS_PARAM.length; i += 2) {
                    if (STATUS_PARAM[i + 1].equals(str(d, "status"))) statusOk = !"0".equals(get(q, STATUS_PARAM[i]));
                }
                if (statusOk && !"0".equals(get(q, DOCS_PARAM[integer(d, "type")]))
                        && (from == null || date.compareTo(from) >= 0) && (to == null || date.compareTo(to) <= 0)
                        && (hay + " " + str(d, "number")).toLowerCase(Locale.ROOT).contains(text)) {
                    list.add(orderJson(e, d));
                }
            }
        }
        String column = get(q, "sort_column_name");
        boolean asc = column != null && "1".equals(get(q, "is_sort_asc"));
        String key = column != null && list.size() > 0 && list.get(0).containsKey(column) ? column : "document_date_time";
        Comparator<Map<String, Object>> cmp = Comparator.comparing(m -> String.valueOf(m.get(key)));
        list.sort(asc ? cmp : cmp.reversed());
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("orders", list);
        return json(d, null);
    }

    @SuppressWarnings("unchecked")
    private Reply getSingleOrderData(Map<String, List<String>> q, String email) {
        Object[] found = document(q, email);
        if (found == null) return json(new LinkedHashMap<>(), "notfound");
        Map<String, Object> e = (Map<String, Object>) found[0], doc = (Map<String, Object>) found[1];
        Map<String, Object> d = orderJson(e, doc);
        d.put("currency", data.currency());
        d.put("billing_address", list(e, "billing"));
        d.put("shipping_address", list(e, "shipping"));
        List<Object> items = new ArrayList<>();
        for (Line l : items(e)) {
            Map<String, Object> p = data.product(l.sku), m = new LinkedHashMap<>();
            m.put("sku", l.sku);
            m.put("name", str(p, "name"));
            m.put("description", str(p, "name"));
            m.put("price", money(data.unitPrice(p, l.qty)));
            m.put("qty", l.qty + ".0000");
            m.put("row_total", money(data.lineTotal(l)));
            items.add(m);
        }
        d.put("items", items);
        for (int type = 1; type < DOC_KEY.length; type++) {
            List<Object> numbers = new ArrayList<>();
            for (Map<String, Object> other : maps(e, "docs")) {
                if (integer(other, "type") == type && other != doc) numbers.add(str(other, "number"));
            }
            d.put(DOC_KEY[type], numbers);
        }
        return json(d, null);
    }

    private Reply getDocumentURL(Map<String, List<String>> q, String email) {
        if (document(q, email) == null) return json(new LinkedHashMap<>(), "notfound");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("getDocumentURL", baseUrl() + "/doc/" + get(q, "wws_document_number") + ".pdf");
        return json(d, null);
    }

    @SuppressWarnings("unchecked")
    private Reply addAllFromDocumentToCart(Map<String, List<String>> q, String email) {
        Object[] found = document(q, email);
        List<Line> lines = target(q, email);
        if (found == null || lines == null) return json(new LinkedHashMap<>(), "notfound");
        return addAll(items((Map<String, Object>) found[0]), lines, !"3".equals(get(q, "cart_id")));
    }

    private Reply getUserShippingAndPickupAddresses(Map<String, Object> user) {
        List<Object> pickup = new ArrayList<>(), shipping = new ArrayList<>();
        for (Map<String, Object> s : data.stores) {
            pickup.add(Map.of("id", str(s, "id"), "label", String.join(", ", str(s, "name"), str(s, "street"), str(s, "zip") + " " + str(s, "city")),
                    "default", str(s, "id").equals(data.storeId(user))));
        }
        for (Map<String, Object> a : maps(user, "addresses")) shipping.add(Map.of("id", str(a, "id"), "label", label(list(a, "address")), "default", flag(a, "default")));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("pickup", pickup);
        d.put("shipping", shipping);
        return json(d, null);
    }

    /** "name, street, zip city" of the seven fields of an order address. */
    private static String label(List<Object> a) {
        String name = (a.get(0) + " " + a.get(1) + " " + a.get(2)).trim().replaceAll("\\s+", " ");
        return name + ", " + a.get(3) + ", " + a.get(5) + " " + a.get(4);
    }

    private Reply orderOfferNow(Map<String, List<String>> q, Map<String, Object> user) {
        String email = str(user, "email");
        Map<String, Object> offer = null, entity = null;
        for (Map<String, Object> e : data.orders) {
            if (!str(e, "user").equals(email) || !str(e, "orderNumber").equals(get(q, "order_no"))) continue;
            for (Map<String, Object> d : maps(e, "docs")) {
                if (integer(d, "type") == 1 && flag(d, "acceptable")) {
                    offer = d;
                    entity = e;
                }
            }
        }
        List<Object> shipping = null;
        if ("1".equals(get(q, "is_pickup"))) {
            Map<String, Object> s = data.store(get(q, "pickup_address_id"));
            if (s != null) shipping = data.storeAddress(s);
        } else {
            Map<String, Object> a = ShopData.find(maps(user, "addresses"), "id", get(q, "delivery_address_id"));
            if (a != null) shipping = list(a, "address");
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("ok", offer != null && shipping != null);
        if (offer == null || shipping == null) return json(d, offer == null ? "noacceptableoffer" : "unknownaddress");
        offer.put("acceptable", false);
        offer.put("status", "ordered");
        entity.put("shipping", shipping);
        data.addDocument(entity, 2, "ordered");
        return json(d, null);
    }

    private Reply getTrackAndTraceInfo(Map<String, List<String>> q, String email) {
        Map<String, Object> e = data.entity(email, intParam(q, "order_entity_id", -1));
        List<String> wanted = List.of(String.valueOf(get(q, "parcels")).split("[,; ]+"));
        List<Object> infos = new ArrayList<>();
        for (Map<String, Object> d : e == null ? List.<Map<String, Object>>of() : maps(e, "docs")) {
            for (Map<String, Object> p : maps(d, "parcels")) {
                if (!wanted.contains(str(p, "no"))) continue;
                List<Map<String, Object>> states = maps(p, "states");
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("Carrier", str(p, "carrier"));
                info.put("ColloNo", str(p, "no"));
                info.put("EstimatedDeliveryDateTime", str(p, "estimated"));
                info.put("CurrentStatus", status(states.get(states.size() - 1)));
                List<Object> history = new ArrayList<>();
                for (int i = states.size() - 2; i >= 0; i--) history.add(status(states.get(i)));
                info.put("HistoricalStatus", history);
                infos.add(info);
            }
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("parcels", infos);
        return json(d, e == null ? "notfound" : null);
    }

    private static Map<String, Object> status(Map<String, Object> s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ShipmentStatus", str(s, "status"));
        m.put("Description", str(s, "description"));
        m.put("Date", str(s, "date"));
        m.put("Time", str(s, "time"));
        return m;
    }

    // ----- checkout and offer -----

    private Reply getCheckoutUrl(String email) {
        String token = UUID.randomUUID().toString();
        checkoutTokens.put(token, email);
        return xml(el(new StringBuilder("<checkout>"), "url", baseUrl() + "/checkout?token=" + token).append("</checkout>"));
    }

    private Reply makeOffer(String email) {
        List<Line> cart = data.carts.get(email);
        StringBuilder x = new StringBuilder("<offer>");
        if (cart.isEmpty()) return xml(el(el(x, "errorCode", 1), "message", "Der Warenkorb ist leer.").append("</offer>"));
        Map<String, Object> user = ShopData.find(data.users, "email", email);
        Map<String, Object> e = data.createEntity(email, cart, "Angebotsanfrage", defaultAddress(user));
        Map<String, Object> d = data.addDocument(e, 1, "offered");
        cart.clear();
        return xml(el(el(x, "errorCode", 0), "number", str(d, "number")).append("</offer>"));
    }

    private List<Object> defaultAddress(Map<String, Object> user) {
        for (Map<String, Object> a : maps(user, "addresses")) if (flag(a, "default")) return list(a, "address");
        return list(user, "billing");
    }

    /** Shows the cart with an order link; with confirm=1 the cart becomes an order. */
    private Reply checkout(Map<String, List<String>> q) {
        String token = String.valueOf(get(q, "token")), email = checkoutTokens.get(token);
        if (email == null) return null;
        boolean pickup = "1".equals(get(q, "deliveryType"));
        Map<String, Object> user = ShopData.find(data.users, "email", email);
        Map<String, Object> store = data.store(data.userStores.get(email));
        List<Line> cart = data.carts.get(email);
        String done = "<p><a id=\"done\" href=\"webshopliveapp:CheckoutDone:1\">Zurück zum Shop</a></p>";
        if (cart.isEmpty()) return html("Kasse", "<p>Der Warenkorb ist leer.</p>" + done);
        if ("1".equals(get(q, "confirm"))) {
            Map<String, Object> e = data.createEntity(email, cart, "Webshop-Bestellung", pickup ? data.storeAddress(store) : defaultAddress(user));
            Map<String, Object> d = data.addDocument(e, 2, "ordered");
            cart.clear();
            checkoutTokens.remove(token);
            return html("Bestellung aufgenommen", "<p>Ihre Bestellung " + esc(str(d, "number")) + " wurde aufgenommen.</p>" + done);
        }
        StringBuilder b = new StringBuilder("<table>");
        for (Line l : cart) {
            b.append("<tr><td>").append(l.qty).append(" x</td><td>").append(esc(l.sku)).append("</td><td>")
                    .append(esc(str(data.product(l.sku), "name"))).append("</td><td>").append(money(data.lineTotal(l))).append("</td></tr>");
        }
        double[] t = data.totals(cart);
        b.append("</table><p>Netto ").append(money(t[0])).append(", MwSt ").append(money(t[1])).append(", Gesamt ").append(money(t[2]))
                .append(' ').append(esc(data.currency())).append("</p><p>")
                .append(pickup ? "Abholung: " + esc(str(store, "name")) : "Lieferung an: " + esc(label(defaultAddress(user)))).append("</p>")
                .append("<p><a id=\"order\" href=\"/checkout?token=").append(token).append(pickup ? "&amp;deliveryType=1" : "")
                .append("&amp;confirm=1\">Jetzt bestellen</a></p>");
        return html("Kasse", b.toString());
    }

    // ----- switch, config, about, pictures, PDFs -----

    private Reply serverSwitch(Map<String, List<String>> q) {
        Map<String, Object> user = data.user(get(q, "email"), get(q, "password"));
        Map<String, Object> m = new LinkedHashMap<>();
        if (user != null) {
            m.put("server", "127.0.0.1");
            m.put("url", baseUrl() + "/shop/");
            m.put("secureUrl", baseUrl() + "/shop/");
            m.put("wws_cust_id", str(user, "customerId"));
        }
        return new Reply(200, "application/json; charset=UTF-8", Json.write(m).getBytes(StandardCharsets.UTF_8));
    }

    private Reply config() {
        String s = "# config of the replacement of the shop's server\n"
                + "server=" + baseUrl() + "/shop/mobile\n"
                + "server-switch=" + baseUrl() + "/switch.php\n"
                + "about=" + baseUrl() + "/about/\n"
                + "mandatoryVersion=" + str(data.shop, "mandatoryVersion") + "\n"
                + "currentVersion=" + str(data.shop, "currentVersion") + "\n"
                + "price-expandable=" + str(data.shop, "priceExpandable") + "\n"
                + "price-expanded=" + str(data.shop, "priceExpanded") + "\n";
        return new Reply(200, "text/plain; charset=ISO-8859-1", s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private Reply about() {
        StringBuilder b = new StringBuilder("<p>").append(esc(str(data.shop, "about"))).append("</p><ul>");
        for (Map<String, Object> s : data.stores) {
            b.append("<li>").append(esc(str(s, "name") + ", " + str(s, "street") + ", " + str(s, "zip") + " " + str(s, "city")
                    + ", " + str(s, "phone"))).append("</li>");
        }
        return html("Über " + str(data.shop, "name"), b.append("</ul>").toString());
    }

    /** A 64x64 checkered picture in a colour taken from the name. */
    private static byte[] png(String name) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int colour = name.hashCode() & 0x7f7f7f | 0x404040;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? colour : 0xffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The PDF of a product document (by its id) or of an order document (by its number). */
    @SuppressWarnings("unchecked")
    private Reply pdf(String name) {
        List<String> lines = new ArrayList<>();
        for (Map<String, Object> p : data.products) {
            for (Map<String, Object> d : maps(p, "documents")) {
                if (str(d, "id").equals(name)) {
                    lines.add(str(d, "name"));
                    lines.add("Artikel " + str(p, "sku") + ": " + str(p, "name"));
                    lines.add("EAN " + str(p, "ean") + ", " + money(dbl(p, "price")) + " " + data.currency() + " pro "
                            + data.salesUnit(p) + " " + str(p, "unit"));
                }
            }
        }
        for (Map<String, Object> e : data.orders) {
            for (Map<String, Object> d : maps(e, "docs")) {
                if (!str(d, "number").equals(name)) continue;
                lines.add(str(data.shop, "name") + " - " + DOC_NAME[integer(d, "type")] + " " + name + " vom " + str(d, "date"));
                lines.add("Auftrag " + str(e, "orderNumber") + ", " + str(e, "reference"));
                lines.add("An: " + label(list(e, "shipping")));
                for (Line l : items(e)) {
                    lines.add(l.qty + " x " + l.sku + " " + str(data.product(l.sku), "name") + "  " + money(data.lineTotal(l)));
                }
                double[] t = data.totals(items(e));
                lines.add("Netto " + money(t[0]) + ", MwSt " + money(t[1]) + ", Gesamt " + money(t[2]) + " " + data.currency());
            }
        }
        if (lines.isEmpty()) return null;
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 790 Td 16 TL\n");
        for (String l : lines) text.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        text.append("ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return new Reply(200, "application/pdf", pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }
}
