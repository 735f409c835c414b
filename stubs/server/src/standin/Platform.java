// Backend stand-in (stubs/server): maps, gifts, billing (nothing is bought here), captcha, metrics, rate-us, wallets, and the part registry.
package standin;
import java.util.*;
import static standin.Server.*;

final class Platform {
  static M giftView(M g, long viewer) {
    M v = copy(g);
    M s = find("stores", g.get("store_id"));
    if (s != null) v.put("store", Market.storeView(s, viewer));
    Date av = date(g.get("available_date"));
    boolean taken = viewer > 0 && first("gift_spends", "gift_id", g.get("id"), "user_id", viewer) != null;
    v.put("available", !taken && (av == null || !av.after(new Date())) && lng(g.getOrDefault("left", 1L), 1) > 0);
    v.put("has_available_date", av != null);
    v.put("sharing_link", "/kick/" + g.get("id"));
    v.put("delivery_cost", where("delivery_methods", "gift_id", g.get("id")));
    return v;
  }

  /** The stores inside the asked box (with their gifts), a marker at each, and their categories. */
  static M markers(Ctx c) {
    double la1 = dbl(c.q("lower_left_lat"), -90), ln1 = dbl(c.q("lower_left_lng"), -180), la2 = dbl(c.q("upper_right_lat"), 90), ln2 = dbl(c.q("upper_right_lng"), 180);
    var markers = list(); var stores = list(); Set<Object> categories = new HashSet<>();
    for (M s : Market.stores(c, null)) {
      double la = dbl(s.get("lat"), 999), ln = dbl(s.get("lng"), 999);
      if (la < la1 || la > la2 || ln < ln1 || ln > ln2) continue;
      if (c.q("store_id") != null && !same(s.get("id"), c.q("store_id"))) continue;
      s.put("gifts", where("gifts", "store_id", s.get("id")));
      stores.add(s);
      markers.add(m("id", s.get("id"), "store_id", s.get("id"), "point", m("lat", la, "lng", ln)));
      categories.add(s.get("category_id"));
    }
    var near = list();
    for (M cat : t("store_categories")) if (categories.contains(cat.get("id"))) near.add(cat);
    return m("markerData", m("marker_list", markers, "store_list", stores), "nearbyCategoryList", near);
  }

  static void register() {
    Dict.register(); Contacts.register(); Notify.register(); Money.register(); Chat.register(); Rating.register();

    // maps
    get("marketplace/map", c -> markers(c));
    // the point of the store nearest to lat, lng
    get("marketplace/map/nearest", c -> {
      M best = null;
      for (M s : Market.stores(c, null)) if (s.get("distance_km") != null && (best == null || dbl(s.get("distance_km"), 0) < dbl(best.get("distance_km"), 0))) best = s;
      return best == null ? m() : m("nearestPoint", m("lat", best.get("lat"), "lng", best.get("lng")), "store", best);
    });
    get("marketplace/map/store-categories", c -> {
      var out = list();
      for (M cat : t("store_categories")) {
        long n = 0;
        for (M s : where("stores", "category_id", cat.get("id"))) if (!bool(c.q("gift")) || !where("gifts", "store_id", s.get("id")).isEmpty()) n++;
        M x = copy(cat); x.put("count", n); out.add(x);
      }
      return out;
    });
    post("marketplace/map/geocode", c -> {
      var out = list();
      for (M city : t("cities")) if (c.bs("q") != null && has(city.get("name") + " " + city.get("ru_name"), c.bs("q"))) out.add(m("name", city.get("name"), "lat", city.get("lat"), "lng", city.get("lng"), "geometry", m("coordinates", list(city.get("lng"), city.get("lat")))));
      return out;
    });

    // gifts
    get("market/store/*/gifts", c -> { var out = list(); for (M g : where("gifts", "store_id", c.pi(0))) out.add(giftView(g, Auth.user(c.token) == null ? 0 : c.uid())); return m("gifts", out, "store", Market.storeView(Market.store(c.pi(0)), 0)); });
    get("gifts/*", c -> { M g = giftView(need("gifts", c.pi(0)), c.uid()); if (c.q("delivery_cost_id") != null) g.put("delivery", find("delivery_methods", c.q("delivery_cost_id"))); return m("gift", g); });
    get("gifts/spend", c -> { M g = giftByUrl(c.q("url")); return m("gift", giftView(g, c.uid())); });
    post("gifts/spend", c -> {
      M g = giftByUrl(c.q("url"));
      if (!bool(giftView(g, c.uid()).get("available"))) throw bad("the gift is not available");
      insert("gift_spends", m("gift_id", g.get("id"), "user_id", c.uid(), "date", now()));
      if (g.get("left") != null) g.put("left", lng(g.get("left"), 0) - 1);
      Notify.add(lng(Market.store(lng(g.get("store_id"), 0)).get("owner_id"), 0), "gift", Account.fio(c.me()) + " took " + g.get("name"), "/kick/" + g.get("id"));
      return m("gift", giftView(g, c.uid()), "message", "received");
    });
    get("market/personal-store/*/gifts", c -> { Market.ownStore(c, c.pi(0)); var out = list(); for (M g : where("gifts", "store_id", c.pi(0))) out.add(giftView(g, 0)); return out; });
    get("market/personal-store/*/gifts/*", c -> { Market.ownStore(c, c.pi(0)); return giftView(ownGift(c), 0); });
    post("market/personal-store/*/gifts", c -> { Market.ownStore(c, c.pi(0)); M g = c.bm(); g.remove("id"); g.put("store_id", c.pi(0)); if (g.get("image") != null) g.put("image", Files2.image(c, g.get("image"))); return giftView(insert("gifts", g), 0); });
    put("market/personal-store/*/gifts/*", c -> { Market.ownStore(c, c.pi(0)); M g = ownGift(c); for (Map.Entry<String, Object> e : c.bm().entrySet()) if (!e.getKey().equals("id") && !e.getKey().equals("store_id")) g.put(e.getKey(), e.getKey().equals("image") ? Files2.image(c, e.getValue()) : e.getValue()); return giftView(g, 0); });

    // billing: the app's own budget; store purchases cannot be verified here, so none is accepted
    // the app reads the price list as one object: each price under its name ("subscription": 100)
    get("price-list", c -> { M out = m(); for (M p : t("prices")) out.put(str(p.get("name")), p.get("price")); return out; });
    get("subscription", c -> subscription(c.me()));
    put("subscription", c -> {
      M u = c.me();
      double cost = dbl(config.getOrDefault("subscriptionCost", 0L), 0);
      Object cur = config.get("budgetCurrencyId");
      if (Money.balance("user", c.uid(), cur) < cost) throw new Err(402, "not enough funds");
      Money.book("user", c.uid(), cur, -cost, "subscription", null, "subscription");
      Date until = date(u.get("subscription_until"));
      long base = until == null || until.before(new Date()) ? System.currentTimeMillis() : until.getTime();
      u.put("subscription_until", fmt(new Date(base + 30L * 86_400_000)));
      u.put("subscription_activations", lng(u.get("subscription_activations"), 0) + 1);
      return subscription(u);
    });
    get("recharge-cards", c -> Dict.all("recharge_cards"));
    post("recharge-cards", c -> { c.me(); throw new Err(402, "the purchase could not be verified"); });
    get("budget/transfer", c -> m("budget_amount", Money.balance("user", c.uid(), config.get("budgetCurrencyId"))));

    // captcha: a challenge is issued and must be answered with the same challenge
    get("captcha/geetest", c -> { String ch = UUID.randomUUID().toString().replace("-", ""); insert("captchas", m("challenge", ch, "time", System.currentTimeMillis())); return m("success", 1L, "challenge", ch, "gt", config.getOrDefault("captchaId", "standin"), "new_captcha", true); });
    post("captcha/geetest", c -> {
      M ch = first("captchas", "challenge", c.bs("geetest_challenge"));
      if (ch == null || c.bs("geetest_validate") == null || c.bs("geetest_seccode") == null) throw bad("captcha failed");
      t("captchas").remove(ch);
      return m("success", 1L);
    });
    get("captcha/banme", c -> { insert("bans", m("token", c.token, "date", now())); return Raw.json(429, m("error", "too many requests")); });

    // metrics, feedback, wallets, links
    post("action", c -> { List<M> acts = maps(c.b("actions")); for (M a : acts) { a.put("device_id", c.b("device_id")); insert("actions", a); } return m("count", (long) acts.size()); });
    get("feedback/rate-us", c -> insert("rates", m("user_id", Auth.user(c.token) == null ? null : c.uid(), "rate", c.qi("rate", 0), "storerate", c.qi("storerate", 0), "date", now(), "isGood", c.qi("rate", 0) >= 4)));
    put("feedback/rate-us/*", c -> { M r = need("rates", c.pi(0)); r.put("text", c.b("text")); return r; });
    // the app store's page of an app: the app checks its current version there (the seed's config.storeAppVersion)
    get("store/apps/details", c -> {
      if (c.q("id") == null) throw nf("app");
      return Raw.text("text/html; charset=UTF-8", "<html><body><h1>" + c.q("id") + "</h1><div>Current Version</div><span>" + config.get("storeAppVersion") + "</span></body></html>");
    });
    // for tests: a new version published in the app store
    post("_dev/store/version", c -> { config.put("storeAppVersion", c.bs("version")); return m("version", c.bs("version")); });
    post("ico/ethereum/wallet/add", c -> wallet(c, "eth"));
    post("ico/ethereum/wallet/add/cpt", c -> wallet(c, "cpt"));
    get("cpa/link/*", c -> {
      M s = Market.store(c.pi(0));
      M l = first("cpa_links", "user_id", c.uid(), "store_id", s.get("id"));
      if (l == null) l = insert("cpa_links", m("user_id", c.uid(), "store_id", s.get("id"), "code", UUID.randomUUID().toString().substring(0, 8)));
      String target = c.q("link") != null ? c.q("link") : str(s.getOrDefault("site", ""));
      return m("link", target + (target.contains("?") ? "&" : "?") + "cpa=" + l.get("code"), "code", l.get("code"));
    });
  }

  static M subscription(M u) {
    Date until = date(u.get("subscription_until"));
    long days = until == null ? 0 : Math.max(0, (until.getTime() - System.currentTimeMillis() + 86_399_999) / 86_400_000);
    long uid = lng(u.get("id"), 0);
    return m("subscription", m("cost", config.getOrDefault("subscriptionCost", 0L), "daysleft", days, "bonus_amount", Money.balance("user", uid, config.get("cashbackCurrencyId")),
        "activation_count", lng(u.get("subscription_activations"), 0), "has_subscription", days > 0), "budget_amount", Money.balance("user", uid, config.get("budgetCurrencyId")), "has_subscription", days > 0);
  }

  static M giftByUrl(String url) {
    if (url == null) throw bad("url is required");
    String id = url.replaceAll(".*/kick/(\\d+).*", "$1");
    M g = find("gifts", lng(id, -1));
    if (g == null) throw nf("gift");
    return g;
  }

  static M ownGift(Ctx c) {
    M g = need("gifts", c.pi(1));
    if (!same(g.get("store_id"), c.pi(0))) throw nf("gift");
    return g;
  }

  static M wallet(Ctx c, String kind) {
    String addr = c.bs("wallet_number") != null ? c.bs("wallet_number") : c.bs("address") != null ? c.bs("address") : c.bs("wallet");
    if (addr == null || !addr.matches("0x[0-9a-fA-F]{40}")) throw bad("wallet address is invalid");
    removeWhere("wallets", "user_id", c.uid(), "kind", kind);
    return insert("wallets", m("user_id", c.uid(), "kind", kind, "address", addr, "date", now()));
  }
}
