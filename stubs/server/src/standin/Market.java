// Backend stand-in (stubs/server): marketplace, stores, goods, showcase, cart, orders, delivery, own store, receipts with cashback.
package standin;
import java.util.*;
import static standin.Server.*;

final class Market {
  static M store(long id) { return need("stores", id); }

  static M ownStore(Ctx c, long id) {
    M s = store(id);
    if (!same(s.get("owner_id"), c.uid()) && first("staff", "owner_id", s.get("owner_id"), "user_id", c.uid()) == null) throw no("not your store");
    return s;
  }

  /** The market shows a store's cashback and kickback as text to show, a percent: 5 is "5%", 2.5 is "2.5%". */
  static String percent(Object v) {
    double d = dbl(v, 0);
    return (d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d)) + "%";
  }

  /** The market reads a store's currency as its code (iso), not as the currency's object. */
  static Object code(Object currency) { M cur = Money.currency(currency); return cur == null ? null : cur.get("iso"); }

  static M storeView(M s, long viewer) {
    M v = copy(s);
    v.put("currency", code(s.get("currency")));
    v.put("category", find("store_categories", s.get("category_id")));
    v.put("kick_loyalty_settings", percent(s.get("cashback_value")));
    v.put("kick_max_loyalty_settings", percent(s.get("kickback_value")));
    v.put("is_subscribe", viewer > 0 && first("store_unsubscribes", "user_id", viewer, "store_id", s.get("id"), "target_user_id", null) == null);
    v.put("editable", same(s.get("owner_id"), viewer));
    v.put("can_moderate", same(s.get("owner_id"), viewer));
    v.put("goods_count", (long) where("goods", "store_id", s.get("id")).size());
    v.put("sharing_link", "/store/" + s.get("id"));
    return v;
  }

  static M goodsView(M g) {
    M v = copy(g);
    M s = find("stores", g.get("store_id"));
    v.put("type", "goods");
    v.put("currency", s == null ? null : code(s.get("currency")));
    v.put("store", s == null ? null : m("id", s.get("id"), "name", s.get("name"), "logo_image", s.get("logo_image"), "currency", code(s.get("currency"))));
    v.put("category", find("showcase", g.get("category_id")));
    v.put("is_purchasable", lng(g.get("quantity"), 1) > 0);
    v.put("kick_loyalty_settings", s == null ? null : percent(s.get("cashback_value")));
    return v;
  }

  static List<Long> clientsOf(long ownerId) {
    Set<Long> ids = new LinkedHashSet<>();
    for (M s : where("stores", "owner_id", ownerId))
      for (M o : where("orders", "store_id", s.get("id"))) ids.add(lng(o.get("user_id"), 0));
    return new ArrayList<>(ids);
  }

  static List<M> stores(Ctx c, String q) {
    double la = dbl(c.q("lat"), Double.NaN), ln = dbl(c.q("lng"), Double.NaN), km = dbl(c.q("distance_km"), 0);
    List<M> out = new ArrayList<>();
    for (M s : t("stores")) {
      if (c.q("category_id") != null && !same(s.get("category_id"), c.q("category_id"))) continue;
      if (c.q("city_id") != null && map(s.get("city")) != null && !same(map(s.get("city")).get("id"), c.q("city_id"))) continue;
      if (!has(s.get("name") + " " + s.get("description"), q)) continue;
      if (bool(c.q("gift")) && where("gifts", "store_id", s.get("id")).isEmpty()) continue;
      M v = storeView(s, Auth.user(c.token) == null ? 0 : lng(Auth.user(c.token).get("id"), 0));
      if (!Double.isNaN(la) && !Double.isNaN(ln) && s.get("lat") != null) {
        double d = Geo.km(la, ln, dbl(s.get("lat"), 0), dbl(s.get("lng"), 0));
        if (km > 0 && d > km) continue;
        v.put("distance_km", Math.round(d * 10) / 10.0);
      }
      out.add(v);
    }
    if ("distance".equals(c.q("sort_by"))) out.sort(Comparator.comparingDouble(v -> dbl(v.get("distance_km"), 1e9)));
    if ("name".equals(c.q("sort_by"))) out.sort(Comparator.comparing(v -> str(v.get("name"))));
    return out;
  }

  // ---------------------------------------------------------------- cart
  static M basket(long userId, long storeId) {
    M b = first("baskets", "user_id", userId, "store_id", storeId);
    if (b == null) b = insert("baskets", m("user_id", userId, "store_id", storeId, "content", list()));
    return b;
  }

  static M basketView(M b) {
    M s = store(lng(b.get("store_id"), 0));
    List<Object> content = new ArrayList<>();
    double total = 0; long count = 0;
    for (M it : maps(b.get("content"))) {
      M g = find("goods", it.get("goods"));
      if (g == null) continue;
      double cost = dbl(g.get("price"), 0) * lng(it.get("quantity"), 0);
      total += cost; count += lng(it.get("quantity"), 0);
      content.add(m("goods", goodsView(g), "quantity", it.get("quantity"), "custom_currency", it.get("payment_by"), "price", g.get("price"), "cost", cost));
    }
    return m("id", b.get("id"), "store", storeView(s, lng(b.get("user_id"), 0)), "content", content, "total", total, "count", count,
        "currency", code(s.get("currency")), "market_wallet_list", list(), "cashback", total * dbl(s.get("cashback_value"), 0) / 100,
        "paid_sum", total, "service_message_list", list());
  }

  // ---------------------------------------------------------------- orders
  static M orderView(M o) {
    M v = copy(o);
    M s = store(lng(o.get("store_id"), 0));
    v.put("store", m("id", s.get("id"), "name", s.get("name"), "logo_image", s.get("logo_image"), "currency", code(s.get("currency")), "cv_showcode", s.get("cv_showcode")));
    M u = find("users", o.get("user_id"));
    if (u != null) { v.put("fio", Account.fio(u)); v.put("member_id", u.get("member_id")); v.put("user", Account.brief(u, 0)); }
    List<Object> content = new ArrayList<>();
    for (M it : maps(o.get("content"))) { M g = find("goods", it.get("goods")); M x = copy(it); x.put("goods", g == null ? m("id", it.get("goods")) : goodsView(g)); content.add(x); }
    v.put("content", content);
    v.put("currency", code(s.get("currency")));
    v.put("market_delivery_method", find("delivery_methods", o.get("delivery_method")));
    v.put("delivery_address", find("addresses", o.get("delivery_address")));
    v.put("bank_transaction_sum", dbl(o.get("amount"), 0) - dbl(o.get("sum_by_wallets"), 0));
    return v;
  }

  static M placeOrder(Ctx c, long storeId, List<M> products) {
    M s = store(storeId);
    M me = c.me();
    long buyer = c.b("buyer_user_id") != null && same(s.get("owner_id"), me.get("id")) ? c.bi("buyer_user_id", 0) : lng(me.get("id"), 0);
    if (c.b("random_id") != null) { M dup = first("orders", "user_id", buyer, "random_id", c.b("random_id")); if (dup != null) return orderView(dup); }
    if (products.isEmpty()) throw bad("the cart is empty");
    List<Object> content = new ArrayList<>();
    double sum = 0; long qty = 0;
    for (M p : products) {
      M g = find("goods", p.get("goods"));
      if (g == null || !same(g.get("store_id"), storeId)) throw new Err(400, "goods " + p.get("goods") + " is not in this store");
      long q = lng(p.get("quantity"), 1);
      if (g.get("quantity") != null && lng(g.get("quantity"), 0) < q) throw new Err(400, "not enough " + g.get("name"));
      sum += dbl(g.get("price"), 0) * q; qty += q;
      content.add(m("goods", g.get("id"), "name", g.get("name"), "quantity", q, "price", g.get("price"), "cost", dbl(g.get("price"), 0) * q, "custom_currency", p.get("payment_by")));
    }
    M dm = find("delivery_methods", c.b("delivery_method"));
    double delivery = dm == null ? 0 : dbl(dm.get("price"), 0);
    boolean online = c.b("payment_service") != null;
    M o = m("store_id", storeId, "user_id", buyer, "content", content, "quantity", qty, "sum", sum, "delivery_price", delivery,
        "amount", sum + delivery, "order_sum", sum + delivery, "delivery_method", c.b("delivery_method"), "delivery_address", c.b("delivery_address"), "comment", c.b("comment"),
        "random_id", c.b("random_id"), "payment_service", c.b("payment_service"), "status", online ? 1L : 2L, "payment_status", UNPAID,
        "create_date", now(), "server_create_date", now(), "pay_date", c.b("pay_date"));
    // payment_service 0 is the app's reckoning before ordering (the options and the summary): answered, not stored
    if (same(c.b("payment_service"), 0L)) {
      if (bool(c.b("payment_by_wallet"))) o.put("sum_by_wallets", Math.min(Money.balance("user", buyer, s.get("currency")), sum + delivery));
      return orderView(o);
    }
    insert("orders", o);
    for (M p : products) { M g = find("goods", p.get("goods")); if (g.get("quantity") != null) g.put("quantity", lng(g.get("quantity"), 0) - lng(p.get("quantity"), 1)); }
    if (bool(c.b("payment_by_wallet"))) {
      double have = Money.balance("user", buyer, s.get("currency"));
      double use = Math.min(have, sum + delivery);
      if (use > 0) { Money.book("user", buyer, s.get("currency"), -use, "order_payment", o.get("id"), "order " + o.get("id")); o.put("sum_by_wallets", use); }
      if (use >= sum + delivery) pay(o);
    }
    // what is left is paid by card on the stand-in's payment page, unless paid in the store (2 cash, 3 terminal)
    long service = lng(c.b("payment_service"), -1);
    if (!same(o.get("payment_status"), PAID) && service != 2 && service != 3) o.put("payment_url", paymentUrl(c, o));
    basket(buyer, storeId).put("content", list());
    Notify.add(lng(s.get("owner_id"), 0), "order", "New order " + o.get("id") + " in " + s.get("name"), "/shop/" + storeId + "/order/" + o.get("id"));
    return orderView(o);
  }

  // payment_status as the app reads it: 100 purchased, 2 awaiting payment
  static final long PAID = 100L, UNPAID = 2L;

  static String paymentUrl(Ctx c, M o) { return "http://" + c.headers.getFirst("Host") + "/api/market/orders/" + o.get("id") + "/payment"; }

  /** Payment done: the store is credited, the buyer gets the store's cashback, the upline its kickback, rating points are given. */
  static void pay(M o) {
    if (same(o.get("payment_status"), PAID)) return;
    M s = store(lng(o.get("store_id"), 0));
    double sum = dbl(o.get("amount"), 0), fee = dbl(config.getOrDefault("storeFeePercent", 10L), 10) / 100;
    double cb = sum * dbl(s.get("cashback_value"), 0) / 100, kb = sum * dbl(s.get("kickback_value"), 0) / 100;
    long buyer = lng(o.get("user_id"), 0);
    o.put("payment_status", PAID);
    o.put("status", 2L);
    o.put("payment_date", now()); o.put("server_payment_date", now()); o.put("server_pay_date", now());
    Money.book("store", lng(s.get("id"), 0), s.get("currency"), sum - (cb + kb) * (1 + fee), "order", o.get("id"), "order " + o.get("id"));
    Object bonus = config.getOrDefault("cashbackCurrencyId", s.get("currency"));
    if (cb > 0) Money.book("user", buyer, bonus, cb, "cashback", o.get("id"), "cashback for order " + o.get("id") + " in " + s.get("name"));
    M u = find("users", buyer);
    M up = u == null || u.get("guarantor_code") == null ? null : first("users", "member_id", u.get("guarantor_code"));
    if (kb > 0 && up != null) Money.book("user", lng(up.get("id"), 0), bonus, kb, "kickback", o.get("id"), "kickback for order " + o.get("id"));
    Rating.add(buyer, "purchase", Math.round(sum));
    o.put("user_received_in_order_currency", cb);
  }

  static List<String> popular(Object cityId) {
    Map<String, Long> n = new HashMap<>();
    for (M r : t("searches")) if (cityId == null || same(r.get("city_id"), cityId)) n.merge((String) r.get("query"), 1L, Long::sum);
    List<String> out = new ArrayList<>(n.keySet());
    out.sort((a, b) -> Long.compare(n.get(b), n.get(a)));
    return slice(out, 0, 10);
  }

  static void register() {
    // marketplace
    get("marketplace", c -> page(c, stores(c, null)));
    get("market/store", c -> { List<M> all = stores(c, null); if (bool(c.q("supportCheckIn"))) all.removeIf(s -> !bool(s.get("support_check_in"))); return all; });
    get("marketplace/search", c -> {
      String q = c.q("user_query");
      if (q != null && !q.isBlank()) insert("searches", m("query", q.trim().toLowerCase(), "city_id", c.q("city_id")));
      List<Object> goods = new ArrayList<>();
      for (M g : t("goods")) if (has(g.get("name") + " " + g.get("description"), q)) { M v = goodsView(g), st = find("stores", g.get("store_id")); v.put("store_name", st == null ? null : st.get("name")); goods.add(v); }
      if ("price".equals(c.q("sort_field"))) goods.sort((a, b) -> Double.compare(dbl(map(a).get("price"), 0), dbl(map(b).get("price"), 0)) * ("desc".equals(c.q("sort_direction")) ? -1 : 1));
      // the header: what was asked, how many were found and the sorts this search knows
      M header = m("params", new M(c.query), "numFound", (long) goods.size(),
          "display_sort_list", list(m("id", "default", "name", "default"), m("id", "price", "name", "price", "direction", "asc"), m("id", "price", "name", "price", "direction", "desc")));
      return m("goods_list", page(c, goods), "stores", stores(c, q), "count", (long) goods.size(), "header", header);
    });
    get("marketplace/suggest", c -> {
      // the app reads suggestions as facet_fields.name: stores with their id, goods names with how many goods bear each
      var out = list();
      for (M s : stores(c, c.q("user_query"))) if (!bool(c.q("support_check_in")) || bool(s.get("support_check_in"))) out.add(m("id", s.get("id"), "value", s.get("name"), "logo", s.get("logo_image")));
      Map<String, Long> names = new LinkedHashMap<>();
      for (M g : t("goods")) if (has(g.get("name"), c.q("user_query"))) names.merge(String.valueOf(g.get("name")), 1L, Long::sum);
      names.forEach((n, k) -> out.add(m("value", n, "count", k)));
      return m("facet_fields", m("name", slice(out, 0, (int) c.qi("limit", 10))));
    });
    // the popular queries: those searched most, near by (all) or in a city
    get("marketplace/search/statistics", c -> popular(null));
    get("marketplace/search/statistics/*", c -> popular(c.pi(0)));

    // stores and goods
    get("market/store/*", c -> storeView(store(c.pi(0)), Auth.user(c.token) == null ? 0 : c.uid()));
    get("market/store/*/profile", c -> { M v = storeView(store(c.pi(0)), c.uid()); v.put("customers_count", (long) where("orders", "store_id", c.pi(0)).size()); v.put("goods", goodsOf(c.pi(0), null)); return v; });
    get("market/*/popular-goods", c -> {
      Map<Long, Long> sold = new HashMap<>();
      for (M o : where("orders", "store_id", c.pi(0))) for (M it : maps(o.get("content"))) sold.merge(lng(it.get("goods"), 0), lng(it.get("quantity"), 0), Long::sum);
      List<M> gs = goodsOf(c.pi(0), null);
      gs.sort((a, b) -> Long.compare(sold.getOrDefault(lng(b.get("id"), 0), 0L), sold.getOrDefault(lng(a.get("id"), 0), 0L)));
      return page(c, gs);
    });
    get("market/*/showcase", c -> page(c, goodsOf(c.pi(0), null)));
    get("market/*/showcase-tree", c -> showcase(c, c.pi(0), c.q("node")));
    get("market/*/showcase-tree/*", c -> showcase(c, c.pi(0), c.p(1)));
    get("market/showcase-tree/*", c -> showcase(c, c.pi(0), null));
    post("market/showcase-tree/*", c -> { ownStore(c, c.pi(0)); M cat = c.bm(); cat.put("store_id", c.pi(0)); cat.remove("id"); return insert("showcase", cat); });
    post("market/showcase-tree/*/*", c -> { ownStore(c, c.pi(0)); M cat = need("showcase", c.pi(1)); for (Map.Entry<String, Object> e : c.bm().entrySet()) if (e.getValue() != null && !e.getKey().equals("id")) cat.put(e.getKey(), e.getValue()); return cat; });
    del("market/showcase-tree/*", c -> { M cat = need("showcase", c.pi(0)); ownStore(c, lng(cat.get("store_id"), 0)); t("showcase").remove(cat); return m(); });
    get("market/goods/*", c -> m("items", list(goodsView(need("goods", c.pi(0))))));
    get("market/goods/availableStatus", c -> Dict.all("goods_statuses"));
    post("market/goods", c -> {
      M g = c.bm();
      g.remove("id");
      long storeId = lng(g.getOrDefault("store_id", g.get("store")), 0);
      ownStore(c, storeId);
      g.put("store_id", storeId);
      if (g.get("image") != null) g.put("image", Files2.image(c, g.get("image")));
      return goodsView(insert("goods", g));
    });
    put("market/goods/*", c -> {
      M g = need("goods", c.pi(0));
      ownStore(c, lng(g.get("store_id"), 0));
      for (Map.Entry<String, Object> e : c.bm().entrySet()) if (!e.getKey().equals("id") && !e.getKey().equals("store_id")) g.put(e.getKey(), e.getKey().equals("image") ? Files2.image(c, e.getValue()) : e.getValue());
      return goodsView(g);
    });

    // cart and orders
    get("market/*/basket", c -> basketView(basket(c.uid(), store(c.pi(0)).get("id") == null ? 0 : c.pi(0))));
    post("market/*/basket", c -> {
      M b = basket(c.uid(), lng(store(c.pi(0)).get("id"), 0));
      M g = need("goods", c.b("goods"));
      if (!same(g.get("store_id"), c.pi(0))) throw bad("goods is not in this store");
      List<M> content = maps(b.get("content"));
      content.removeIf(it -> same(it.get("goods"), g.get("id")) && same(it.get("payment_by"), c.b("payment_by")));
      if (c.bi("quantity", 0) > 0) content.add(m("goods", g.get("id"), "quantity", c.bi("quantity", 0), "payment_by", c.b("payment_by")));
      b.put("content", content);
      return basketView(b);
    });
    del("market/*/basket", c -> { M b = basket(c.uid(), c.pi(0)); b.put("content", list()); return basketView(b); });
    post("market/*/basket/from-order/*", c -> {
      M o = need("orders", c.pi(1));
      if (!same(o.get("user_id"), c.uid())) throw nf("order");
      M b = basket(c.uid(), c.pi(0));
      List<Object> content = new ArrayList<>();
      for (M it : maps(o.get("content"))) if (find("goods", it.get("goods")) != null) content.add(m("goods", it.get("goods"), "quantity", it.get("quantity"), "payment_by", it.get("custom_currency")));
      b.put("content", content);
      return basketView(b);
    });
    post("market/*/orders", c -> {
      List<M> products = maps(c.b("products"));
      if (products.isEmpty()) for (M it : maps(basket(c.uid(), c.pi(0)).get("content"))) products.add(m("goods", it.get("goods"), "quantity", it.get("quantity"), "payment_by", it.get("payment_by")));
      return placeOrder(c, c.pi(0), products);
    });
    get("market/*/orders", c -> {
      long me = c.uid(); M s = store(c.pi(0));
      boolean owner = same(s.get("owner_id"), me);
      Set<String> st = new HashSet<>(Arrays.asList(String.valueOf(c.q("statuses")).split(",")));
      var out = list();
      List<M> all = where("orders", "store_id", c.pi(0));
      Collections.reverse(all);
      for (M o : all) if ((owner || same(o.get("user_id"), me)) && (c.q("statuses") == null || st.contains(str(o.get("status"))))) out.add(orderView(o));
      return page(c, out);
    });
    get("market/*/orders/*", c -> { M o = need("orders", c.pi(1)); if (!same(o.get("user_id"), c.uid()) && !same(store(lng(o.get("store_id"), 0)).get("owner_id"), c.uid())) throw nf("order"); return orderView(o); });
    put("market/*/orders/*", c -> {
      M o = need("orders", c.pi(1));
      ownStore(c, lng(o.get("store_id"), 0));
      for (String k : new String[]{"status", "track_number", "comment"}) if (c.b(k) != null) o.put(k, c.b(k));
      Notify.add(lng(o.get("user_id"), 0), "order", "Order " + o.get("id") + " changed", "/shop/" + o.get("store_id") + "/order/" + o.get("id"));
      return orderView(o);
    });
    patch("market/orders/*/paymentUrl", c -> {
      M o = need("orders", c.pi(0));
      if (!same(o.get("user_id"), c.uid())) throw nf("order");
      return m("payment_url", paymentUrl(c, o), "order_id", o.get("id"));
    });
    // the payment page: its pay action marks the order paid and sends the payer to the success address, cancel to the fail one
    get("market/orders/*/payment", c -> {
      M o = need("orders", c.pi(0));
      return Raw.text("text/html; charset=UTF-8", "<html><body><h1>Order " + o.get("id") + "</h1><p>" + o.get("amount") + " " + Objects.toString(code(store(lng(o.get("store_id"), 0)).get("currency")), "")
          + "</p><form method=\"get\" action=\"/api/market/orders/" + o.get("id") + "/pay\"><button>Pay</button></form><a href=\"/api/market/orders/" + o.get("id") + "/fail\">Cancel</a></body></html>");
    });
    get("market/orders/*/pay", c -> { M o = need("orders", c.pi(0)); pay(o); return Raw.redirect("http://" + c.headers.getFirst("Host") + "/api/market/orders/" + o.get("id") + "/success"); });
    get("market/orders/*/success", c -> Raw.text("text/html; charset=UTF-8", "<html><body>Order " + need("orders", c.pi(0)).get("id") + " is paid</body></html>"));
    get("market/orders/*/fail", c -> Raw.text("text/html; charset=UTF-8", "<html><body>Order " + need("orders", c.pi(0)).get("id") + " is not paid</body></html>"));
    get("market/store-customers/order/*", c -> {
      M o = need("orders", c.pi(0)); ownStore(c, lng(o.get("store_id"), 0));
      List<Long> ids = new ArrayList<>(); for (M x : where("orders", "store_id", o.get("store_id"))) if (!ids.contains(lng(x.get("user_id"), 0)) && (!bool(c.q("is_friends_only")) || Account.friends(c.uid(), lng(x.get("user_id"), 0)))) ids.add(lng(x.get("user_id"), 0));
      return m("list", page(c, Account.briefs(ids, c.uid())), "count", (long) ids.size());
    });
    get("clients", c -> m("list", page(c, Account.briefs(clientsOf(c.uid()), c.uid()))));
    post("clients/search", c -> { var out = list(); for (Object u : Account.briefs(clientsOf(c.uid()), c.uid())) if (has(map(u).get("fio") + " " + map(u).get("member_id"), c.bs("q"))) out.add(u); return m("results", page(c, out)); });
    get("filters/accounts-for-sales", c -> { var out = list(); for (Object u : Account.briefs(clientsOf(c.uid()), c.uid())) if (has(map(u).get("fio"), c.q("q"))) out.add(u); return page(c, out); });

    // delivery
    get("market/delivery-addresses", c -> where("addresses", "user_id", c.uid()));
    post("market/delivery-addresses", c -> { M a = c.bm(); a.remove("id"); a.put("user_id", c.uid()); return insert("addresses", a); });
    put("market/delivery-addresses/*", c -> { M a = need("addresses", c.pi(0)); if (!same(a.get("user_id"), c.uid())) throw new Err(404, "not found"); for (Map.Entry<String, Object> e : c.bm().entrySet()) if (!e.getKey().equals("id")) a.put(e.getKey(), e.getValue()); return a; });
    post("market/delivery-cost", c -> {
      double weight = 0;
      for (M p : maps(c.b("products"))) { M g = find("goods", p.get("goods")); weight += (g == null ? 0 : dbl(g.get("weight"), 1)) * lng(p.get("quantity"), 1); }
      var out = list();
      for (M dm : t("delivery_methods")) {
        if (dm.get("country_id") != null && c.b("country") != null && !same(dm.get("country_id"), c.b("country"))) continue;
        M x = copy(dm);
        x.put("cost", dbl(dm.get("price"), 0) + weight * dbl(dm.get("price_per_unit"), 0));
        out.add(x);
      }
      return out;
    });
    get("sim/channel/delivery-service/order/*", c -> Chat.orderChannel(c, c.pi(0)));

    // own store
    get("market/personal-store", c -> {
      var out = list();
      for (M s : where("stores", "owner_id", c.uid())) {
        M v = storeView(s, c.uid());
        long pending = 0; for (M r : where("receipts", "store_id", s.get("id"))) if (same(r.get("confirmation_status"), 0)) pending++;
        v.put("counts", m("in_review", pending, "pending", pending, "awaiting_reply", 0L));
        out.add(v);
      }
      return out;
    });
    get("market/personal-store/*", c -> storeView(ownStore(c, c.pi(0)), c.uid()));
    post("market/personal-store", c -> saveStore(c, m("owner_id", c.uid(), "created_date", now())));
    post("market/personal-store/*", c -> saveStore(c, ownStore(c, c.pi(0))));
    put("market/personal-store", c -> saveStore(c, ownStore(c, c.bi("id", 0))));
    get("market/store/settings", c -> { var out = list(); for (M s : t("stores")) out.add(storeView(s, c.uid())); return out; });
    post("market/store/settings", c -> {
      long me = c.uid();
      for (M x : maps(c.b("subscribe_list"))) {
        if (bool(x.get("is_subscribe"))) removeWhere("store_unsubscribes", "user_id", me, "store_id", x.get("id"), "target_user_id", null);
        else Account.unsub(me, lng(x.get("id"), 0), null);
      }
      for (Object id : arr(c.b("store_ids"))) Account.unsub(me, lng(id, 0), null);
      var out = list(); for (M s : t("stores")) out.add(storeView(s, me)); return out;
    });

    // receipts: cashback by a scanned receipt or a sum, moderated by the store
    post("kicks/addCheque", c -> receipt(c, c.b("store_id") == null ? storeByQr(c.bs("qr_data")) : store(c.bi("store_id", 0)), c.uid()));
    post("kicks/*/addCheque", c -> { ownStore(c, c.pi(0)); return receipt(c, store(c.pi(0)), c.bi("user_id", 0)); });
    get("kicks/*/order/*", c -> { ownStore(c, c.pi(0)); return need("receipts", c.pi(1)); });
    put("kicks/*/order/*", c -> { ownStore(c, c.pi(0)); return moderate(c, need("receipts", c.pi(1)), c.b("confirmation_status")); });
    put("kicks/*/order/edit-list", c -> {
      var out = list();
      for (Object id : arr(c.b("ids"))) { M r = need("receipts", id); ownStore(c, lng(r.get("store_id"), 0)); out.add(moderate(c, r, c.b("confirmation_status"))); }
      return out;
    });
  }

  static List<M> goodsOf(long storeId, Object category) {
    List<M> out = new ArrayList<>();
    for (M g : where("goods", "store_id", storeId)) if (category == null || same(g.get("category_id"), category)) out.add(goodsView(g));
    return out;
  }

  /** A node of the showcase: its sub-categories as folders, then its goods. */
  static M showcase(Ctx c, long storeId, Object node) {
    store(storeId);
    List<Object> items = new ArrayList<>();
    Object parent = node == null || "null".equals(node) || "".equals(node) ? null : lng(node, 0);
    for (M cat : where("showcase", "store_id", storeId)) {
      if (!same(cat.get("parent"), parent)) continue;
      M x = copy(cat);
      x.put("type", bool(c.q("tree_only")) ? "folder" : "folder");
      x.put("container", m("id", cat.get("id")));
      x.put("count", (long) goodsOf(storeId, cat.get("id")).size());
      items.add(x);
    }
    if (!bool(c.q("tree_only"))) {
      List<M> gs = parent == null ? new ArrayList<>() : goodsOf(storeId, parent);
      if (parent == null) for (M g : goodsOf(storeId, null)) if (g.get("category") == null) gs.add(g);
      items.addAll(gs);
    }
    return m("items", items, "store", storeView(store(storeId), Auth.user(c.token) == null ? 0 : c.uid()));
  }

  static M saveStore(Ctx c, M s) {
    M b = c.bm();
    String[][] names = {{"name", "name"}, {"subTitle", "sub_title"}, {"description", "description"}, {"isClosed", "is_closed"}, {"isAllowKicks", "is_allow_kicks"},
        {"category", "category_id"}, {"loyaltyMainCurrencyId", "currency"}, {"currency", "currency"}, {"companyId", "company_id"}, {"address", "address"}, {"rewardAutoApproveDays", "reward_auto_approve_days"}};
    for (String[] n : names) if (b.get(n[0]) != null) s.put(n[1], b.get(n[0]));
    if (b.get("logo") != null) s.put("logo_image", Files2.image(c, b.get("logo")));
    if (b.get("icon") != null) s.put("icon_image", Files2.image(c, b.get("icon")));
    if (s.get("id") == null) { if (s.get("name") == null) throw bad("name is required"); insert("stores", s); }
    return storeView(s, c.uid());
  }

  static M storeByQr(String qr) {
    if (qr == null) throw bad("store_id or qr_data is required");
    for (M s : t("stores")) if (s.get("inn") != null && qr.contains(str(s.get("inn")))) return s;
    throw new Err(404, "no store for this receipt");
  }

  static M receipt(Ctx c, M s, long userId) {
    double sum = dbl(c.b("sum"), 0);
    if (sum <= 0 && c.bs("qr_data") != null) for (String kv : c.bs("qr_data").split("&")) if (kv.startsWith("s=")) sum = dbl(kv.substring(2), 0);
    if (sum <= 0) throw bad("the receipt has no sum");
    if (c.b("check_id") != null && first("receipts", "store_id", s.get("id"), "check_id", c.b("check_id")) != null) throw bad("this receipt was already added");
    M r = m("store_id", s.get("id"), "user_id", userId, "sum", sum, "qr_data", c.b("qr_data"), "check_id", c.b("check_id"),
        "order_date", c.b("order_date") != null ? c.b("order_date") : now(), "photos", c.b("photos"), "confirmation_status", 0L, "create_date", now(),
        "store", m("id", s.get("id"), "name", s.get("name"), "logo_image", s.get("logo_image")), "currency", Money.currency(s.get("currency")),
        "cashback_user_receives_percent", dbl(s.get("cashback_value"), 0), "cashback_user_receives_cashback_amount", sum * dbl(s.get("cashback_value"), 0) / 100);
    // confirmation 0 only looks the receipt up (the form's preview): what it gives, nothing is stored
    if (c.b("confirmation") != null && lng(c.b("confirmation"), 1) == 0) return receiptView(r, s);
    insert("receipts", r);
    if (same(s.get("owner_id"), c.uid()) || bool(s.get("auto_confirm"))) moderate(c, r, 1L);
    return receiptView(r, s);
  }

  /** A receipt as the add-receipt form and its success screen read it. */
  static M receiptView(M r, M s) {
    M v = copy(r);
    M code = m("code", code(s.get("currency")));
    v.put("order", m("id", r.get("order_id"), "sum", r.get("sum"), "store", m("id", s.get("id"), "name", s.get("name"), "sub_title", s.get("sub_title"))));
    v.put("store_logo", s.get("logo_image"));
    v.put("store_currency", code);
    v.put("store_spends_currency", code);
    v.put("cashback_user_receives_in_order_currency_amount", r.get("cashback_user_receives_cashback_amount"));
    return v;
  }

  static M moderate(Ctx c, M r, Object status) {
    long st = lng(status, 0);
    if (lng(r.get("confirmation_status"), 0) == 0 && st == 1) {
      M o = insert("orders", m("store_id", r.get("store_id"), "user_id", r.get("user_id"), "content", list(), "amount", r.get("sum"), "sum", r.get("sum"),
          "status", 2L, "payment_status", UNPAID, "create_date", r.get("order_date"), "receipt_id", r.get("id")));
      pay(o);
      r.put("order_id", o.get("id"));
    }
    r.put("confirmation_status", st);
    if (c.b("sum") != null && st != 1) r.put("sum", c.b("sum"));
    if (c.b("comment") != null) r.put("comment", c.b("comment"));
    return r;
  }
}

/** Distances on the globe, in kilometres. */
final class Geo {
  static double km(double la1, double ln1, double la2, double ln2) {
    double r = Math.toRadians(la2 - la1), s = Math.toRadians(ln2 - ln1);
    double a = Math.sin(r / 2) * Math.sin(r / 2) + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.sin(s / 2) * Math.sin(s / 2);
    return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }
}
