// Part of the replacement of the shop's server (stubs/shopserver): its seed data and in-memory state.
package com.alneto.android.webshop.shopserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The seed (seed.json, kept as the maps Json reads) plus what calls change: the carts, the parts
 * lists, the orders and each user's store. Orders stay maps; their "items" become Lines.
 */
class ShopData {
    static final String[] DOC_PREFIX = {"", "AN", "AU", "LS", "RE", "GS"};

    final Map<String, Object> shop, translations, facetLabels, promotionCategory;
    final List<Map<String, Object>> categories, stores, products, users, orders;
    final Map<String, List<Line>> carts = new HashMap<>();
    final Map<String, String> userStores = new HashMap<>();
    final List<Partslist> partslists = new ArrayList<>();
    private int nextItemId = 1;

    /** One cart or parts-list position. */
    static final class Line {
        final String itemId, sku;
        int qty;
        final String drumId;

        Line(String itemId, String sku, int qty, String drumId) {
            this.itemId = itemId;
            this.sku = sku;
            this.qty = qty;
            this.drumId = drumId;
        }
    }

    static final class Partslist {
        final int id;
        final String user, name;
        final List<Line> lines = new ArrayList<>();

        Partslist(int id, String user, String name) {
            this.id = id;
            this.user = user;
            this.name = name;
        }
    }

    @SuppressWarnings("unchecked")
    ShopData() throws IOException {
        Map<String, Object> seed;
        try (InputStream in = ShopData.class.getResourceAsStream("seed.json")) {
            seed = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        shop = map(seed, "shop");
        translations = map(seed, "translations");
        facetLabels = map(seed, "facetLabels");
        promotionCategory = map(seed, "promotionCategory");
        categories = maps(seed, "categories");
        stores = maps(seed, "stores");
        products = maps(seed, "products");
        users = maps(seed, "users");
        orders = maps(seed, "orders");
        for (Map<String, Object> u : users) {
            userStores.put(str(u, "email"), str(u, "store"));
            carts.put(str(u, "email"), lines(list(u, "cart")));
        }
        for (Map<String, Object> e : orders) e.put("items", lines(list(e, "items")));
        for (Map<String, Object> p : maps(seed, "partslists")) {
            Partslist pl = new Partslist(integer(p, "id"), str(p, "user"), str(p, "name"));
            pl.lines.addAll(lines(list(p, "items")));
            partslists.add(pl);
        }
    }

    // ----- seed lookups -----

    Map<String, Object> user(String email, String password) {
        Map<String, Object> u = find(users, "email", email);
        return u != null && str(u, "password").equals(password) ? u : null;
    }

    Map<String, Object> product(String sku) {
        return find(products, "sku", sku);
    }

    Map<String, Object> store(String id) {
        return find(stores, "id", id);
    }

    /** The user's store, or the first store for anonymous calls. */
    String storeId(Map<String, Object> user) {
        return user == null ? str(stores.get(0), "id") : userStores.get(str(user, "email"));
    }

    Map<String, Object> category(int id) {
        return id == integer(promotionCategory, "id") ? promotionCategory : find(categories, "id", Integer.toString(id));
    }

    List<Map<String, Object>> children(int parent) {
        List<Map<String, Object>> res = new ArrayList<>();
        for (Map<String, Object> c : categories) if (integer(c, "parent") == parent) res.add(c);
        return res;
    }

    /** Whether the product sits in the group or in one of its sub-categories. */
    boolean inCategory(Map<String, Object> p, int group) {
        for (int c = integer(p, "category"); c != 0; c = integer(category(c), "parent")) {
            if (c == group) return true;
        }
        return false;
    }

    /** Whether a promotion of the product runs in the store. */
    boolean promoted(Map<String, Object> p, String store) {
        return list(p, "promotion").contains(store);
    }

    Map<String, Object> drum(Map<String, Object> p, String id) {
        return find(maps(p, "drums"), "id", id);
    }

    String currency() {
        return str(shop, "currency");
    }

    // ----- prices -----

    int salesUnit(Map<String, Object> p) {
        return Math.max(1, integer(p, "salesUnit"));
    }

    /** Price per sales unit for this quantity: the graduated price with the highest threshold reached. */
    double unitPrice(Map<String, Object> p, int qty) {
        double price = dbl(p, "price");
        for (Object o : list(p, "graduated")) {
            List<?> g = (List<?>) o;
            if (qty >= ((Number) g.get(0)).doubleValue()) price = ((Number) g.get(1)).doubleValue();
        }
        return price;
    }

    double surcharge(Map<String, Object> p, String drumId) {
        Map<String, Object> d = drumId == null ? null : drum(p, drumId);
        return d == null ? 0 : dbl(d, "surcharge");
    }

    double lineTotal(Line l) {
        Map<String, Object> p = product(l.sku);
        return round(unitPrice(p, l.qty) * l.qty / salesUnit(p) + surcharge(p, l.drumId));
    }

    /** Net, tax and gross of the lines. */
    double[] totals(List<Line> lines) {
        double net = 0;
        for (Line l : lines) net += lineTotal(l);
        double tax = round(net * dbl(shop, "vat") / 100);
        return new double[] {round(net), tax, round(net + tax)};
    }

    // ----- changes -----

    /** Adds to the position with the same article and drum, else appends a new one. */
    void add(List<Line> lines, String sku, int qty, String drumId) {
        for (Line l : lines) {
            if (l.sku.equals(sku) && String.valueOf(l.drumId).equals(String.valueOf(drumId))) {
                l.qty += qty;
                return;
            }
        }
        lines.add(new Line(Integer.toString(nextItemId++), sku, qty, drumId));
    }

    Line line(List<Line> lines, String sku) {
        for (Line l : lines) if (l.sku.equals(sku)) return l;
        return null;
    }

    Partslist partslist(String email, int id) {
        for (Partslist pl : partslists) if (pl.id == id && pl.user.equals(email)) return pl;
        return null;
    }

    Partslist createPartslist(String email, String name) {
        int id = 0;
        for (Partslist pl : partslists) id = Math.max(id, pl.id);
        Partslist pl = new Partslist(id + 1, email, name);
        partslists.add(pl);
        return pl;
    }

    Map<String, Object> entity(String email, long id) {
        for (Map<String, Object> e : orders) {
            if (str(e, "user").equals(email) && (long) dbl(e, "entity") == id) return e;
        }
        return null;
    }

    /** A new order entity (without documents) holding a copy of the lines. */
    Map<String, Object> createEntity(String email, List<Line> lines, String reference, List<Object> shipping) {
        long id = 5000;
        for (Map<String, Object> e : orders) id = Math.max(id, (long) dbl(e, "entity"));
        id++;
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("entity", id);
        e.put("user", email);
        e.put("orderNumber", "A-" + id);
        e.put("reference", reference);
        e.put("billing", list(find(users, "email", email), "billing"));
        e.put("shipping", shipping);
        List<Line> items = new ArrayList<>();
        for (Line l : lines) items.add(new Line(Integer.toString(nextItemId++), l.sku, l.qty, l.drumId));
        e.put("items", items);
        e.put("docs", new ArrayList<Object>());
        orders.add(e);
        return e;
    }

    Map<String, Object> addDocument(Map<String, Object> entity, int type, String status) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("type", type);
        d.put("number", DOC_PREFIX[type] + "-" + str(entity, "entity"));
        d.put("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        d.put("status", status);
        d.put("acceptable", false);
        maps(entity, "docs").add(d);
        return d;
    }

    /** Shipping address of a store as the seven fields of an order address. */
    List<Object> storeAddress(Map<String, Object> s) {
        return List.of(str(s, "name"), "", "", str(s, "street"), str(s, "city"), str(s, "zip"), str(s, "country"));
    }

    /** Every picture name the seed refers to. */
    Set<String> pictureNames() {
        Set<String> names = new LinkedHashSet<>();
        names.add(str(promotionCategory, "picture"));
        for (Map<String, Object> c : categories) names.add(str(c, "picture"));
        for (Map<String, Object> p : products) names.add(str(p, "picture"));
        for (Map<String, Object> u : users) names.add(str(map(u, "advisor"), "picture"));
        return names;
    }

    private List<Line> lines(List<Object> pairs) {
        List<Line> res = new ArrayList<>();
        for (Object o : pairs) {
            List<?> pair = (List<?>) o;
            add(res, (String) pair.get(0), ((Number) pair.get(1)).intValue(), null);
        }
        return res;
    }

    // ----- map access -----

    static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> m : list) if (String.valueOf(str(m, key)).equals(value)) return m;
        return null;
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v instanceof Number ? num(((Number) v).doubleValue()) : v == null ? null : v.toString();
    }

    static double dbl(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? 0 : ((Number) v).doubleValue();
    }

    static int integer(Map<String, Object> m, String key) {
        return (int) dbl(m, key);
    }

    static boolean flag(Map<String, Object> m, String key) {
        return Boolean.TRUE.equals(m.get(key));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? new LinkedHashMap<>() : (Map<String, Object>) v;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? new ArrayList<>() : (List<Map<String, Object>>) v;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? new ArrayList<>() : (List<Object>) v;
    }

    @SuppressWarnings("unchecked")
    static List<Line> items(Map<String, Object> entity) {
        return (List<Line>) entity.get("items");
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** A number without a trailing ".0": 3.0 gives "3", 2.5 gives "2.5". */
    static String num(double v) {
        return v == Math.rint(v) ? Long.toString((long) v) : Double.toString(v);
    }
}
