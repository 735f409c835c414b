// Backend stand-in (stubs/server): ratings and privileges, ranked from the stored scores.
package standin;
import java.util.*;
import static standin.Server.*;

final class Rating {
  static void add(long user, String type, long amount) {
    if (amount != 0) insert("scores", m("user_id", user, "type", type, "amount", amount, "date", now()));
  }

  static long total(long user) { return total(user, null, null); }

  static long total(long user, String type, Date from) {
    long sum = 0;
    for (M s : where("scores", "user_id", user)) {
      if (type != null && !type.equals(str(s.get("type")))) continue;
      if (from != null && date(s.get("date")) != null && date(s.get("date")).before(from)) continue;
      sum += lng(s.get("amount"), 0);
    }
    return sum;
  }

  /** The highest rank whose threshold the user's score reaches. */
  static M rankOf(long user) {
    long score = total(user);
    M best = null;
    for (M r : t("rating_ranks")) if (score >= lng(r.get("from"), 0) && (best == null || lng(r.get("from"), 0) >= lng(best.get("from"), 0))) best = r;
    return m("rating", score, "rank", best);
  }

  /** Users ordered by score, best first, each with its place. */
  static List<M> top(Collection<Long> users, String type, Date from, long viewer) {
    List<M> out = new ArrayList<>();
    for (Long id : users) {
      M u = find("users", id);
      if (u == null) continue;
      M b = Account.brief(u, viewer);
      b.put("user_id", id);
      b.put("rating", total(id, type, from));
      b.put("rank", rankOf(id).get("rank"));
      out.add(b);
    }
    out.sort((a, b) -> Long.compare(lng(b.get("rating"), 0), lng(a.get("rating"), 0)));
    for (int i = 0; i < out.size(); i++) { out.get(i).put("place", (long) i + 1); out.get(i).put("isCurrent", same(out.get(i).get("id"), viewer)); }
    return out;
  }

  static List<Long> allUsers() { List<Long> ids = new ArrayList<>(); for (M u : t("users")) ids.add(lng(u.get("id"), 0)); return ids; }

  static List<Object> history(long user, String type) {
    var out = list();
    List<M> all = where("scores", "user_id", user);
    Collections.reverse(all);
    for (M s : all) if (type == null || type.equals(str(s.get("type")))) {
      M ty = first("rating_types", "code", s.get("type"));
      out.add(m("id", s.get("id"), "amount", s.get("amount"), "rating", s.get("amount"), "date", s.get("date"), "created_date", s.get("date"), "description", s.get("description"),
          "type", ty, "rating_type", ty, "title", ty == null ? s.get("type") : ty.get("name"), "text", s.getOrDefault("description", ty == null ? s.get("type") : ty.get("name"))));
    }
    return out;
  }

  static List<Object> typeSum(long user) {
    var out = list();
    for (M ty : t("rating_types")) out.add(m("id", ty.get("id"), "type", ty, "rating_type", ty, "name", ty.get("name"), "total", total(user, str(ty.get("code")), null), "amount", total(user, str(ty.get("code")), null)));
    return out;
  }

  static void register() {
    get("users/rating", c -> m("rating", top(allUsers(), null, null, c.uid()), "total", total(c.uid())));
    get("users/rating_history", c -> page(c, history(c.uid(), c.q("type"))));
    get("users/rating_type_sum", c -> typeSum(c.uid()));
    get("users/rating_type_sum/*", c -> typeSum(c.uid()));
    get("users/top/*/*/*", c -> topPage(c, null));
    get("users/top/*/*/*/*", c -> topPage(c, c.p(3)));
    get("users/rating-sessia", c -> m("rating", rankOf(c.uid()), "ranks", Dict.all("rating_ranks"), "total", total(c.uid())));
    get("users/rating-sessia/history", c -> page(c, history(c.uid(), c.q("type"))));
    get("users/rating-sessia/type-sum", c -> typeSum(c.uid()));
    get("users/rating-sessia/list", c -> {
      List<Long> ids = c.q("user_id") != null ? new ArrayList<>(Account.friendIds(c.qi("user_id", 0))) : c.q("store_id") != null ? buyers(c.qi("store_id", 0)) : allUsers();
      if (c.q("user_id") != null) ids.add(c.qi("user_id", 0));
      return page(c, top(ids, null, null, c.uid()));
    });
    get("users/rating-sessia/top/*/*/*", c -> {
      List<Long> ids = c.q("object_id") != null ? buyers(c.qi("object_id", 0)) : allUsers();
      // the path is /top/{rating type}/{first places}/{border}: the first places, then the rows around the viewer
      M ty = find("rating_types", c.pi(0));
      List<M> all = top(ids, ty == null ? null : str(ty.get("code")), null, c.uid());
      int firstPlaces = (int) Math.max(1, c.pi(1)), border = (int) Math.max(0, c.pi(2)), at = -1;
      for (int i = 0; i < all.size(); i++) if (same(all.get(i).get("id"), c.qi("user_id", c.uid()))) at = i;
      List<M> rows = new ArrayList<>(all.subList(0, Math.min(firstPlaces, all.size())));
      for (int i = Math.max(firstPlaces, at - border); at >= firstPlaces && i <= Math.min(all.size() - 1, at + border); i++) rows.add(all.get(i));
      return m("name", ty == null ? null : ty.get("name"), "top", rows, "me", at < 0 ? null : all.get(at));
    });
    get("users/rating-sessia/stores", c -> {
      var out = list();
      for (M s : t("stores")) {
        List<M> tp = top(buyers(lng(s.get("id"), 0)), null, null, c.uid());
        if (tp.isEmpty()) continue;
        M mine = tp.stream().filter(x -> same(x.get("id"), c.qi("user_id", c.uid()))).findFirst().orElse(null);
        out.add(m("id", s.get("id"), "name", s.get("name"), "icon", s.get("logo_image"), "place", mine == null ? null : mine.get("place"), "rating", mine == null ? 0L : mine.get("rating"), "total", (long) tp.size()));
      }
      return out;
    });

    // privileges: levels reached by points from the stored scores
    get("users/mlm-privilege", c -> {
      long points = total(c.uid());
      var out = list();
      List<M> levels = t("privileges");
      for (int i = 0; i < levels.size(); i++) {
        M p = copy(levels.get(i));
        p.put("isOpen", points >= lng(p.get("points"), 0));
        p.put("isFirstItem", i == 0); p.put("isLastItem", i == levels.size() - 1);
        out.add(p);
      }
      return m("items", out, "points", points, "total", points);
    });
    get("users/mlm-privilege/type-sum", c -> typeSum(c.uid()));
    get("users/mlm-privilege/history", c -> page(c, history(c.uid(), c.q("type"))));
  }

  static List<Long> buyers(long storeId) {
    Set<Long> ids = new LinkedHashSet<>();
    for (M o : where("orders", "store_id", storeId)) ids.add(lng(o.get("user_id"), 0));
    return new ArrayList<>(ids);
  }

  static Object topPage(Ctx c, String group) {
    Date from = bool(c.q("lastMonth")) ? new Date(System.currentTimeMillis() - 30L * 86_400_000) : null;
    List<Long> ids = allUsers();
    M me = Auth.user(c.token);
    if ("city".equals(group) && me != null && map(me.get("city")) != null) ids.removeIf(id -> { M u = find("users", id); return map(u.get("city")) == null || !same(map(u.get("city")).get("id"), map(me.get("city")).get("id")); });
    if ("friends".equals(group) && me != null) { Set<Long> f = Account.friendIds(c.uid()); f.add(c.uid()); ids.retainAll(f); }
    List<M> all = top(ids, null, from, me == null ? 0 : c.uid());
    int perPage = (int) Math.max(1, c.pi(1));
    var users = list();
    for (M x : slice(all, (int) (Math.max(1, c.pi(0)) - 1) * perPage, perPage))
      users.add(m("id", x.get("id"), "fio", x.get("fio"), "photo", x.get("photo"), "value", dbl(x.get("rating"), 0), "place", x.get("place"), "dayDelta", 0L, "status", find("users", x.get("id")).get("profileStatus")));
    return m("title", group == null ? "top" : group, "valuename", "rating", "users", users, "count", (long) all.size());
  }
}
