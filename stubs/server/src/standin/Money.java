// Backend stand-in (stubs/server): the ledger of operations (cashback, orders, transfers, payouts) and what is computed from it.
package standin;
import java.util.*;
import static standin.Server.*;

final class Money {
  /** Books one operation; a user's or a store's balance is the sum of its operations. */
  static M book(String kind, long owner, Object currencyId, double amount, String type, Object ref, String text) {
    return insert("operations", m("kind", kind, "owner_id", owner, "currency_id", currencyId, "amount", amount, "type", type,
        "object_id", ref, "description", text, "date", now()));
  }

  static double balance(String kind, long owner, Object currencyId) {
    double sum = 0;
    for (M o : where("operations", "kind", kind, "owner_id", owner))
      if (currencyId == null || same(o.get("currency_id"), currencyId)) sum += dbl(o.get("amount"), 0);
    return Math.round(sum * 100) / 100.0;
  }

  static List<M> ops(String kind, long owner, Object currencyId, Date from, Date to) {
    List<M> out = new ArrayList<>();
    for (M o : where("operations", "kind", kind, "owner_id", owner)) {
      if (currencyId != null && !same(o.get("currency_id"), currencyId)) continue;
      Date d = date(o.get("date"));
      if (from != null && d != null && d.before(from)) continue;
      if (to != null && d != null && d.after(new Date(to.getTime() + 86_399_000))) continue;
      out.add(o);
    }
    Collections.reverse(out);
    return out;
  }

  static M currency(Object id) {
    M c = find("currencies", id);
    if (c == null) for (M x : t("currencies")) if (same(x.get("iso"), id)) c = x;
    return c;
  }

  static List<Object> balances(String kind, long owner) {
    var out = list();
    for (M cur : t("currencies")) {
      double b = balance(kind, owner, cur.get("id"));
      if (b != 0 || bool(cur.get("always_shown")))
        out.add(m("currencyId", cur.get("id"), "currency_id", cur.get("id"), "currencyIsoCode", cur.get("iso"), "iso", cur.get("iso"), "showCode", cur.get("showCode"),
            "currencyIcon", cur.get("icon"), "balanceAmount", b, "amount", b, "convertedBalanceAmount", b, "currency", cur));
    }
    return out;
  }

  /** Payout options: per currency with a balance, the methods and the user's saved destinations. */
  static List<Object> payoutOptions(String kind, long owner, long userId) {
    var out = list();
    for (Object o : balances(kind, owner)) {
      M b = map(o);
      List<Object> methods = new ArrayList<>();
      for (M pm : t("payout_methods")) {
        M x = copy(pm);
        x.put("destinations", where("payout_destinations", "user_id", userId, "method_id", pm.get("id")));
        methods.add(x);
      }
      b.put("methods", methods);
      out.add(b);
    }
    return out;
  }

  static M payout(Ctx c, String kind, long owner) {
    double amount = dbl(c.b("amount"), 0);
    Object cur = c.b("currency_id");
    if (amount <= 0) throw bad("amount must be positive");
    M dest = find("payout_destinations", c.b("destination_id"));
    if (dest == null || !same(dest.get("user_id"), c.uid())) throw nf("destination");
    if (balance(kind, owner, cur) < amount) throw bad("not enough funds");
    M p = insert("payouts", m("user_id", c.uid(), "kind", kind, "owner_id", owner, "currency_id", cur, "method_id", dest.get("method_id"),
        "destination_id", dest.get("id"), "amount", amount, "status", "pending", "status_id", 1L, "date", now()));
    book(kind, owner, cur, -amount, "payout", p.get("id"), "payout to " + dest.get("title"));
    return p;
  }

  static M destination(Ctx c) {
    M b = c.bm();
    if (find("payout_methods", b.get("method_id")) == null) throw nf("payout method");
    M d = copy(b);
    d.put("user_id", c.uid());
    d.remove("id");
    if (d.get("title") == null) d.put("title", str(b.getOrDefault("number", b.getOrDefault("card_number", "destination"))));
    return insert("payout_destinations", d);
  }

  static void register() {
    get("payout/v2/payoutOptions", c -> payoutOptions("user", c.uid(), c.uid()));
    post("payout/v2/addPayout", c -> payout(c, "user", c.uid()));
    post("payout/v2/addDestination", c -> destination(c));
    del("payout/v2/deleteDestination/*", c -> { if (!removeWhere("payout_destinations", "user_id", c.uid(), "id", c.pi(0))) throw new Err(404, "not found"); return m(); });
    get("payout/v2/history", c -> {
      var out = list();
      for (M o : ops("user", c.uid(), c.q("rewardCurrencyId"), date(c.q("dateFrom")), date(c.q("dateTo"))))
        if (has(o.get("description"), c.q("q"))) out.add(m("id", o.get("id"), "date", o.get("date"), "amount", o.get("amount"), "type_name", o.get("type"),
            "title", o.get("description"), "order_id", o.get("object_id"), "currency_show_code", currency(o.get("currency_id")) == null ? null : currency(o.get("currency_id")).get("showCode"),
            "status", "done", "status_id", 2L));
      return m("items", page(c, out), "dateFrom", c.q("dateFrom"), "dateTo", c.q("dateTo"), "withDates", c.q("dateFrom") != null);
    });
    // what the buyer may pay with in a store (the checkout's options): the own payout balance in the store's currency
    get("payout/payoutMarketOptions", c -> m("canPayout", balance("user", c.uid(), Market.store(lng(c.q("store_id"), 0)).get("currency"))));
    get("market/personal-store/payout/payoutOptions", c -> { var out = list(); for (M s : where("stores", "owner_id", c.uid())) out.addAll(payoutOptions("store", lng(s.get("id"), 0), c.uid())); return out; });
    post("market/personal-store/payout/addPayout", c -> { M s = first("stores", "owner_id", c.uid()); if (s == null) throw new Err(404, "no store"); return payout(c, "store", lng(s.get("id"), 0)); });
    post("market/personal-store/payout/addDestination", c -> destination(c));
    del("market/personal-store/payout/deleteDestination/*", c -> { if (!removeWhere("payout_destinations", "user_id", c.uid(), "id", c.pi(0))) throw new Err(404, "not found"); return m(); });
    get("payout/getCardFormHtml", c -> Raw.text("text/html; charset=UTF-8", "<html><body><form method='post' action='postCardToken'><input name='card_number'/><input type='submit'/></form></body></html>"));
    post("payout/postCardToken", c -> {
      String num = Auth.digits(c.b("card_number") != null ? c.b("card_number") : c.b("token"));
      if (num.length() < 12) throw bad("card number is invalid");
      M pm = first("payout_methods", "type", "card");
      return insert("payout_destinations", m("user_id", c.uid(), "method_id", pm == null ? null : pm.get("id"), "title", "**** " + num.substring(num.length() - 4), "card_token", UUID.randomUUID().toString()));
    });

    // budget (the app's own wallet) and transfers between users
    get("budget/history", c -> { var out = list(); for (M o : ops("user", c.uid(), config.get("budgetCurrencyId"), null, null)) out.add(o); return page(c, out); });
    post("budget/transfer", c -> {
      M to = c.b("member_id") != null ? first("users", "member_id", c.bs("member_id")) : find("users", c.b("user_id"));
      if (to == null) throw nf("recipient");
      double amount = dbl(c.b("amount"), 0);
      Object cur = config.get("budgetCurrencyId");
      if (amount <= 0 || balance("user", c.uid(), cur) < amount) throw bad("not enough funds");
      book("user", c.uid(), cur, -amount, "transfer", to.get("id"), "transfer to " + Account.fio(to));
      book("user", lng(to.get("id"), 0), cur, amount, "transfer", c.uid(), "transfer from " + Account.fio(c.me()));
      return m("budget_amount", balance("user", c.uid(), cur));
    });
    get("market/personal-store/balances", c -> {
      var out = list();
      for (M s : where("stores", "owner_id", c.uid()))
        if (c.q("store_id") == null || same(s.get("id"), c.q("store_id"))) for (Object b : balances("store", lng(s.get("id"), 0))) { map(b).put("store", m("id", s.get("id"), "name", s.get("name"))); out.add(b); }
      return out;
    });
    get("market/personal-store/history", c -> {
      var out = list();
      for (M s : where("stores", "owner_id", c.uid()))
        for (M o : ops("store", lng(s.get("id"), 0), null, date(c.q("dateFrom")), date(c.q("dateTo")))) out.add(hist(o, s));
      return m("data", page(c, out));
    });
    get("market/personal-store/history/*", c -> {
      M o = need("operations", c.pi(0));
      M s = Market.ownStore(c, lng(o.get("owner_id"), 0));
      var out = list();
      out.add(hist(o, s));
      for (M x : t("operations")) if (x != o && same(x.get("object_id"), o.get("object_id")) && x.get("object_id") != null && "order".equals(str(o.get("type")).replace("order_", "order"))) out.add(hist(x, s));
      return m("data", out);
    });
    get("market/personal-store/*/history", c -> {
      M s = Market.ownStore(c, c.pi(0));
      var out = list();
      for (M o : ops("store", c.pi(0), c.q("currency_id"), date(c.q("dateFrom")), date(c.q("dateTo")))) out.add(hist(o, s));
      return m("data", page(c, out));
    });
    post("market/personal-store/*/transfer", c -> {
      M from = Market.ownStore(c, c.pi(0)), to = Market.store(c.bi("to_store", 0));
      double amount = dbl(c.b("amount"), 0);
      if (amount <= 0 || balance("store", c.pi(0), c.b("currency_id")) < amount) throw bad("not enough funds");
      book("store", c.pi(0), c.b("currency_id"), -amount, "transfer", to.get("id"), "transfer to " + to.get("name"));
      book("store", lng(to.get("id"), 0), c.b("currency_id"), amount, "transfer", from.get("id"), "transfer from " + from.get("name"));
      return m("amount", amount, "balance", balance("store", c.pi(0), c.b("currency_id")));
    });
  }

  static M hist(M o, M s) {
    M h = copy(o);
    h.put("object_id", o.get("id"));
    h.put("store", m("id", s.get("id"), "name", s.get("name"), "currency", s.get("currency")));
    h.put("currency", currency(o.get("currency_id")));
    h.put("sum", o.get("amount"));
    return h;
  }
}
