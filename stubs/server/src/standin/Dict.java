// Backend stand-in (stubs/server): directories read from the seed (countries, cities, languages, currencies, categories, ...).
package standin;
import java.util.*;
import static standin.Server.*;

final class Dict {
  static M country(Object id) {
    M c = find("countries", id);
    if (c == null) return null;
    M out = copy(c);
    out.put("authorization_methods", where("authorization_methods", "country_id", c.get("id")));
    if (out.get("default_currency") != null && !(out.get("default_currency") instanceof Map)) out.put("default_currency", find("currencies", out.get("default_currency")));
    return out;
  }

  static List<Object> all(String table) { return new ArrayList<>(t(table)); }

  static void register() {
    get("directory/countries", c -> { var out = list(); for (M x : t("countries")) out.add(country(x.get("id"))); return out; });
    get("market/delivery-countries/*", c -> { var out = list(); for (M x : t("countries")) if (bool(x.get("delivery")) || bool(x.get("pickup"))) out.add(country(x.get("id"))); return out; });
    get("country/identify", c -> {
      M u = Auth.user(c.token);
      Object id = u != null && map(u.get("country")) != null ? map(u.get("country")).get("id") : config.get("defaultCountryId");
      return m("country", country(id), "ip", c.headers.getFirst("Host"));
    });
    get("directory/authorization-methods/*", c -> where("authorization_methods", "country_id", c.pi(0)));
    get("directory/cities/*", c -> {
      List<M> out = new ArrayList<>();
      for (M x : t("cities")) if (same(x.get("country_id"), c.pi(0)) && (has(x.get("name"), c.q("q")) || has(x.get("ru_name"), c.q("q")))) out.add(x);
      if (c.q("lat") != null) {
        double la = dbl(c.q("lat"), 0), ln = dbl(c.q("lng"), 0);
        out.sort(Comparator.comparingDouble(x -> Geo.km(la, ln, dbl(x.get("lat"), 0), dbl(x.get("lng"), 0))));
      }
      return page(c, out);
    });
    get("directory/locales", c -> all("locales"));
    get("language", c -> all("languages"));
    get("directory/currency", c -> all("currencies"));
    get("directory/store-categories", c -> {
      var out = list();
      for (M cat : t("store_categories")) {
        M x = copy(cat);
        x.put("count", (long) where("stores", "category_id", cat.get("id")).size());
        out.add(x);
      }
      return out;
    });
    get("directory/rating-sessia-ranks", c -> all("rating_ranks"));
    get("directory/app-resources", c -> all("app_resources"));
    get("directory/app-translations", c -> {
      Date since = date(c.q("date"));
      var out = list();
      for (M x : t("translations")) if (since == null || x.get("date") == null || !date(x.get("date")).before(since)) out.add(x);
      return out;
    });
    get("directory/profileItems", c -> all("profile_items"));
    get("directory/cashback-replies", c -> { var out = list(); for (M x : t("cashback_replies")) if ((c.q("type") == null || same(x.get("type"), c.q("type")))) out.add(x); return out; });
    get("directory/cashback-statuses", c -> all("cashback_statuses"));
    get("stickers/menu", c -> m("collections", all("sticker_collections")));
  }
}
