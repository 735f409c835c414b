// Backend stand-in (stubs/server): the Parse server REST calls that parse-android and the parse module make under /parse/
// (objects created, updated, queried, counted and deleted; users and log in; files; config; batch).
package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import static standin.Server.*;

final class ParseRest {
  private ParseRest() { }

  /** Parse objects by class name; files by name. */
  private static final Map<String, List<M>> classes = new LinkedHashMap<>();
  private static final Map<String, byte[]> files = new LinkedHashMap<>();

  static List<M> cls(String name) { return classes.computeIfAbsent(name, k -> new ArrayList<>()); }

  private static String iso() {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date());
  }

  private static String newId() { return UUID.randomUUID().toString().replace("-", "").substring(0, 10); }

  private static M object(String cls, String id) {
    for (M o : cls(cls)) if (id.equals(o.get("objectId"))) return o;
    throw new Err(404, "Object not found.");
  }

  /** Applies the fields of a save: plain values are set, operations ({"__op": ...}) change what is stored. */
  private static void apply(M o, M fields) {
    for (Map.Entry<String, Object> e : fields.entrySet()) {
      M op = map(e.getValue());
      String name = op == null ? null : str(op.get("__op"));
      if (name == null) { o.put(e.getKey(), e.getValue()); continue; }
      switch (name) {
        case "Delete": o.remove(e.getKey()); break;
        // Here the stored value is always a whole number, so a fractional amount is not kept.
        // Parse Server increments by whatever number is sent, fractions included.
        case "Increment": o.put(e.getKey(), lng(o.get(e.getKey()), 0) + lng(op.get("amount"), 0)); break;
        case "Add": case "AddUnique": {
          List<Object> l = arr(o.get(e.getKey()));
          for (Object x : arr(op.get("objects"))) if (!name.equals("AddUnique") || !l.contains(x)) l.add(x);
          o.put(e.getKey(), l); break;
        }
        case "Remove": { List<Object> l = arr(o.get(e.getKey())); l.removeAll(arr(op.get("objects"))); o.put(e.getKey(), l); break; }
        default: o.put(e.getKey(), e.getValue());
      }
    }
  }

  static M create(String cls, M fields) {
    M o = new M();
    o.put("objectId", newId());
    String at = iso();
    o.put("createdAt", at);
    o.put("updatedAt", at);
    apply(o, fields);
    cls(cls).add(o);
    return o;
  }

  /** The value to compare: a date or pointer is compared by its iso text or object id. */
  private static Object plain(Object v) {
    M m = map(v);
    if (m == null) return v;
    if ("Date".equals(m.get("__type"))) return m.get("iso");
    if ("Pointer".equals(m.get("__type"))) return m.get("objectId");
    return v;
  }

  @SuppressWarnings("unchecked")
  private static int compare(Object a, Object b) {
    a = plain(a); b = plain(b);
    if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    return String.valueOf(a).compareTo(String.valueOf(b));
  }

  private static boolean matches(M o, M where) {
    if (where == null) return true;
    for (Map.Entry<String, Object> e : where.entrySet()) {
      if (e.getKey().equals("$or")) {
        boolean any = false;
        for (Object w : arr(e.getValue())) any |= matches(o, map(w));
        if (!any) return false;
        continue;
      }
      Object v = o.get(e.getKey());
      M cond = map(e.getValue());
      if (cond == null || cond.get("__type") != null) { if (!same(plain(v), plain(e.getValue()))) return false; continue; }
      for (Map.Entry<String, Object> c : cond.entrySet()) {
        Object x = c.getValue();
        boolean ok;
        switch (c.getKey()) {
          case "$ne": ok = !same(plain(v), plain(x)); break;
          case "$lt": ok = v != null && compare(v, x) < 0; break;
          case "$lte": ok = v != null && compare(v, x) <= 0; break;
          case "$gt": ok = v != null && compare(v, x) > 0; break;
          case "$gte": ok = v != null && compare(v, x) >= 0; break;
          case "$in": ok = arr(x).stream().anyMatch(y -> same(plain(v), plain(y))); break;
          case "$nin": ok = arr(x).stream().noneMatch(y -> same(plain(v), plain(y))); break;
          case "$exists": ok = (v != null) == Boolean.TRUE.equals(x); break;
          case "$regex": ok = v != null && java.util.regex.Pattern.compile(str(x)).matcher(str(v)).find(); break;
          // Any other constraint key counts as met, including $options sent beside $regex. Parse
          // Server applies $options (for example "i" for matching without case). It also rejects a
          // constraint operator it does not know with a "bad constraint" error.
          default: ok = true;
        }
        if (!ok) return false;
      }
    }
    return true;
  }

  /** A query: where, order (fields, "-" for descending), skip, limit, count. */
  static M query(String cls, M params) {
    M where = params.get("where") instanceof String ? map(Json.parse(str(params.get("where")))) : map(params.get("where"));
    List<M> found = new ArrayList<>();
    for (M o : cls(cls)) if (matches(o, where)) found.add(o);
    String order = str(params.get("order"));
    if (order != null && !order.isEmpty()) {
      Comparator<M> cmp = null;
      for (String key : order.split(",")) {
        boolean desc = key.startsWith("-");
        String k = desc ? key.substring(1) : key;
        Comparator<M> one = (a, b) -> a.get(k) == null ? (b.get(k) == null ? 0 : -1) : b.get(k) == null ? 1 : compare(a.get(k), b.get(k));
        if (desc) one = one.reversed();
        cmp = cmp == null ? one : cmp.thenComparing(one);
      }
      found.sort(cmp);
    }
    int skip = (int) lng(params.get("skip"), 0), limit = (int) lng(params.get("limit"), 100);
    M out = m("results", copy(found.subList(Math.min(skip, found.size()), Math.min(found.size(), skip + Math.max(limit, 0)))));
    if (lng(params.get("count"), 0) == 1 || "true".equals(str(params.get("count")))) out.put("count", found.size());
    return out;
  }

  private static M params(Ctx c) {
    M p = new M(c.query);
    M body = map(c.body);
    if (body != null) p.putAll(body);
    p.remove("_method");
    return p;
  }

  /** A user answer carries a session token, by which later calls know the user. */
  private static M session(M user) {
    String token = "r:" + newId();
    insert("parse_sessions", m("token", token, "user", user.get("objectId")));
    M out = copy(user);
    out.remove("password");
    out.put("sessionToken", token);
    return out;
  }

  private static M me(Ctx c) {
    String token = c.headers.getFirst("X-Parse-Session-Token");
    M s = token == null ? null : first("parse_sessions", "token", token);
    if (s == null) throw new Err(400, "Invalid session token");
    return object("_User", str(s.get("user")));
  }

  static void register() {
    // parse-android sends queries as GET with the parameters in the query, or as POST with "_method": "GET"
    get("parse/classes/*", c -> query(c.p(0), params(c)));
    post("parse/classes/*", c -> {
      if ("GET".equals(c.bs("_method"))) return query(c.p(0), params(c));
      M o = create(c.p(0), params(c));
      return new Raw(201, "application/json; charset=UTF-8", Json.write(m("objectId", o.get("objectId"), "createdAt", o.get("createdAt"))).getBytes(StandardCharsets.UTF_8));
    });
    get("parse/classes/*/*", c -> copy(object(c.p(0), c.p(1))));
    put("parse/classes/*/*", c -> { M o = object(c.p(0), c.p(1)); apply(o, params(c)); o.put("updatedAt", iso()); return m("updatedAt", o.get("updatedAt")); });
    del("parse/classes/*/*", c -> { cls(c.p(0)).remove(object(c.p(0), c.p(1))); return m(); });

    // users: sign up (also the automatic, anonymous user), log in, the current user
    post("parse/users", c -> {
      M p = params(c);
      if (p.get("username") != null) for (M u : cls("_User")) if (p.get("username").equals(u.get("username"))) throw new Err(400, "Account already exists for this username.");
      return session(create("_User", p));
    });
    get("parse/login", c -> {
      for (M u : cls("_User")) if (c.q("username") != null && c.q("username").equals(u.get("username")) && Objects.equals(c.q("password"), u.get("password"))) return session(u);
      throw new Err(404, "Invalid username/password.");
    });
    get("parse/users/me", c -> { M u = copy(me(c)); u.remove("password"); return u; });
    // Any caller may change any user here, with no session token checked. Parse Server allows this
    // only with that user's session token or the master key.
    put("parse/users/*", c -> { M u = object("_User", c.p(0)); apply(u, params(c)); u.put("updatedAt", iso()); return m("updatedAt", u.get("updatedAt")); });
    post("parse/logout", c -> { removeWhere("parse_sessions", "token", c.headers.getFirst("X-Parse-Session-Token")); return m(); });

    // files: stored as sent, served back by name
    post("parse/files/*", c -> {
      String name = newId() + "_" + c.p(0);
      files.put(name, c.raw);
      return new Raw(201, "application/json; charset=UTF-8", Json.write(m("name", name, "url", "http://" + c.headers.getFirst("Host") + "/parse/files/app/" + name)).getBytes(StandardCharsets.UTF_8));
    });
    get("parse/files/*/*", c -> {
      byte[] b = files.get(c.p(1));
      if (b == null) throw nf("file " + c.p(1));
      return new Raw(200, "application/octet-stream", b);
    });

    // schemas: the classes that hold objects
    get("parse/schemas", c -> {
      List<Object> out = new ArrayList<>();
      // Only the names of classes that hold at least one object are returned, with no master key
      // needed. Parse Server's schemas endpoint requires the master key and also lists each
      // class's fields.
      for (Map.Entry<String, List<M>> e : classes.entrySet()) if (!e.getValue().isEmpty()) out.add(m("className", e.getKey()));
      return m("results", out);
    });

    // config: the rows of the Config class as its params
    get("parse/config", c -> {
      M params = new M();
      // Config values come from the objects of an ordinary Config class here. Parse Server keeps
      // its config apart from the classes that queries reach.
      for (M o : cls("Config")) params.put(str(o.get("key")), o.get("value"));
      return m("params", params);
    });

    // batch: each request run as if sent alone
    post("parse/batch", c -> {
      List<Object> out = new ArrayList<>();
      for (Object r : arr(c.b("requests"))) {
        M req = map(r);
        String[] path = str(req.get("path")).replaceFirst("^/?(parse/)?", "").split("/");
        M body = map(req.get("body")) == null ? new M() : map(req.get("body"));
        try {
          String method = str(req.get("method"));
          if (path.length == 2 && method.equals("POST")) { M o = create(path[1], body); out.add(m("success", m("objectId", o.get("objectId"), "createdAt", o.get("createdAt")))); }
          else if (path.length == 3 && method.equals("PUT")) { M o = object(path[1], path[2]); apply(o, body); o.put("updatedAt", iso()); out.add(m("success", m("updatedAt", o.get("updatedAt")))); }
          else if (path.length == 3 && method.equals("DELETE")) { cls(path[1]).remove(object(path[1], path[2])); out.add(m("success", m())); }
          else out.add(m("error", m("code", 107, "error", "unsupported batch request")));
        } catch (Err e) {
          out.add(m("error", m("code", 101, "error", e.getMessage())));
        }
      }
      return new Raw(200, "application/json; charset=UTF-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
    });
  }
}
