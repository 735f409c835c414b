// Backend stand-in (stubs/server): the JDK HTTP server, the router, the in-memory store seeded from one JSON file.
package standin;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;

public final class Server {
  interface H { Object run(Ctx c) throws Exception; }

  /** An answer with its own status, content type or bytes. */
  static final class Raw {
    final int status; final String type; final byte[] body; String location;
    Raw(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    static Raw redirect(String url) { Raw r = new Raw(302, "text/html; charset=UTF-8", new byte[0]); r.location = url; return r; }
    static Raw json(int status, Object o) { return new Raw(status, "application/json; charset=UTF-8", Json.write(o).getBytes(StandardCharsets.UTF_8)); }
    static Raw text(String type, String s) { return new Raw(200, type, s.getBytes(StandardCharsets.UTF_8)); }
  }

  /** A JSON object, as parsed and as stored. */
  static final class M extends LinkedHashMap<String, Object> {
    M() { }
    M(Map<String, ?> o) { super(o); }
  }

  static final class Err extends RuntimeException {
    final int status;
    Err(int status, String msg) { super(msg); this.status = status; }
  }

  private record Route(String method, String[] parts, H h) {}
  private static final List<Route> routes = new ArrayList<>();
  /** Each request served, as "METHOD /path?query -> status", for the app's tests. */
  public static final List<String> served = Collections.synchronizedList(new ArrayList<>());

  static void get(String p, H h) { add("GET", p, h); }
  static void post(String p, H h) { add("POST", p, h); }
  static void put(String p, H h) { add("PUT", p, h); }
  static void patch(String p, H h) { add("PATCH", p, h); }
  static void del(String p, H h) { add("DELETE", p, h); }
  private static void add(String m, String p, H h) { routes.add(new Route(m, trim(p).split("/"), h)); }

  static String trim(String p) {
    while (p.startsWith("/")) p = p.substring(1);
    while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
    return p;
  }

  // ---------------------------------------------------------------- store
  /** Tables of records; every access goes through the server's single lock. */
  static final Map<String, List<M>> db = new LinkedHashMap<>();
  static final M config = new M();
  private static final Map<String, Long> seq = new HashMap<>();
  static final Object LOCK = new Object();

  static List<M> t(String name) { return db.computeIfAbsent(name, k -> new ArrayList<>()); }

  static long nextId(String table) {
    long max = seq.getOrDefault(table, 0L);
    for (M r : t(table)) max = Math.max(max, lng(r.get("id"), 0));
    seq.put(table, max + 1);
    return max + 1;
  }

  /** Adds a record with a fresh id (unless it has one) and returns it. */
  static M insert(String table, M r) {
    if (r.get("id") == null) { M rest = new M(r); r.clear(); r.put("id", nextId(table)); rest.remove("id"); r.putAll(rest); }
    t(table).add(r);
    return r;
  }

  static M find(String table, Object id) {
    for (M r : t(table)) if (same(r.get("id"), id)) return r;
    return null;
  }

  static M need(String table, Object id) {
    M r = find(table, id);
    if (r == null) throw new Err(404, table + " " + id + " not found");
    return r;
  }

  static List<M> where(String table, Object... kv) {
    List<M> out = new ArrayList<>();
    for (M r : t(table)) if (match(r, kv)) out.add(r);
    return out;
  }

  static M first(String table, Object... kv) {
    for (M r : t(table)) if (match(r, kv)) return r;
    return null;
  }

  static boolean removeWhere(String table, Object... kv) { return t(table).removeIf(r -> match(r, kv)); }

  private static boolean match(M r, Object... kv) {
    for (int k = 0; k < kv.length; k += 2) if (!same(r.get((String) kv[k]), kv[k + 1])) return false;
    return true;
  }

  static boolean same(Object a, Object b) {
    if (a == null || b == null) return a == b;
    if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
    if (a instanceof Number || b instanceof Number) return a.toString().equals(b.toString().replaceAll("\\.0$", "")) || b.toString().equals(a.toString().replaceAll("\\.0$", ""));
    return a.equals(b);
  }

  // ---------------------------------------------------------------- small helpers
  static M m(Object... kv) {
    M r = new M();
    for (int k = 0; k < kv.length; k += 2) r.put((String) kv[k], kv[k + 1]);
    return r;
  }

  static Err nf(String what) { return new Err(404, what + " not found"); }
  static Err no(String why) { return new Err(403, why); }
  static Err bad(String why) { return new Err(400, why); }

  static List<Object> list(Object... v) { return new ArrayList<>(Arrays.asList(v)); }

  @SuppressWarnings("unchecked")
  static M map(Object o) { return o instanceof M ? (M) o : o instanceof Map ? new M((Map<String, ?>) o) : null; }

  @SuppressWarnings("unchecked")
  static List<Object> arr(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<>(); }

  @SuppressWarnings("unchecked")
  static List<M> maps(Object o) {
    List<M> out = new ArrayList<>();
    for (Object x : arr(o)) if (x instanceof Map) out.add(map(x));
    return out;
  }

  static long lng(Object o, long def) {
    if (o instanceof Number) return ((Number) o).longValue();
    if (o instanceof Boolean) return (Boolean) o ? 1 : 0;
    try { return o == null ? def : (long) Double.parseDouble(o.toString().trim()); } catch (Exception e) { return def; }
  }

  static double dbl(Object o, double def) {
    if (o instanceof Number) return ((Number) o).doubleValue();
    try { return o == null ? def : Double.parseDouble(o.toString().trim()); } catch (Exception e) { return def; }
  }

  static boolean bool(Object o) {
    if (o instanceof Boolean) return (Boolean) o;
    if (o instanceof Number) return ((Number) o).doubleValue() != 0;
    return o != null && ("true".equalsIgnoreCase(o.toString()) || "1".equals(o.toString()));
  }

  static String str(Object o) { return o == null ? null : o.toString(); }

  /** A deep copy, so that what is sent out is not the stored record itself. */
  @SuppressWarnings("unchecked")
  static <T> T copy(T o) { return (T) Json.parse(Json.write(o)); }

  static final String TIME = "yyyy-MM-dd'T'HH:mm:ssZ";
  static String now() { return fmt(new Date()); }
  static String fmt(Date d) { return new SimpleDateFormat(TIME, Locale.ENGLISH).format(d); }

  /** Parses the app's time format or a plain date; null when it is neither. */
  static Date date(Object o) {
    if (o == null) return null;
    String s = o.toString().trim();
    for (String f : new String[]{TIME, "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd.MM.yyyy"})
      try { return new SimpleDateFormat(f, Locale.ENGLISH).parse(s); } catch (Exception ignored) { }
    try { long v = Long.parseLong(s); return new Date(v < 100000000000L ? v * 1000 : v); } catch (Exception e) { return null; }
  }

  /** One page of a list: offset/limit, start/results, page/per_page (first page 1), or the whole list. */
  static <T> List<T> page(Ctx c, List<T> all) {
    int from = 0, n = Integer.MAX_VALUE;
    if (c.q("offset") != null || c.q("limit") != null) { from = (int) c.qi("offset", 0); n = (int) c.qi("limit", Integer.MAX_VALUE); }
    else if (c.q("start") != null || c.q("results") != null) { from = (int) c.qi("start", 0); n = (int) c.qi("results", Integer.MAX_VALUE); }
    else if (c.q("page") != null) { n = (int) c.qi("per_page", c.qi("limit", 20)); from = (int) (c.qi("page", 1) - 1) * n; }
    return slice(all, from, n);
  }

  static <T> List<T> slice(List<T> all, int from, int n) {
    from = Math.max(0, Math.min(from, all.size()));
    int to = (int) Math.min((long) from + Math.max(0, n), all.size());
    return new ArrayList<>(all.subList(from, to));
  }

  static boolean has(Object text, String q) {
    return q == null || q.isEmpty() || (text != null && text.toString().toLowerCase().contains(q.toLowerCase()));
  }

  // ---------------------------------------------------------------- request context
  static final class Ctx {
    final String method, path;
    final List<String> params = new ArrayList<>();
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, List<String>> queryAll = new LinkedHashMap<>();
    final Headers headers;
    String rawBody = "";
    byte[] raw = new byte[0];
    Object body;
    final M form = new M();
    String token;

    Ctx(String method, String path, Headers headers) { this.method = method; this.path = path; this.headers = headers; }

    String p(int k) { return params.get(k); }
    long pi(int k) { return lng(params.get(k), -1); }
    String q(String k) { String v = query.get(k); return v == null || v.equals("null") ? null : v; }
    long qi(String k, long def) { return lng(q(k), def); }
    List<String> qa(String k) { return queryAll.getOrDefault(k, queryAll.getOrDefault(k + "[]", List.of())); }

    /** The body's field, or a form field, or a query parameter of that name. */
    Object b(String k) {
      M bm = map(body);
      if (bm != null && bm.containsKey(k)) return bm.get(k);
      if (form.containsKey(k)) return form.get(k);
      return q(k);
    }
    String bs(String k) { return str(b(k)); }
    long bi(String k, long def) { return lng(b(k), def); }
    M bm() { M bm = map(body); return bm != null ? bm : new M(form); }

    /** The signed-in user, or a 401 that the app answers with a token refresh. */
    M me() {
      M u = Auth.user(token);
      if (u == null) throw new Err(401, "invalid_grant");
      return u;
    }
    long uid() { return lng(me().get("id"), -1); }
  }

  // ---------------------------------------------------------------- HTTP
  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    Path seed = Paths.get(args.length > 1 ? args[1] : defaultSeed());
    loadSeed(seed);
    Auth.register(); Account.register(); Market.register(); Social.register(); Work.register(); Platform.register(); ParseRest.register(); Files2.register();
    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
    http.createContext("/", Server::handle);
    http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
    http.start();
    Sockets.start();
    System.out.println("backend stand-in on http://" + http.getAddress().getHostString() + ":" + port + " (seed " + seed + ", " + routes.size() + " routes)");
  }

  private static String defaultSeed() {
    for (String p : new String[]{"stubs/server/seed.json", "seed.json", "../seed.json"}) if (Files.exists(Paths.get(p))) return p;
    return "stubs/server/seed.json";
  }

  @SuppressWarnings("unchecked")
  static void loadSeed(Path p) throws IOException {
    M s = map(Json.parse(Files.readString(p, StandardCharsets.UTF_8)));
    for (Map.Entry<String, Object> e : s.entrySet()) {
      if (e.getKey().equals("config")) config.putAll(map(e.getValue()));
      else if (e.getValue() instanceof List) db.put(e.getKey(), maps(e.getValue()));
    }
  }

  private static void handle(HttpExchange ex) throws IOException {
    Raw out;
    String method = ex.getRequestMethod().toUpperCase();
    URI uri = ex.getRequestURI();
    String path = trim(uri.getRawPath());
    if (path.startsWith("api/")) path = path.substring(4);
    else if (path.equals("api")) path = "";
    Ctx c = new Ctx(method, path, ex.getRequestHeaders());
    try {
      parseQuery(c, uri.getRawQuery());
      byte[] raw = ex.getRequestBody().readAllBytes();
      c.raw = raw;
      String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
      if (ct.startsWith("multipart/form-data")) Files2.parseMultipart(c, raw, ct);
      else {
        c.rawBody = new String(raw, StandardCharsets.UTF_8);
        String lead = c.rawBody.trim();
        if (ct.contains("x-www-form-urlencoded") && !lead.startsWith("{") && !lead.startsWith("[")) parseForm(c.form, c.rawBody);
        else try { c.body = Json.parse(c.rawBody); } catch (Exception e) { c.body = c.rawBody.isBlank() ? null : c.rawBody; }
      }
      String auth = ex.getRequestHeaders().getFirst("Authorization");
      if (auth != null && auth.startsWith("Bearer ")) c.token = auth.substring(7).trim();
      out = dispatch(c);
    } catch (Err e) {
      out = Raw.json(e.status, m("error", e.getMessage(), "error_description", e.getMessage(), "code", e.status));
    } catch (Exception e) {
      e.printStackTrace();
      out = Raw.json(500, m("error", String.valueOf(e), "code", 500));
    }
    String line = method + " /" + path + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "") + " -> " + out.status;
    served.add(line);
    System.out.println(line);
    ex.getResponseHeaders().set("Content-Type", out.type);
    if (out.location != null) ex.getResponseHeaders().set("Location", out.location);
    ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
    try (OutputStream os = ex.getResponseBody()) { os.write(out.body); }
  }

  private static Raw dispatch(Ctx c) throws Exception {
    String[] segs = c.path.isEmpty() ? new String[]{""} : c.path.split("/");
    boolean pathFound = false;
    Route best = null;
    long bestScore = -1;
    for (Route r : routes) {
      if (!fit(r.parts, segs, null)) continue;
      pathFound = true;
      if (!r.method.equals(c.method)) continue;
      // a literal segment outweighs a wildcard, the earlier the more
      long score = 0;
      for (String part : r.parts) score = score * 3 + (part.equals("**") ? 0 : part.equals("*") ? 1 : 2);
      if (score > bestScore) { best = r; bestScore = score; }
    }
    if (best == null) throw new Err(pathFound ? 405 : 404, "no endpoint " + c.method + " /" + c.path);
    fit(best.parts, segs, c.params);
    Object res;
    synchronized (LOCK) {
      M u = Auth.user(c.token);
      if (u != null) u.put("last_login_date", now());
      res = best.h.run(c);
    }
    if (res instanceof Raw) return (Raw) res;
    return Raw.json(200, res == null ? m() : copy(res));
  }

  private static boolean fit(String[] parts, String[] segs, List<String> params) {
    boolean tail = parts.length > 0 && parts[parts.length - 1].equals("**");
    if (tail ? segs.length < parts.length - 1 : segs.length != parts.length) return false;
    for (int k = 0; k < parts.length; k++) {
      if (parts[k].equals("**")) { if (params != null) params.add(String.join("/", Arrays.copyOfRange(segs, k, segs.length))); return true; }
      if (parts[k].equals("*")) { if (params != null) params.add(dec(segs[k])); }
      else if (!parts[k].equals(segs[k])) return false;
    }
    return true;
  }

  /** A "+" before a digit stays a plus (the app sends country codes so); any other "+" is a space. */
  static String dec(String s) { return URLDecoder.decode(s.replaceAll("\\+(?=\\d)", "%2B"), StandardCharsets.UTF_8); }

  private static void parseQuery(Ctx c, String q) {
    if (q == null) return;
    for (String kv : q.split("&")) {
      if (kv.isEmpty()) continue;
      int e = kv.indexOf('=');
      String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8);
      String v = e < 0 ? "" : dec(kv.substring(e + 1));
      c.query.put(k, v);
      c.queryAll.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
    }
  }

  private static void parseForm(M form, String s) {
    for (String kv : s.split("&")) {
      int e = kv.indexOf('=');
      if (e > 0) form.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
    }
  }
}
