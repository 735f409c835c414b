// Backend stand-in (stubs/server): posts, comments, likes, communities, support tickets.
package standin;
import java.util.*;
import static standin.Server.*;

final class Social {
  static M postUser(Object userId) {
    M u = find("users", userId);
    if (u == null) return null;
    M acc = Auth.account(u);
    return m("id", u.get("id"), "account_id", acc == null ? null : acc.get("id"), "username", Account.fio(u), "name", u.get("name"), "surname", u.get("surname"),
        "photo", u.get("photo"), "rating", Rating.total(lng(u.get("id"), 0)), "is_online", Account.online(u),
        "status", u.get("profileStatus"), "city", u.get("city"), "country", u.get("country"), "last_login_date", u.get("last_login_date"));
  }

  static M community(Object id) {
    M cm = find("communities", id);
    if (cm == null) return null;
    M v = copy(cm);
    M co = find("companies", cm.get("company_id"));
    if (co != null) v.put("company_name", co.get("name"));
    return v;
  }

  static boolean subscribed(long user, Object communityId) {
    M s = first("community_subs", "user_id", user, "community_id", communityId);
    if (s != null) return bool(s.get("subscribe"));
    M cm = find("communities", communityId);
    return cm != null && !Boolean.FALSE.equals(cm.get("default_subscribe"));
  }

  static M postView(M p, long viewer) {
    M v = copy(p);
    long id = lng(p.get("id"), 0);
    v.put("like_count", (long) where("likes", "post_id", id).size());
    v.put("is_like", first("likes", "post_id", id, "user_id", viewer) != null);
    long comments = 0;
    for (M cm : where("comments", "post_id", id)) if (cm.get("deleted_date") == null) comments++;
    v.put("comment_count", comments);
    v.put("user", postUser(p.get("user_id")));
    v.put("community", community(p.get("community_id")));
    v.put("category", find("post_categories", p.get("category_id")));
    v.put("sharing_link", "/post/" + id);
    v.put("sharing_text", p.get("title"));
    v.put("is_editable", same(p.get("user_id"), viewer));
    if (p.get("order_id") != null) { M o = find("orders", p.get("order_id")); if (o != null) v.put("order", orderBrief(o)); }
    return v;
  }

  static M orderBrief(M o) {
    M s = find("stores", o.get("store_id"));
    M u = find("users", o.get("user_id"));
    return m("id", o.get("id"), "store_id", o.get("store_id"), "store_name", s == null ? null : s.get("name"), "order_sum", o.get("amount"),
        "currency", s == null ? null : str(map(Money.currency(s.get("currency"))) == null ? null : Money.currency(s.get("currency")).get("showCode")),
        "member_id", u == null ? null : u.get("member_id"), "create_date", o.get("create_date"), "payment_date", o.get("payment_date"), "quantity", o.get("quantity"));
  }

  static boolean published(M p) {
    if (Boolean.FALSE.equals(p.get("is_published"))) return false;
    Date d = date(p.get("date_published"));
    return d == null || !d.after(new Date());
  }

  /** Posts that the viewer may see, newest first, filtered as the feed asks. */
  static List<M> feed(Ctx c, long viewer) {
    Set<String> groups = c.q("group") == null ? null : new HashSet<>(Arrays.asList(c.q("group").split(",")));
    Date from = date(c.q("date_from"));
    List<M> out = new ArrayList<>();
    for (M p : t("posts")) {
      boolean mine = same(p.get("user_id"), viewer);
      if (!mine && !published(p)) continue;
      if (groups != null && !groups.contains(str(p.get("community_id")))) continue;
      if (groups == null && !mine && p.get("community_id") != null && !subscribed(viewer, p.get("community_id"))) continue;
      if (!has(p.get("title") + " " + p.get("text"), c.q("q"))) continue;
      if (c.q("category_id") != null && !same(p.get("category_id"), c.q("category_id"))) continue;
      if (c.q("only_checks") != null && (p.get("order_id") != null) != bool(c.q("only_checks"))) continue;
      if (from != null && date(p.get("date_published")) != null && date(p.get("date_published")).before(from)) continue;
      out.add(postView(p, viewer));
    }
    Collections.reverse(out);
    String sort = c.q("sort_by");
    if ("likes".equals(sort)) out.sort((a, b) -> Long.compare(lng(b.get("like_count"), 0), lng(a.get("like_count"), 0)));
    if ("comments".equals(sort)) out.sort((a, b) -> Long.compare(lng(b.get("comment_count"), 0), lng(a.get("comment_count"), 0)));
    if ("rating".equals(sort)) out.sort((a, b) -> Long.compare(lng(map(b.get("user")) == null ? 0 : map(b.get("user")).get("rating"), 0), lng(map(a.get("user")) == null ? 0 : map(a.get("user")).get("rating"), 0)));
    return out;
  }

  static M savePost(Ctx c, M p) {
    M in = map(c.bm().get("posts"));
    if (in == null) in = c.bm();
    if (in.get("community") != null) {
      M cm = find("communities", in.get("community"));
      if (cm == null) throw nf("community");
      if (!canPublish(c.uid(), cm)) throw no("you cannot publish in this community");
      p.put("community_id", cm.get("id"));
    }
    for (String[] k : new String[][]{{"title", "title"}, {"text", "text"}, {"type", "type"}, {"datePublished", "date_published"}, {"calendarDateFrom", "calendar_date_from"},
        {"calendarDateTo", "calendar_date_to"}, {"isPublished", "is_published"}, {"isShowAuthor", "is_show_author"}, {"files", "files"}, {"category", "category_id"}})
      if (in.get(k[0]) != null) p.put(k[1], in.get(k[0]));
    if (in.get("image") != null) p.put("images", list(m("id", 1L, "src", Files2.image(c, in.get("image")), "type", 1L)));
    if (p.get("title") == null && p.get("text") == null) throw bad("title or text is required");
    if (p.get("date_published") == null) p.put("date_published", now());
    if (p.get("id") == null) insert("posts", p);
    p.put("updated_date", now());
    return postView(p, c.uid());
  }

  static boolean canPublish(long user, M cm) {
    if (same(cm.get("owner_id"), user)) return true;
    M co = find("companies", cm.get("company_id"));
    if (co != null && same(co.get("owner_id"), user)) return true;
    for (Object e : arr(cm.get("editors"))) if (same(e, user)) return true;
    return bool(cm.get("anyone_can_publish"));
  }

  static M commentView(M cm) {
    M v = copy(cm);
    v.put("user", postUser(cm.get("user_id")));
    return v;
  }

  static List<Object> communityList(Ctx c) {
    long me = c.uid();
    var out = list();
    for (M cm : t("communities")) {
      boolean sub = subscribed(me, cm.get("id"));
      if (bool(c.q("subscribe")) && !sub) continue;
      if (bool(c.q("can_publish")) && !canPublish(me, cm)) continue;
      long subs = 0;
      for (M u : t("users")) if (subscribed(lng(u.get("id"), 0), cm.get("id"))) subs++;
      out.add(m("id", cm.get("id"), "community", community(cm.get("id")), "subscribe", sub, "is_subscribe", sub, "subscribers_count", subs,
          "is_editable", canPublish(me, cm), "can_publish", canPublish(me, cm)));
    }
    return out;
  }

  static void register() {
    get("community/posts", c -> page(c, feed(c, c.uid())));
    get("community/posts/user/*", c -> { var out = list(); for (M p : feed(c, c.uid())) if (same(p.get("user_id"), c.pi(0))) out.add(p); return page(c, out); });
    get("community/posts/company/*", c -> { var out = list(); for (M p : feed(c, c.uid())) if (map(p.get("community")) != null && same(map(p.get("community")).get("company_id"), c.pi(0))) out.add(p); return page(c, out); });
    get("community/popular-checks", c -> {
      List<M> out = new ArrayList<>();
      for (M p : feed(c, c.uid())) if (p.get("order") != null) out.add(p);
      out.sort((a, b) -> Long.compare(lng(b.get("like_count"), 0), lng(a.get("like_count"), 0)));
      return page(c, out);
    });
    get("community/calendar/posts", c -> {
      Date from = date(c.q("from")), to = date(c.q("to"));
      var out = list();
      for (M p : feed(c, c.uid())) {
        Date a = date(p.get("calendar_date_from")), b = date(p.get("calendar_date_to"));
        if (a == null) continue;
        if (b == null) b = a;
        if ((to == null || !a.after(to)) && (from == null || !b.before(from))) out.add(p);
      }
      return out;
    });
    get("community/check-moderation/*/*", c -> { var out = list(); for (M p : t("posts")) if (same(p.get("receipt_id"), c.pi(0))) out.add(postView(p, c.uid())); return page(c, out); });
    get("community/post/*", c -> { M p = need("posts", c.pi(0)); if (!published(p) && !same(p.get("user_id"), c.uid())) throw nf("post"); return postView(p, c.uid()); });
    post("community/post/add", c -> savePost(c, m("user_id", c.uid(), "created_date", now())));
    post("community/post/update/*", c -> { M p = need("posts", c.pi(0)); if (!same(p.get("user_id"), c.uid())) throw no("not your post"); return savePost(c, p); });
    get("community/like/*", c -> {
      M p = need("posts", c.pi(0));
      long me = c.uid();
      if (!removeWhere("likes", "post_id", c.pi(0), "user_id", me)) {
        insert("likes", m("post_id", c.pi(0), "user_id", me, "date", now()));
        if (!same(p.get("user_id"), me)) Notify.add(lng(p.get("user_id"), 0), "like", Account.fio(c.me()) + " likes your post", "/post/" + c.pi(0));
      }
      return m("post_id", c.pi(0), "is_like", first("likes", "post_id", c.pi(0), "user_id", me) != null, "like_count", (long) where("likes", "post_id", c.pi(0)).size());
    });
    get("community/post/likes/*", c -> {
      need("posts", c.pi(0));
      var out = list();
      List<M> likes = where("likes", "post_id", c.pi(0));
      Collections.reverse(likes);
      for (M l : likes) out.add(m("id", l.get("id"), "user", Account.brief(Account.user(l.get("user_id")), c.uid()), "date", l.get("date")));
      return page(c, out);
    });
    get("community/post/stat", c -> {
      var out = list();
      for (String id : c.qa("id")) { M p = find("posts", lng(id, -1)); if (p != null) { M v = postView(p, c.uid()); out.add(m("id", v.get("id"), "like_count", v.get("like_count"), "comment_count", v.get("comment_count"), "is_like", v.get("is_like"))); } }
      return out;
    });
    get("community/comments/*", c -> {
      need("posts", c.pi(0));
      Date since = date(c.q("since"));
      List<Object> list = new ArrayList<>(), deleted = new ArrayList<>();
      for (M cm : where("comments", "post_id", c.pi(0))) {
        Date changed = date(cm.getOrDefault("updated", cm.get("created")));
        if (since != null && changed != null && changed.before(since)) continue;
        if (cm.get("deleted_date") != null) deleted.add(m("id", cm.get("id"))); else list.add(commentView(cm));
      }
      return m("comment_list", list, "deleted_list", deleted, "request_date", now());
    });
    post("community/comment/add", c -> {
      M in = map(c.bm().get("comment"));
      if (in == null) in = c.bm();
      M p = need("posts", in.get("post"));
      String text = str(in.get("comment"));
      if (text == null || text.isBlank()) throw bad("comment is empty");
      M cm = insert("comments", m("post_id", p.get("id"), "user_id", c.uid(), "comment", text, "parent", in.get("parent"), "created", now(), "updated", now()));
      if (!same(p.get("user_id"), c.uid())) Notify.add(lng(p.get("user_id"), 0), "comment", Account.fio(c.me()) + ": " + text, "/post/" + p.get("id"));
      return commentView(cm);
    });
    put("community/comment/*", c -> { M cm = ownComment(c); cm.put("comment", c.b("comment")); cm.put("updated", now()); return commentView(cm); });
    del("community/comment/*", c -> {
      M cm = need("comments", c.pi(0));
      M p = need("posts", cm.get("post_id"));
      if (!same(cm.get("user_id"), c.uid()) && !same(p.get("user_id"), c.uid())) throw no("not your comment");
      cm.put("deleted_date", now()); cm.put("updated", now());
      if (bool(c.q("addban")) && first("blocks", "user_id", c.uid(), "blocked_id", cm.get("user_id")) == null) insert("blocks", m("user_id", c.uid(), "blocked_id", cm.get("user_id")));
      return m();
    });
    post("community/comment/*/restore", c -> { M cm = need("comments", c.pi(0)); M p = need("posts", cm.get("post_id")); if (!same(cm.get("user_id"), c.uid()) && !same(p.get("user_id"), c.uid())) throw no("not your comment"); cm.put("deleted_date", null); cm.put("updated", now()); return commentView(cm); });

    // communities
    get("community/settings", c -> communityList(c));
    post("community/settings", c -> {
      long me = c.uid();
      Object settings = c.b("settings");
      if (settings instanceof String) settings = Json.parse((String) settings);
      for (M s : maps(settings)) {
        need("communities", s.get("id"));
        removeWhere("community_subs", "user_id", me, "community_id", s.get("id"));
        insert("community_subs", m("user_id", me, "community_id", lng(s.get("id"), 0), "subscribe", bool(s.get("subscribe"))));
      }
      return communityList(c);
    });
    post("community/add", c -> {
      M cm = c.bm(); cm.remove("id");
      if (cm.get("title") == null) throw bad("title is required");
      cm.put("owner_id", c.uid());
      M co = first("companies", "owner_id", c.uid());
      if (co != null) cm.put("company_id", co.get("id"));
      for (String k : new String[]{"logo", "logo_image", "notification_logo"}) if (cm.get(k) != null) cm.put(k, Files2.image(c, cm.get(k)));
      M v = community(insert("communities", cm).get("id"));
      v.put("is_community", true);
      return v;
    });
    get("community/edit/*", c -> community(need("communities", c.pi(0)).get("id")));
    post("community/edit/*", c -> {
      M cm = need("communities", c.pi(0));
      if (!canPublish(c.uid(), cm)) throw no("not your community");
      for (Map.Entry<String, Object> e : c.bm().entrySet()) if (!e.getKey().equals("id") && !e.getKey().equals("owner_id")) cm.put(e.getKey(), e.getKey().contains("logo") ? Files2.image(c, e.getValue()) : e.getValue());
      return community(cm.get("id"));
    });
    get("community/*/profile", c -> {
      M v = community(need("communities", c.pi(0)).get("id"));
      long subs = 0, posts = 0;
      for (M u : t("users")) if (subscribed(lng(u.get("id"), 0), c.pi(0))) subs++;
      for (M p : where("posts", "community_id", c.pi(0))) if (published(p)) posts++;
      v.put("subscribers_count", subs); v.put("posts_count", posts); v.put("subscribe", subscribed(c.uid(), c.pi(0)));
      // the stores of the community's company
      List<Object> stores = new ArrayList<>();
      if (v.get("company_id") != null) for (M s : where("stores", "company_id", v.get("company_id"))) stores.add(Market.storeView(s, c.uid()));
      v.put("store_list", stores);
      return v;
    });
    get("community/*/subscribers", c -> {
      List<Long> ids = new ArrayList<>();
      for (M u : t("users")) { long id = lng(u.get("id"), 0); if (subscribed(id, c.pi(0)) && (!bool(c.q("friends_only")) || Account.friends(c.uid(), id))) ids.add(id); }
      return page(c, Account.briefs(ids, c.uid()));
    });

    // support
    get("support/ticket-category", c -> Dict.all("ticket_categories"));
    post("support/ticket", c -> {
      String text = c.bs("message_text");
      if (text == null || text.isBlank()) throw bad("message is empty");
      M me = Auth.user(c.token);
      M tk = insert("tickets", m("generated_user_id", c.b("generated_user_id"), "uuid", UUID.randomUUID().toString(), "user_id", me == null ? null : me.get("id"),
          "category", find("ticket_categories", c.b("category")) != null ? find("ticket_categories", c.b("category")) : m("id", null, "name", c.b("category")),
          "member_id", c.b("member_id"), "member_name", c.b("member_name"), "member_email", c.b("member_email"), "member_phone", c.b("member_phone"),
          "status_id", 1L, "create_date", now(), "messages", list()));
      addTicketMessage(c, tk, text, c.b("image"), true);
      return tk;
    });
    get("support/ticket/*", c -> {
      var out = list();
      for (M tk : where("tickets", "generated_user_id", c.p(0))) if (has(Json.write(tk.get("messages")), c.q("q"))) out.add(tk);
      return out;
    });
    get("support/ticket/*/*", c -> ticket(c.pi(0), c.p(1)));
    post("support/ticket/*/message", c -> {
      M tk = need("tickets", c.pi(0));
      if (!same(tk.get("generated_user_id"), c.b("generated_user_id"))) throw no("not your ticket");
      return addTicketMessage(c, tk, c.bs("message"), c.b("image"), true);
    });
    // the support team's answer (no app screen sends it; for tests)
    post("_dev/support/*/answer", c -> addTicketMessage(c, need("tickets", c.pi(0)), c.bs("message"), null, false));
  }

  static M ownComment(Ctx c) {
    M cm = need("comments", c.pi(0));
    if (!same(cm.get("user_id"), c.uid())) throw no("not your comment");
    return cm;
  }

  static M ticket(long id, String uuid) {
    M tk = need("tickets", id);
    if (!same(tk.get("uuid"), uuid) && !same(tk.get("generated_user_id"), uuid)) throw nf("ticket");
    return tk;
  }

  static M addTicketMessage(Ctx c, M tk, String text, Object image, boolean owner) {
    if (text == null || text.isBlank()) throw bad("message is empty");
    List<Object> msgs = arr(tk.get("messages"));
    M msg = m("id", (long) msgs.size() + 1, "message_id", (long) msgs.size() + 1, "message", text, "image", Files2.image(c, image), "create_date", now(), "is_by_ticket_owner", owner);
    msgs.add(msg);
    tk.put("messages", msgs);
    tk.put("status_id", owner ? 1L : 2L);
    return msg;
  }
}
