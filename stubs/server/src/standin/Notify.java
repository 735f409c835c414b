// Backend stand-in (stubs/server): notifications made by what users do, their counters and the notification settings.
package standin;
import java.util.*;
import static standin.Server.*;

final class Notify {
  static void add(long userId, String type, String text, String url) {
    M ty = first("notification_types", "name", type);
    insert("notifications", m("user_id", userId, "type", ty != null ? ty : m("id", 0L, "name", type), "title", type, "message", text,
        "url", url, "new", true, "created_date", now(), "view_date", null));
  }

  /** Counters of the menu, computed from what is stored for the user. */
  static M counts(long me) {
    long news = 0;
    for (M n : where("notifications", "user_id", me)) if (bool(n.get("new"))) news++;
    long unread = 0;
    for (M msg : t("messages")) if (Chat.isMember(msg.get("channel_id"), me) && !same(msg.get("user_id"), me) && !Chat.readBy(msg, me)) unread++;
    return m("notifications_count", news, "friend_requests_count", (long) where("friend_requests", "to_id", me).size(),
        "friends_count", (long) Account.friendIds(me).size(), "subscriptions_count", (long) where("subscriptions", "user_id", me).size(),
        "subscribers_count", (long) where("subscriptions", "target_id", me).size(), "messages_count", unread,
        "staff_request_count", 0L, "tasks_count", (long) where("events", "user_id", me, "is_open", true).size());
  }

  static void register() {
    get("notification", c -> {
      List<M> mine = where("notifications", "user_id", c.uid());
      Collections.reverse(mine);
      List<M> out = page(c, mine);
      List<Object> view = new ArrayList<>();
      for (M n : out) { view.add(copy(n)); n.put("new", false); if (n.get("view_date") == null) n.put("view_date", now()); }
      return view;
    });
    get("notification-settings/push", c -> {
      M mine = map(c.me().computeIfAbsent("push_settings", k -> m()));
      var out = list();
      for (M ty : t("notification_types")) out.add(m("id", ty.get("id"), "name", ty.get("name"), "disabled", bool(mine.get(str(ty.get("id"))))));
      return out;
    });
    post("notification-settings/push", c -> {
      M mine = map(c.me().computeIfAbsent("push_settings", k -> m()));
      for (M s : maps(c.body)) mine.put(str(s.get("id")), bool(s.get("disabled")));
      return mine;
    });
    get("notification-settings/email", c -> {
      M mine = map(c.me().computeIfAbsent("email_settings", k -> m()));
      M out = new M();
      for (Object o : arr(config.get("emailOptions"))) out.put(str(o), !mine.containsKey(str(o)) || bool(mine.get(str(o))));
      return out;
    });
    post("notification-settings/email", c -> { M mine = map(c.me().computeIfAbsent("email_settings", k -> m())); mine.putAll(c.bm()); return mine; });
  }
}
