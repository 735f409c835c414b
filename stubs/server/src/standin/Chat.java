// Backend stand-in (stubs/server): chats: talks between two users, channels with members, messages and read marks.
package standin;
import java.util.*;
import static standin.Server.*;

final class Chat {
  static boolean isMember(Object channelId, long user) { return first("members", "channel_id", channelId, "user_id", user) != null; }

  static boolean readBy(M msg, long user) {
    M mb = first("members", "channel_id", msg.get("channel_id"), "user_id", user);
    return mb != null && mb.get("read_date") != null && str(mb.get("read_date")).compareTo(str(msg.get("publish_date"))) >= 0;
  }

  static M talk(long a, long b) {
    for (M ch : where("channels", "kind", "talk"))
      if ((same(ch.get("starter_id"), a) && same(ch.get("follower_id"), b)) || (same(ch.get("starter_id"), b) && same(ch.get("follower_id"), a))) return ch;
    Account.user(b);
    M ch = insert("channels", m("kind", "talk", "starter_id", a, "follower_id", b, "create_date", now()));
    join(ch, a, false); join(ch, b, false);
    return ch;
  }

  static void join(M ch, long user, boolean admin) {
    if (!isMember(ch.get("id"), user)) insert("members", m("channel_id", ch.get("id"), "user_id", user, "is_admin", admin, "join_date", now(), "read_date", null, "received_date", null));
  }

  static M channel(Ctx c, long id) {
    M ch = need("channels", id);
    if (!isMember(id, c.uid())) throw no("not a member");
    return ch;
  }

  static M message(M msg) {
    return m("id", msg.get("id"), "user_id", msg.get("user_id"), "text", msg.get("text"), "random_id", msg.get("random_id"), "publish_date", msg.get("publish_date"), "chat_id", msg.get("channel_id"));
  }

  /** A conversation's history: its messages, its people and how far the others have received and read. */
  static M history(Ctx c, M ch) {
    long me = c.uid();
    List<Object> msgs = new ArrayList<>(), users = new ArrayList<>();
    for (M msg : where("messages", "channel_id", ch.get("id"))) msgs.add(message(msg));
    String read = null, received = null;
    for (M mb : where("members", "channel_id", ch.get("id"))) {
      M u = find("users", mb.get("user_id"));
      if (u != null) users.add(Account.brief(u, me));
      if (same(mb.get("user_id"), me)) { mb.put("received_date", now()); continue; }
      read = max(read, str(mb.get("read_date")));
      received = max(received, str(mb.get("received_date")));
    }
    return m("message_list", page(c, msgs), "user_list", users, "read_quorum_date", read, "received_quorum_date", received, "channel", ch);
  }

  static String max(String a, String b) { return a == null ? b : b == null ? a : a.compareTo(b) >= 0 ? a : b; }

  static M send(Ctx c, M ch) {
    String text = c.bs("text");
    if (text == null || text.isBlank()) throw bad("text is empty");
    long me = c.uid();
    M dup = c.b("random_id") == null ? null : first("messages", "channel_id", ch.get("id"), "user_id", me, "random_id", c.b("random_id"));
    M msg = dup != null ? dup : insert("messages", m("channel_id", ch.get("id"), "user_id", me, "text", text, "random_id", c.b("random_id"), "publish_date", now()));
    M mb = first("members", "channel_id", ch.get("id"), "user_id", me);
    if (mb != null) mb.put("read_date", msg.get("publish_date"));
    return message(msg);
  }

  static M brief(M u) { return u == null ? null : m("id", u.get("id"), "name", u.get("name"), "surname", u.get("surname"), "photo", u.get("photo"), "is_online", Account.online(u), "last_login_date", u.get("last_login_date")); }

  static M conversation(M ch, long me) {
    long unread = 0;
    M last = null;
    for (M msg : where("messages", "channel_id", ch.get("id"))) {
      last = msg;
      if (!same(msg.get("user_id"), me) && !readBy(msg, me)) unread++;
    }
    M lm = last == null ? null : m("text", last.get("text"), "publish_date", last.get("publish_date"), "user", brief(find("users", last.get("user_id"))));
    M mb = first("members", "channel_id", ch.get("id"), "user_id", me);
    if ("talk".equals(ch.get("kind")))
      return m("active_talk", m("id", ch.get("id"), "starter_user", brief(find("users", ch.get("starter_id"))), "follower_user", brief(find("users", ch.get("follower_id"))), "new_count", unread), "last_message", lm);
    return m("channel_member", m("channel", m("id", ch.get("id"), "title", ch.get("title"), "create_date", ch.get("create_date")), "new_count", unread,
        "is_admin", mb != null && bool(mb.get("is_admin")), "join_date", mb == null ? null : mb.get("join_date")), "last_message", lm);
  }

  /** The channel of an order with its store, made when first asked. */
  static M orderChannel(Ctx c, long orderId) {
    M o = need("orders", orderId);
    M s = Market.store(lng(o.get("store_id"), 0));
    M ch = first("channels", "order_id", orderId);
    if (ch == null) {
      ch = insert("channels", m("kind", "channel", "title", s.get("name") + " #" + orderId, "order_id", orderId, "create_date", now()));
      join(ch, lng(o.get("user_id"), 0), false);
      join(ch, lng(s.get("owner_id"), 0), true);
    }
    if (!isMember(ch.get("id"), c.uid())) throw no("not your order");
    return conversation(ch, c.uid());
  }

  static void register() {
    get("sim/conversation/list", c -> {
      long me = c.uid(); List<M> out = new ArrayList<>();
      for (M mb : where("members", "user_id", me)) { M ch = find("channels", mb.get("channel_id")); if (ch != null) out.add(conversation(ch, me)); }
      out.sort((a, b) -> String.valueOf(map(b.get("last_message")) == null ? "" : map(b.get("last_message")).get("publish_date")).compareTo(String.valueOf(map(a.get("last_message")) == null ? "" : map(a.get("last_message")).get("publish_date"))));
      return out;
    });
    get("sim/message/user/*/history", c -> history(c, talk(c.uid(), c.pi(0))));
    get("sim/message/channel/*/history", c -> history(c, channel(c, c.pi(0))));
    post("sim/message/user", c -> {
      long to = c.bi("to_user_id", -1);
      if (first("blocks", "user_id", to, "blocked_id", c.uid()) != null) throw no("you are blocked by this user");
      M r = send(c, talk(c.uid(), to));
      Notify.add(to, "message", Account.fio(c.me()) + ": " + c.bs("text"), "/sim/user/" + c.uid());
      Sockets.push(to, "/sim/user/" + c.uid());
      return r;
    });
    post("sim/message/channel", c -> send(c, channel(c, c.bi("channel_id", -1))));
    get("sim/message/mark-read/*", c -> {
      M msg = need("messages", c.pi(0));
      M mb = first("members", "channel_id", msg.get("channel_id"), "user_id", c.uid());
      if (mb == null) throw no("not a member");
      mb.put("read_date", max(str(mb.get("read_date")), str(msg.get("publish_date"))));
      return m("read_date", mb.get("read_date"));
    });
    del("sim/message/*", c -> {
      M msg = need("messages", c.pi(0));
      if (!same(msg.get("user_id"), c.uid())) throw no("not your message");
      t("messages").remove(msg);
      return m();
    });
    post("sim/channel", c -> {
      String title = c.bs("title");
      if (title == null || title.isBlank()) throw bad("title is required");
      M ch = insert("channels", m("kind", "channel", "title", title, "owner_id", c.uid(), "create_date", now()));
      join(ch, c.uid(), true);
      for (Object u : arr(c.b("users"))) if (find("users", u) != null) join(ch, lng(u, 0), false);
      return conversation(ch, c.uid());
    });
    patch("sim/channel/*", c -> { M ch = admin(c); if (c.b("title") != null) ch.put("title", c.b("title")); return conversation(ch, c.uid()); });
    del("sim/channel/*", c -> { M ch = channel(c, c.pi(0)); removeWhere("members", "channel_id", ch.get("id"), "user_id", c.uid()); if (where("members", "channel_id", ch.get("id")).isEmpty()) t("channels").remove(ch); return m(); });
    get("sim/channel/members/*", c -> { M ch = channel(c, c.pi(0)); return conversation(ch, c.uid()); });
    get("sim/channel/*/member/list", c -> { channel(c, c.pi(0)); var out = list(); for (M mb : where("members", "channel_id", c.pi(0))) out.add(m("id", mb.get("id"), "user", Account.brief(Account.user(mb.get("user_id")), c.uid()), "is_admin", mb.get("is_admin"), "join_date", mb.get("join_date"))); return out; });
    post("sim/channel/*/member/join", c -> { M ch = admin(c); join(ch, lng(Account.user(c.b("user_id")).get("id"), 0), false); return conversation(ch, c.uid()); });
    post("sim/channel/*/member/kick", c -> { M ch = admin(c); removeWhere("members", "channel_id", ch.get("id"), "user_id", c.bi("user_id", -1)); return conversation(ch, c.uid()); });
    H leave = c -> { M ch = channel(c, c.pi(0)); removeWhere("members", "channel_id", ch.get("id"), "user_id", c.uid()); return m(); };
    post("sim/channel/*/member/leave", leave);
    del("sim/channel/*/member/leave", leave);
    get("sim/contact/search-by-name", c -> {
      long me = c.uid(); var out = list();
      for (M u : t("users")) if (!same(u.get("id"), me) && has(Account.fio(u), c.q("q")) && (Account.friends(me, lng(u.get("id"), 0)) || c.q("q") != null)) out.add(Account.brief(u, me));
      return page(c, out);
    });
    post("sim/store/*", c -> { M s = Market.store(c.pi(0)); return conversation(talk(c.uid(), lng(s.get("owner_id"), 0)), c.uid()); });
    // files sent in chats and elsewhere
    post("sim/files/upload-file-part", c -> {
      String key = null;
      for (Map.Entry<String, Object> e : c.form.entrySet()) if (e.getKey().endsWith("_filename")) key = str(c.form.get(e.getKey().substring(0, e.getKey().length() - 9)));
      if (key == null) throw bad("no file");
      return m("key", key, "url", Files2.url(c, key), "files", list(m("key", key, "url", Files2.url(c, key))));
    });
    get("sim/files/download/*", c -> { byte[] f = Files2.files.get(c.p(0)); if (f == null) throw new Err(404, "no file"); return new Raw(200, Files2.types.get(c.p(0)), f); });
  }

  static M admin(Ctx c) {
    M ch = channel(c, c.pi(0));
    M mb = first("members", "channel_id", ch.get("id"), "user_id", c.uid());
    if (!bool(mb.get("is_admin"))) throw no("only an admin may do that");
    return ch;
  }
}
