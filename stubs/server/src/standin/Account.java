// Backend stand-in (stubs/server): profiles of others, friends, subscriptions, blocks, contacts, privacy, trust, companies, agreements, loyalty.
package standin;
import java.util.*;
import static standin.Server.*;

final class Account {
  static Set<Long> friendIds(long id) {
    Set<Long> out = new LinkedHashSet<>();
    for (M f : t("friends")) {
      if (same(f.get("user_id"), id)) out.add(lng(f.get("friend_id"), 0));
      if (same(f.get("friend_id"), id)) out.add(lng(f.get("user_id"), 0));
    }
    return out;
  }

  /** Seen within the last five minutes. */
  static boolean online(M u) {
    Date d = date(u.get("last_login_date"));
    return d != null && System.currentTimeMillis() - d.getTime() < 300_000;
  }

  static boolean friends(long a, long b) { return friendIds(a).contains(b); }

  /** A user as lists show one, seen by the viewer. */
  static M brief(M u, long viewer) {
    long id = lng(u.get("id"), 0);
    M acc = Auth.account(u);
    return m("id", id, "name", u.get("name"), "surname", u.get("surname"), "fio", fio(u), "photo", u.get("photo"),
        "member_id", u.get("member_id"), "account_id", acc == null ? null : acc.get("id"), "city", u.get("city"), "country", u.get("country"),
        "is_friend", friends(viewer, id), "is_friend_request", first("friend_requests", "from_id", viewer, "to_id", id) != null,
        "is_incoming_request", first("friend_requests", "from_id", id, "to_id", viewer) != null,
        "subscribe", first("subscriptions", "user_id", viewer, "target_id", id) != null,
        "rating", u.getOrDefault("rating", 0L), "last_login_date", u.get("last_login_date"), "is_online", online(u),
        "user_phones", u.get("user_phones"));
  }

  static String fio(M u) {
    String s = (u.get("name") == null ? "" : u.get("name")) + " " + (u.get("surname") == null ? "" : u.get("surname"));
    return s.trim();
  }

  static M user(Object id) { return need("users", id); }

  static List<Object> briefs(Collection<Long> ids, long viewer) {
    var out = list();
    for (Long id : ids) { M u = find("users", id); if (u != null) out.add(brief(u, viewer)); }
    return out;
  }

  /** Another user's profile page. */
  static M profileOf(M u, long viewer) {
    long id = lng(u.get("id"), 0);
    M p = brief(u, viewer);
    M own = Auth.profile(u);
    M counts = map(own.get("counts"));
    counts.put("clients", (long) Market.clientsOf(id).size());
    counts.put("staff_count", (long) where("staff", "owner_id", id).size());
    p.put("counts", counts);
    p.put("email", u.get("email"));
    p.put("created_date", u.get("created_date"));
    p.put("profileStatus", u.get("profileStatus"));
    p.put("block", first("blocks", "user_id", viewer, "blocked_id", id) != null);
    p.put("chat", id != viewer);
    M acc = Auth.account(u);
    p.put("account", m("id", acc == null ? null : acc.get("id"), "member_id", u.get("member_id"), "rating", Rating.total(id)));
    p.put("rating_sessia", Rating.rankOf(id));
    return p;
  }

  static void register() {
    get("profile", c -> {
      M u = first("users", "member_id", c.q("member_id"));
      if (u == null) throw nf("user");
      return profileOf(u, c.uid());
    });
    get("profile/*", c -> {
      if (c.q("version") != null) return profileOf(user(c.pi(0)), c.uid());
      return Contacts.contact(c, c.pi(0));
    });
    put("profile/*", c -> Contacts.update(c, c.pi(0)));
    get("profile/0/*", c -> Contacts.byAccount(c, c.pi(0)));
    put("profile/0/*", c -> Contacts.update(c, lng(Contacts.byAccount(c, c.pi(0)).get("contact_id"), 0)));
    get("profile/*/friends", c -> m("list", page(c, briefs(friendIds(c.pi(0)), c.uid()))));
    get("profile/*/subscribers", c -> { List<Long> ids = new ArrayList<>(); for (M s : where("subscriptions", "target_id", c.pi(0))) ids.add(lng(s.get("user_id"), 0)); return page(c, briefs(ids, c.uid())); });
    get("profile/*/subscribes", c -> { List<Long> ids = new ArrayList<>(); for (M s : where("subscriptions", "user_id", c.pi(0))) ids.add(lng(s.get("target_id"), 0)); return page(c, briefs(ids, c.uid())); });
    get("profile/*/stores", c -> { var out = list(); for (M s : t("stores")) if (same(s.get("owner_id"), c.pi(0)) || first("favorites", "user_id", c.pi(0), "store_id", s.get("id")) != null) out.add(Market.storeView(s, c.uid())); return m("stores", page(c, out)); });

    // friends
    get("friends", c -> { long me = c.uid(); return m("list", page(c, briefs(friendIds(me), me)), "total", (long) friendIds(me).size()); });
    get("friends/request", c -> {
      long me = c.uid(); List<Long> ids = new ArrayList<>();
      for (M r : where("friend_requests", "to_id", me)) ids.add(lng(r.get("from_id"), 0));
      return m("list", page(c, briefs(ids, me)), "total", (long) ids.size());
    });
    post("friends/request", c -> {
      long me = c.uid();
      M u = c.b("id") != null ? find("users", c.b("id")) : c.b("member_id") != null ? first("users", "member_id", c.bs("member_id")) : Auth.userByPhone(Auth.fullPhone(c.bs("phone"), null));
      if (u == null) throw nf("user");
      long to = lng(u.get("id"), 0);
      if (to == me) throw bad("cannot befriend yourself");
      if (friends(me, to)) throw bad("already friends");
      if (first("friend_requests", "from_id", to, "to_id", me) != null) { makeFriends(me, to); return brief(u, me); }
      if (first("friend_requests", "from_id", me, "to_id", to) == null) {
        insert("friend_requests", m("from_id", me, "to_id", to, "date", now()));
        Notify.add(to, "friend_request", "Friend request from " + fio(c.me()), "/friends/requests");
      }
      return brief(u, me);
    });
    put("friends/request/confirm", c -> { long me = c.uid(); for (M r : where("friend_requests", "to_id", me)) makeFriends(me, lng(r.get("from_id"), 0)); return m("list", briefs(friendIds(me), me)); });
    put("friends/request/confirm/*", c -> {
      long me = c.uid();
      if (first("friend_requests", "from_id", c.pi(0), "to_id", me) == null) throw new Err(404, "no such request");
      makeFriends(me, c.pi(0));
      return brief(user(c.pi(0)), me);
    });
    del("friends/request/reject/*", c -> { if (!removeWhere("friend_requests", "from_id", c.pi(0), "to_id", c.uid())) throw new Err(404, "no such request"); return m(); });
    del("friends/request/*", c -> { if (!removeWhere("friend_requests", "from_id", c.uid(), "to_id", c.pi(0))) throw new Err(404, "no such request"); return m(); });
    del("friends/delete/*", c -> { long me = c.uid(); boolean a = removeWhere("friends", "user_id", me, "friend_id", c.pi(0)) | removeWhere("friends", "user_id", c.pi(0), "friend_id", me); if (!a) throw new Err(404, "not a friend"); return m(); });
    // one entry per asked user: how many friends the viewer shares with them, and (paged) which; the friend cards read
    // them as "items", the mutual-friends screen the first entry of "friends"
    get("friends/mutual-friends", c -> {
      long me = c.uid(); var items = list();
      for (String s : String.valueOf(c.q("users")).split(",")) {
        if (s.isBlank()) continue;
        Set<Long> common = friendIds(lng(s, -1));
        common.retainAll(friendIds(me));
        items.add(m("id", lng(s, -1), "total", (long) common.size(), "friends", page(c, briefs(common, me))));
      }
      return m("items", items, "friends", items);
    });
    post("users/friends/search", c -> m("results", page(c, search(c, c.bm(), c.uid()))));
    get("users/friends/search/by-store/*", c -> {
      long me = c.uid(); List<Long> ids = new ArrayList<>();
      for (Long f : friendIds(me)) if (!where("orders", "user_id", f, "store_id", c.pi(0)).isEmpty()) ids.add(f);
      return m("users", page(c, briefs(ids, me)), "count", (long) ids.size());
    });
    get("users/search", c -> {
      M u = c.q("id") != null ? find("users", c.q("id")) : c.q("phone") != null ? Auth.userByPhone(Auth.fullPhone(c.q("phone"), null)) : c.q("qr") != null ? first("users", "member_id", c.q("qr")) : null;
      if (u == null) throw nf("user");
      return brief(u, c.uid());
    });

    // subscriptions and blocks
    get("subscribe", c -> { long me = c.uid(); List<Long> ids = new ArrayList<>(); for (M s : where("subscriptions", "user_id", me)) ids.add(lng(s.get("target_id"), 0)); return page(c, briefs(ids, me)); });
    post("subscribe", c -> { long me = c.uid(); user(c.b("id")); if (first("subscriptions", "user_id", me, "target_id", c.bi("id", 0)) == null) insert("subscriptions", m("user_id", me, "target_id", c.bi("id", 0))); return brief(user(c.b("id")), me); });
    get("subscribe/*", c -> brief(user(c.pi(0)), c.uid()));
    del("subscribe/*", c -> { removeWhere("subscriptions", "user_id", c.uid(), "target_id", c.pi(0)); return m(); });
    get("social/blocks", c -> { long me = c.uid(); List<Long> ids = new ArrayList<>(); for (M b : where("blocks", "user_id", me)) ids.add(lng(b.get("blocked_id"), 0)); return briefs(ids, me); });
    get("social/blocks/*", c -> m("block", first("blocks", "user_id", c.uid(), "blocked_id", c.pi(0)) != null, "user", brief(user(c.pi(0)), c.uid())));
    post("social/blocks/add", c -> { long me = c.uid(); user(c.b("id")); if (first("blocks", "user_id", me, "blocked_id", c.bi("id", 0)) == null) insert("blocks", m("user_id", me, "blocked_id", c.bi("id", 0))); return m(); });
    del("social/blocks/delete/*", c -> { removeWhere("blocks", "user_id", c.uid(), "blocked_id", c.pi(0)); return m(); });
    get("unsubscribes/company", c -> { var out = list(); for (M u : where("company_unsubscribes", "user_id", c.uid())) { M co = find("companies", u.get("company_id")); if (co != null) out.add(co); } return out; });
    post("unsubscribes/company", c -> { long me = c.uid(); if (first("company_unsubscribes", "user_id", me, "company_id", c.bi("company_id", 0)) == null) insert("company_unsubscribes", m("user_id", me, "company_id", c.bi("company_id", 0))); return m(); });
    del("unsubscribes/company/*", c -> { removeWhere("company_unsubscribes", "user_id", c.uid(), "company_id", c.pi(0)); return m(); });
    get("subscribe/unsubscribes/stores", c -> {
      var out = list();
      for (M u : where("store_unsubscribes", "user_id", c.uid())) {
        M s = find("stores", u.get("store_id"));
        if (s != null) out.add(m("id", s.get("id"), "name", s.get("name"), "photo", s.get("logo_image"), "user", u.get("target_user_id") == null ? null : brief(user(u.get("target_user_id")), c.uid())));
      }
      return out;
    });
    post("subscribe/unsubscribes/stores/*", c -> { unsub(c.uid(), c.pi(0), null); return m(); });
    del("subscribe/unsubscribes/stores/*", c -> { removeWhere("store_unsubscribes", "user_id", c.uid(), "store_id", c.pi(0), "target_user_id", null); return m(); });
    post("subscribe/unsubscribes/stores/*/*", c -> { unsub(c.uid(), c.pi(0), c.pi(1)); return m(); });
    del("subscribe/unsubscribes/stores/*/*", c -> { removeWhere("store_unsubscribes", "user_id", c.uid(), "store_id", c.pi(0), "target_user_id", c.pi(1)); return m(); });

    // own settings
    get("privacy-settings", c -> {
      M mine = map(c.me().computeIfAbsent("privacy", k -> m()));
      var out = list();
      for (M s : t("privacy_settings")) {
        M x = copy(s);
        Object val = mine.getOrDefault(str(s.get("type")), s.get("default"));
        for (M o : maps(x.get("settings"))) o.put("selected", same(o.get("id"), val));
        out.add(x);
      }
      return out;
    });
    put("privacy-settings", c -> {
      M mine = map(c.me().computeIfAbsent("privacy", k -> m()));
      for (M s : maps(c.body)) mine.put(str(s.get("type")), s.get("value"));
      return mine;
    });
    get("users/trust", c -> { var out = list(); for (M tr : where("trust", "user_id", c.uid())) { M u = first("users", "member_id", tr.get("member_id")); out.add(m("id", tr.get("id"), "member_id", tr.get("member_id"), "can_use_wallet", tr.get("can_use_wallet"), "fio", u == null ? null : fio(u), "photo", u == null ? null : u.get("photo"), "trustee_account", u == null ? null : Auth.account(u))); } return out; });
    post("users/trust", c -> {
      long me = c.uid();
      if (first("users", "member_id", c.bs("member_id")) == null) throw nf("member");
      M tr = first("trust", "user_id", me, "member_id", c.bs("member_id"));
      if (tr == null) tr = insert("trust", m("user_id", me, "member_id", c.bs("member_id")));
      tr.put("can_use_wallet", bool(c.b("can_use_wallet")));
      return tr;
    });
    del("users/trust/*", c -> { if (!removeWhere("trust", "user_id", c.uid(), "id", c.pi(0))) throw new Err(404, "not found"); return m(); });
    get("users/profileStatusesList", c -> m("list", page(c, Dict.all("profile_statuses"))));
    del("users/deleteProfileStatus", c -> { M u = c.me(); u.put("profileStatus", null); return Auth.profile(u); });
    get("users/photos", c -> where("kyc_photos", "user_id", c.uid()));
    post("users/photos", c -> insert("kyc_photos", m("user_id", c.uid(), "photo", Files2.image(c, c.b("photo")), "date", now())));
    del("users/photos/*", c -> { if (!removeWhere("kyc_photos", "user_id", c.uid(), "id", c.pi(0))) throw new Err(404, "not found"); return m(); });
    get("users/settings/*", c -> { M u = user(c.pi(0)); return m("id", u.get("id"), "privacy", u.getOrDefault("privacy", m())); });
    post("users/referral/*", c -> {
      M u = c.me(), up = first("users", "member_id", c.p(0));
      if (up == null) throw nf("member");
      if (u.get("guarantor_code") == null || bool(u.get("member_is_default_upline"))) Auth.setGuarantor(u, c.p(0), false);
      return Auth.profile(u);
    });
    post("terminal/qrcode", c -> {
      String code = c.bs("m") != null ? c.bs("m") : c.rawBody;
      M q = first("qr_codes", "code", code);
      if (q != null) return q.get("answer");
      M u = first("users", "member_id", code);
      if (u == null) throw new Err(404, "unknown code");
      return m("title", fio(u), "text", u.get("member_id"), "image", u.get("photo"), "button_list", list(m("title", "profile", "type", "link", "link", "/user/" + u.get("id"))));
    });
    post("stat/activity", c -> {
      long me = c.uid(); String period = c.bs("period");
      insert("activity", m("user_id", me, "period", period, "date", now()));
      return m("period", period, "count", (long) where("activity", "user_id", me).size());
    });
    get("users/menu-counts", c -> Notify.counts(c.uid()));
    get("users/menu-counts/*", c -> m(c.p(0), Notify.counts(c.uid()).get(c.p(0))));
    del("users/menu-counts/delete", c -> { for (M n : where("notifications", "user_id", c.uid())) n.put("new", false); return Notify.counts(c.uid()); });
    del("users/menu-counts/delete/*", c -> { for (M n : where("notifications", "user_id", c.uid(), "type", c.p(0))) n.put("new", false); return Notify.counts(c.uid()); });

    // companies, agreements, loyalty
    get("company", c -> { M co = first("companies", "owner_id", c.uid()); if (co == null) throw new Err(404, "no company"); return co; });
    post("company/add", c -> {
      if (first("companies", "owner_id", c.uid()) != null) throw bad("company exists");
      M co = insert("companies", m("owner_id", c.uid(), "company_role", m("id", lng(config.getOrDefault("newCompanyRoleId", 1L), 1)), "created_date", now()));
      return fillCompany(c, co);
    });
    put("company/update/*", c -> { M co = need("companies", c.pi(0)); if (!same(co.get("owner_id"), c.uid())) throw no("not yours"); return fillCompany(c, co); });
    get("agreement/company", c -> {
      var out = list();
      for (M a : maps(c.me().get("accounts"))) {
        M co = find("companies", a.get("company_id"));
        if (co == null) continue;
        List<Object> docs = new ArrayList<>();
        for (M d : where("agreements", "company_id", co.get("id"))) { M x = copy(d); x.put("signed", first("signatures", "user_id", c.uid(), "agreement_id", d.get("id")) != null); docs.add(x); }
        out.add(m("company_id", co.get("id"), "name", co.get("name"), "logo", co.get("logo"), "agreements", docs));
      }
      return out;
    });
    get("agreement/company/*", c -> { M d = copy(need("agreements", c.pi(0))); d.put("signed", first("signatures", "user_id", c.uid(), "agreement_id", c.pi(0)) != null); return d; });
    post("agreement/item/*/sign", c -> { need("agreements", c.pi(0)); if (first("signatures", "user_id", c.uid(), "agreement_id", c.pi(0)) == null) insert("signatures", m("user_id", c.uid(), "agreement_id", c.pi(0), "date", now())); return m("signed", true); });
    get("kicks/*/loyaltySettings", c -> loyalty(Market.store(c.pi(0))));
    post("kicks/*/loyaltySettings", c -> {
      M s = Market.ownStore(c, c.pi(0));
      for (String k : new String[]{"cashback_value", "kickback_value", "max_level"}) if (c.b(k) != null) s.put(k, dbl(c.b(k), 0));
      return loyalty(s);
    });
    get("kicks/*/balance", c -> { M s = Market.store(c.pi(0)); return m("balance_without_credit", Money.balance("store", lng(s.get("id"), 0), null), "currency", s.get("currency")); });

    // staff
    get("company/users", c -> { var out = list(); for (M s : where("staff", "owner_id", c.uid())) out.add(staffView(s, c.uid())); return out; });
    get("company/users/*", c -> staffView(staff(c), c.uid()));
    post("company/users/add", c -> {
      M u = Auth.userByPhone(Auth.fullPhone(c.bs("phone"), Dict.country(c.b("country_id")) == null ? null : Dict.country(c.b("country_id")).get("code")));
      if (u == null) throw nf("user with this phone");
      if (!bool(c.b("add"))) return brief(u, c.uid());
      M s = first("staff", "owner_id", c.uid(), "user_id", u.get("id"));
      if (s == null) s = insert("staff", m("owner_id", c.uid(), "user_id", u.get("id"), "account_id", Auth.account(u).get("id")));
      staffFields(c, s);
      return staffView(s, c.uid());
    });
    put("company/users/*", c -> { M s = staff(c); staffFields(c, s); return staffView(s, c.uid()); });
    del("company/users/*", c -> { M s = staff(c); t("staff").remove(s); return m(); });
    get("company/roles", c -> Dict.all("company_roles"));
  }

  static void makeFriends(long a, long b) {
    removeWhere("friend_requests", "from_id", a, "to_id", b);
    removeWhere("friend_requests", "from_id", b, "to_id", a);
    if (!friends(a, b)) insert("friends", m("user_id", a, "friend_id", b, "date", now()));
  }

  static void unsub(long me, long store, Long target) {
    Market.store(store);
    if (first("store_unsubscribes", "user_id", me, "store_id", store, "target_user_id", target) == null)
      insert("store_unsubscribes", m("user_id", me, "store_id", store, "target_user_id", target));
  }

  /** People search with the filters the app sends (name, city, country, gender, age, photo). */
  static List<Object> search(Ctx c, M f, long me) {
    var out = list();
    String q = str(f.get("q") != null ? f.get("q") : f.get("query"));
    for (M u : t("users")) {
      if (same(u.get("id"), me) || !has(fio(u) + " " + u.get("member_id"), q)) continue;
      if (f.get("city") != null && (map(u.get("city")) == null || !same(map(u.get("city")).get("id"), f.get("city")))) continue;
      if (f.get("country") != null && (map(u.get("country")) == null || !same(map(u.get("country")).get("id"), f.get("country")))) continue;
      if (f.get("gender") != null && !same(u.get("gender"), f.get("gender"))) continue;
      if (bool(f.get("is_with_photo_only")) && u.get("photo") == null) continue;
      Date born = date(u.get("birth_date"));
      long age = born == null ? -1 : (System.currentTimeMillis() - born.getTime()) / 31557600000L;
      if (f.get("age_from") != null && age < lng(f.get("age_from"), 0)) continue;
      if (f.get("age_to") != null && (age < 0 || age > lng(f.get("age_to"), 200))) continue;
      out.add(brief(u, me));
    }
    return out;
  }

  static M fillCompany(Ctx c, M co) {
    for (String k : new String[]{"name", "juridical_name", "phone_list", "email_list", "site"}) if (c.b(k) != null) co.put(k, c.b(k));
    if (c.b("logo") != null) co.put("logo", Files2.image(c, c.b("logo")));
    if (c.b("city") != null) co.put("city", find("cities", c.b("city")));
    if (co.get("member_id") == null) co.put("member_id", "C" + (100000 + lng(co.get("id"), 0)));
    return co;
  }

  static M loyalty(M s) {
    double cb = dbl(s.get("cashback_value"), 0), kb = dbl(s.get("kickback_value"), 0), fee = dbl(config.getOrDefault("storeFeePercent", 10L), 10) / 100;
    long max = lng(s.get("max_level"), 1);
    List<Object> levels = new ArrayList<>();
    for (long l = 1; l <= max; l++) levels.add(m("level", l, "user_receives_percent", kb / max, "store_spends_percent", kb / max * (1 + fee)));
    return m("store_id", s.get("id"), "cashback_user_receives_percent", cb, "kickback_user_receives_percent", kb, "max_level", max,
        "cashback_store_spends_percent", cb * (1 + fee), "kickback_store_spends_percent", kb * (1 + fee), "kickbacks", levels);
  }

  static M staff(Ctx c) {
    M s = first("staff", "owner_id", c.uid(), "user_id", c.pi(0));
    if (s == null) s = first("staff", "owner_id", c.uid(), "account_id", c.pi(0));
    if (s == null) throw nf("employee");
    return s;
  }

  static void staffFields(Ctx c, M s) { for (String k : new String[]{"role", "store_list", "community_list", "store_chat"}) if (c.b(k) != null) s.put(k, c.b(k)); }

  static M staffView(M s, long me) {
    M v = brief(user(s.get("user_id")), me);
    v.putAll(s);
    v.put("role", find("company_roles", s.get("role")) != null ? find("company_roles", s.get("role")) : s.get("role"));
    return v;
  }
}
