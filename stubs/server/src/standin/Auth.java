// Backend stand-in (stubs/server): sign-in (codes sent by SMS or call and checked, login, external, refresh), tokens, the own profile.
package standin;
import java.util.*;
import static standin.Server.*;

final class Auth {
  static final Map<String, Long> access = new HashMap<>(), refresh = new HashMap<>();
  static final Random rnd = new Random();

  static M user(String token) {
    Long id = token == null ? null : access.get(token);
    return id == null ? null : find("users", id);
  }

  static M tokens(long userId) {
    String a = UUID.randomUUID().toString().replace("-", ""), r = UUID.randomUUID().toString().replace("-", "");
    access.put(a, userId);
    refresh.put(r, userId);
    // expires_in reports one day, but nothing here retires a token by age. An access token stays
    // valid until a refresh or all_logout removes it. An OAuth 2 server stops accepting a token
    // once that lifetime has passed.
    return m("access_token", a, "refresh_token", r, "token_type", "bearer", "expires_in", 86400L, "scope", "user");
  }

  static String digits(Object s) { return s == null ? "" : s.toString().replaceAll("\\D", ""); }

  /** The full number, "+" and digits, from a phone that may lack its country code. */
  static String fullPhone(Object phone, Object countryCode) {
    String p = phone == null ? "" : phone.toString().trim();
    if (p.startsWith("+") || countryCode == null) return "+" + digits(p);
    return "+" + digits(countryCode) + digits(p);
  }

  static M userByPhone(String full) {
    for (M u : t("users"))
      for (M ph : maps(u.get("user_phones")))
        if (digits(ph.get("phone_number")).equals(digits(full))) return u;
    return null;
  }

  static M newUser(String phone, Object countryId) {
    long id = nextId("users");
    M co = find("companies", lng(config.get("clientCompanyId"), 5));
    String member = "M" + (100000 + id);
    long acc = nextId("accounts");
    insert("accounts", m("id", acc, "user_id", id));
    M u = m("id", id, "name", null, "surname", null, "member_id", member, "account_id", acc,
        "guarantor_code", null, "email", null, "photo", null, "gender", null, "birth_date", null,
        "created_date", now(), "user_phones", phone == null ? list() : list(m("country_id", countryId, "phone_number", phone)),
        "accounts", list(m("id", acc, "member_id", member, "company_id", co == null ? null : co.get("id"),
            "company_name", co == null ? null : co.get("name"), "company_logo", co == null ? null : co.get("logo"),
            "guarantor_code", null, "cheque_whole_period", 0L)));
    if (countryId != null) u.put("country", Dict.country(countryId));
    return insert("users", u);
  }

  /** A code to the phone: kept for the check and written to the outbox that a test can read. */
  static void sendCode(String phone, String channel) {
    long recent = 0, since = System.currentTimeMillis() - 600_000;
    for (M o : where("outbox", "to", phone)) if (lng(o.get("time"), 0) > since) recent++;
    if (recent >= lng(config.get("codesPer10Minutes"), 5)) throw new Err(418, "sms_limit");
    // The code is either the configured smsCode or four random digits. It goes only to the outbox
    // and standard output, so no SMS or call reaches the phone, unlike the real service, which
    // delivers the code to it.
    String code = config.get("smsCode") != null ? str(config.get("smsCode")) : String.format("%04d", rnd.nextInt(10000));
    removeWhere("codes", "phone", phone);
    insert("codes", m("phone", phone, "code", code));
    insert("outbox", m("to", phone, "channel", channel, "text", "code " + code, "code", code, "time", System.currentTimeMillis(), "date", now()));
    System.out.println(channel + " to " + phone + ": code " + code);
  }

  /** The own profile as the app's profile class reads it, with counts computed from the relations. */
  static M profile(M u) {
    M p = copy(u);
    p.remove("password"); p.remove("tags"); p.remove("external");
    long id = lng(u.get("id"), 0);
    p.put("counts", m("subscribes", (long) where("subscriptions", "user_id", id).size(),
        "subscribers", (long) where("subscriptions", "target_id", id).size(),
        "friends", (long) Account.friendIds(id).size(),
        "blocked_users", (long) where("blocks", "user_id", id).size(),
        "unsubscribe_stores", (long) where("store_unsubscribes", "user_id", id).size(),
        "unsubscribe_companies", (long) where("company_unsubscribes", "user_id", id).size()));
    M acc = account(u);
    if (acc != null) { p.put("company_id", acc.get("company_id")); p.put("account_id", acc.get("id")); }
    return p;
  }

  static M account(M u) {
    for (M a : maps(u.get("accounts"))) if (same(a.get("id"), u.get("account_id"))) return a;
    List<M> all = maps(u.get("accounts"));
    return all.isEmpty() ? null : all.get(0);
  }

  static void register() {
    H token = c -> {
      M b = new M(c.query);
      b.putAll(c.bm());
      if (b.get("refresh_token") != null && "refresh_token".equals(b.get("grant_type"))) {
        Long id = refresh.remove(str(b.get("refresh_token")));
        if (id == null || find("users", id) == null) throw bad("invalid_grant");
        access.remove(str(b.get("access_token")));
        return tokens(id);
      }
      if (b.get("email") != null && b.get("password") != null) {
        M u = null;
        for (M x : t("users"))
          if (str(b.get("email")).equalsIgnoreCase(str(x.get("email"))) && str(b.get("password")).equals(str(x.get("password")))) u = x;
        if (u == null) throw bad("Invalid username and password combination");
        return tokens(lng(u.get("id"), 0));
      }
      if (b.get("id") != null && b.get("code") != null && b.get("phone_number") == null) {
        String key = c.bs("id") + ":" + c.bs("code");
        M u = first("users", "external", key);
        if (u == null) { u = newUser(null, b.get("country")); u.put("external", key); }
        return tokens(lng(u.get("id"), 0));
      }
      String phone = fullPhone(b.get("phone_number"), b.get("country_code"));
      if (digits(phone).length() < 5) throw bad("phone_number is required");
      if (b.get("check_id") != null) {
        M chk = first("call_checks", "check_id", c.bs("check_id"));
        if (chk == null) throw nf("check");
        if (!bool(chk.get("called"))) return m("status", "waiting");
        M u = userByPhone(str(chk.get("phone")));
        if (u == null) u = newUser(str(chk.get("phone")), b.get("country_id"));
        removeWhere("call_checks", "check_id", c.bs("check_id"));
        return tokens(lng(u.get("id"), 0));
      }
      if (b.get("validation_code") != null) {
        M code = first("codes", "phone", phone);
        if (code == null || !str(code.get("code")).equals(c.bs("validation_code"))) throw no("Invalid validation code");
        removeWhere("codes", "phone", phone);
        M u = userByPhone(phone);
        if (u == null) u = newUser(phone, lng(b.get("country_id"), 0) > 0 ? lng(b.get("country_id"), 0) : null);
        return tokens(lng(u.get("id"), 0));
      }
      sendCode(phone, "sms");
      return m("message", "code sent", "phone", phone);
    };
    get("oauth/v2/token", token);
    post("oauth/v2/token", token);

    post("users/callSmsCode", c -> { sendCode(fullPhone(c.b("phone_number"), null), "call"); return m("message", "call ordered"); });
    post("users/requestCallAuth", c -> {
      String phone = fullPhone(c.b("phone"), null), id = UUID.randomUUID().toString();
      insert("call_checks", m("check_id", id, "phone", phone, "called", false));
      // Unless callAuthPhone is configured, every check gets the same placeholder number, and no
      // incoming call is ever detected here. called becomes true only through POST
      // _dev/call/{check_id}, where the real service would detect the user's call.
      String to = str(config.getOrDefault("callAuthPhone", "+70000000000"));
      return m("check_id", id, "call_phone", to, "call_phone_pretty", to);
    });
    get("users/all_logout", c -> {
      long id = c.uid();
      access.values().removeIf(v -> v == id);
      refresh.values().removeIf(v -> v == id);
      return m();
    });

    get("users", c -> profile(c.me()));
    put("users", c -> {
      M u = c.me(), in = map(c.bm().get("user"));
      if (in == null) in = c.bm();
      for (String k : new String[]{"name", "surname", "gender", "email", "profileStatus"}) if (in.get(k) != null) u.put(k, in.get(k));
      if (in.get("birthDate") != null) u.put("birth_date", in.get("birthDate"));
      if (in.get("photo") != null) u.put("photo", Files2.image(c, in.get("photo")));
      if (in.get("city") != null) { M city = find("cities", in.get("city")); if (city != null) { u.put("city", city); u.put("country", Dict.country(city.get("country_id"))); } }
      if (in.get("language") != null) u.put("language", find("languages", in.get("language")));
      if (u.get("guarantor_code") == null && config.get("defaultUpline") != null) setGuarantor(u, str(config.get("defaultUpline")), true);
      return profile(u);
    });
    post("users/check/email", c -> {
      M u = c.me();
      for (M x : t("users"))
        if (x != u && c.bs("email") != null && c.bs("email").equalsIgnoreCase(str(x.get("email")))) throw no("email is taken");
      u.put("email", c.b("email"));
      u.put("password", c.b("password"));
      return profile(u);
    });
    post("users/remind", c -> {
      M u = null;
      for (M x : t("users"))
        if ((c.bs("member_id") != null && (c.bs("member_id").equals(str(x.get("member_id"))) || c.bs("member_id").equalsIgnoreCase(str(x.get("email")))))
            || (c.bs("email") != null && c.bs("email").equalsIgnoreCase(str(x.get("email"))))
            || (c.bs("phone") != null && userByPhone(fullPhone(c.bs("phone"), null)) == x)) u = x;
      if (u == null || u.get("email") == null) throw nf("user");
      // The reminder is only recorded in the outbox and no email is sent, whereas the real service
      // mails it to the address in the reply.
      insert("outbox", m("to", u.get("email"), "channel", "email", "text", "password reminder", "time", System.currentTimeMillis(), "date", now()));
      return m("message", "reminder sent to " + u.get("email"));
    });
    put("users/guarantor", c -> {
      M u = Auth.user(c.token);
      if (u == null) throw new Err(401, "invalid_grant");
      String code = c.bs("guarantor_code");
      M up = code == null ? null : first("users", "member_id", code);
      if (up == null && c.bs("phone") != null) up = userByPhone(fullPhone(c.bs("phone"), null));
      if (up == null || up == u) {
        List<Object> cand = new ArrayList<>();
        if (c.bs("phone") != null) for (M co : t("companies"))
          if (digits(Json.write(co.get("phone_list"))).contains(digits(c.bs("phone")))) cand.add(m("name", co.get("name"), "member_id", co.get("member_id")));
        return new Raw(404, "application/json; charset=UTF-8", Json.write(m("error", "guarantor not found", "data", cand)).getBytes());
      }
      setGuarantor(u, str(up.get("member_id")), false);
      return profile(u);
    });
    post("users/changeAccount/*", c -> {
      M u = c.me();
      for (M a : maps(u.get("accounts")))
        if (same(a.get("id"), c.p(0))) { u.put("account_id", a.get("id")); return profile(u); }
      throw nf("account");
    });
    get("users/tags", c -> arr(c.me().get("tags")));

    // what a telephony provider or an SMS gateway would report; for tests only
    get("_dev/outbox", c -> { var out = list(); for (M o : t("outbox")) if (has(o.get("to"), c.q("to"))) out.add(o); return out; });
    post("_dev/call/*", c -> { M chk = first("call_checks", "check_id", c.p(0)); if (chk == null) throw new Err(404, "no check"); chk.put("called", true); return chk; });
  }

  static void setGuarantor(M u, String member, boolean isDefault) {
    u.put("guarantor_code", member);
    u.put("member_is_default_upline", isDefault);
    for (M a : maps(u.get("accounts"))) if (a.get("guarantor_code") == null) a.put("guarantor_code", member);
  }
}
