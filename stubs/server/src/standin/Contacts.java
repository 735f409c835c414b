// Backend stand-in (stubs/server): the user's contacts (uploaded from the phone book or added by hand) and their profiles.
package standin;
import java.util.*;
import static standin.Server.*;

final class Contacts {
  static M view(M ct, long me) {
    M v = copy(ct);
    M u = Auth.userByPhone(str(ct.get("phone_number")));
    if (u != null) {
      M b = Account.brief(u, me);
      M acc = Auth.account(u);
      b.put("id", acc == null ? u.get("id") : acc.get("id"));
      b.put("user_id", u.get("id"));
      b.put("status", u.get("profileStatus"));
      v.put("connected_account", b);
      v.put("connected_user", Account.brief(u, me));
    }
    v.put("fio", (str(ct.getOrDefault("name", "")) + " " + str(ct.getOrDefault("surname", ""))).replace("null", "").trim());
    v.put("user_phones", list(m("phone_number", ct.get("phone_number"))));
    v.put("contact_id", ct.get("id"));
    v.put("phone", ct.get("phone_number"));
    long filled = 0;
    for (String k : new String[]{"birth_date", "gender", "email", "city"}) if (ct.get(k) != null) filled++;
    v.put("filled", filled + arr(ct.get("profile_items")).size());
    List<Object> items = new ArrayList<>();
    for (Object id : arr(ct.get("profile_items"))) { M it = find("profile_items", id); if (it != null) items.add(it); }
    v.put("profile_items", items);
    v.put("statistics", m("events", (long) where("events", "contact_id", ct.get("id")).size(), "last_event_date", lastEvent(ct.get("id"))));
    return v;
  }

  static Object lastEvent(Object contactId) {
    String last = null;
    for (M e : where("events", "contact_id", contactId)) if (last == null || str(e.get("event_date")).compareTo(last) > 0) last = str(e.get("event_date"));
    return last;
  }

  static M own(Ctx c, long id) {
    M ct = need("contacts", id);
    if (!same(ct.get("owner_id"), c.uid())) throw nf("contact");
    return ct;
  }

  /**
   * A contact's profile answer: the contact is its contact_id; the app takes the profile's id (an account) from connected_account.
   * The born date is kept as the edit screen sends it (yyyy-MM-dd) and answered as the profile screens read it
   * (yyyy-MM-dd'T'HH:mm:ssZ), at midday UTC so that the day stays the same in the device's time zone.
   */
  static M profile(M v) {
    v.remove("id");
    String born = str(v.get("birth_date"));
    if (born != null && born.length() == 10) v.put("birth_date", born + "T12:00:00+0000");
    return v;
  }

  static M contact(Ctx c, long id) { return profile(view(own(c, id), c.uid())); }

  /** The contact that stands for an account: found by the account owner's phone, or made from it. */
  static M byAccount(Ctx c, long accountId) {
    M acc = find("accounts", accountId);
    M u = acc == null ? null : find("users", acc.get("user_id"));
    if (u == null) throw nf("account");
    String phone = maps(u.get("user_phones")).isEmpty() ? null : str(maps(u.get("user_phones")).get(0).get("phone_number"));
    M ct = phone == null ? null : first("contacts", "owner_id", c.uid(), "phone_number", phone);
    if (ct == null) ct = insert("contacts", m("owner_id", c.uid(), "name", u.get("name"), "surname", u.get("surname"), "phone_number", phone, "birth_date", u.get("birth_date"), "gender", u.get("gender"), "city", u.get("city")));
    return profile(view(ct, c.uid()));
  }

  static M update(Ctx c, long id) {
    M ct = own(c, id), in = map(c.bm().get("profile"));
    if (in == null) in = c.bm();
    for (String k : new String[]{"name", "surname", "birth_date", "gender", "email", "profile_items"}) if (in.containsKey(k)) ct.put(k, in.get(k));
    if (in.get("city") != null) ct.put("city", find("cities", in.get("city")));
    if (!in.containsKey("profile_items") && in.containsKey("birth_date")) ct.put("profile_items", list());
    return profile(view(ct, c.uid()));
  }

  static void register() {
    get("contacts", c -> {
      long me = c.uid(); var out = list();
      for (M ct : where("contacts", "owner_id", me)) if (has(ct.get("name") + " " + ct.get("surname") + " " + ct.get("phone_number"), c.q("q"))) out.add(view(ct, me));
      return page(c, out);
    });
    post("contacts", c -> {
      long me = c.uid(); int added = 0;
      List<M> in = c.body instanceof List ? maps(c.body) : maps(c.bm().get("contacts"));
      for (M x : in) {
        String phone = Auth.fullPhone(x.get("phone") != null ? x.get("phone") : x.get("phone_number"), null);
        if (first("contacts", "owner_id", me, "phone_number", phone) != null) continue;
        insert("contacts", m("owner_id", me, "id_in_device", x.get("id"), "name", x.get("name"), "surname", x.get("surname"), "phone_number", phone, "email", x.get("email"), "birth_date", x.get("birth_date")));
        added++;
      }
      return m("added", (long) added, "count", (long) where("contacts", "owner_id", me).size());
    });
    post("invite/create", c -> {
      long me = c.uid();
      String phone = c.b("phone") != null ? Auth.fullPhone(c.bs("phone"), c.b("country_code")) : null;
      if (phone == null && c.b("contact_id") != null) phone = str(own(c, c.bi("contact_id", 0)).get("phone_number"));
      if (phone == null && c.b("user_id") != null) phone = str(maps(Account.user(c.b("user_id")).get("user_phones")).get(0).get("phone_number"));
      if (phone == null) throw bad("phone is required");
      String text = "Join me: promo code " + c.me().get("member_id");
      insert("outbox", m("to", phone, "channel", "sms", "text", text, "time", System.currentTimeMillis(), "date", now()));
      return insert("invites", m("user_id", me, "phone", phone, "member_id", c.b("member_id"), "invite_sent", true, "message", text, "text_to_send", text, "date", now()));
    });
  }
}
