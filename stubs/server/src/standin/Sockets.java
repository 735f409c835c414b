// Backend stand-in (stubs/server): the app's WebSocket (RFC 6455, text frames), on a port of its own: each signed-in
// socket gets {"data": "{\"url\": ...}"} for what is sent to its user, as the app's SocketHelper reads it.
package standin;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import static standin.Server.*;

public final class Sockets {
  /** ws://127.0.0.1:port, for Core.CustomDomainWebSocket. */
  public static volatile String url;
  private static final Map<Long, List<OutputStream>> open = new HashMap<>();

  static void start() throws IOException {
    ServerSocket server = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
    url = "ws://127.0.0.1:" + server.getLocalPort();
    Thread t = new Thread(() -> {
      while (true) try { Socket s = server.accept(); Thread c = new Thread(() -> serve(s), "ws-client"); c.setDaemon(true); c.start(); } catch (IOException e) { return; }
    }, "ws-standin");
    t.setDaemon(true);
    t.start();
  }

  private static void serve(Socket s) {
    try (s) {
      InputStream in = s.getInputStream();
      OutputStream out = s.getOutputStream();
      Map<String, String> head = new HashMap<>();
      StringBuilder line = new StringBuilder();
      for (int b; (b = in.read()) >= 0; ) {
        if (b != '\n') { if (b != '\r') line.append((char) b); continue; }
        if (line.length() == 0) break;
        int i = line.indexOf(":");
        if (i > 0) head.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
        line.setLength(0);
      }
      String auth = head.getOrDefault("authorization", "");
      M u = Auth.user(auth.startsWith("Bearer ") ? auth.substring(7).trim() : null);
      String key = head.get("sec-websocket-key");
      if (u == null || key == null) { out.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8)); return; }
      byte[] sha = MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8));
      out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
          + Base64.getEncoder().encodeToString(sha) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
      out.flush();
      long id = lng(u.get("id"), -1);
      synchronized (open) { open.computeIfAbsent(id, k -> new ArrayList<>()).add(out); }
      try {
        // the app's frames (its pings) are read and dropped until it closes
        for (int b0; (b0 = in.read()) >= 0 && (b0 & 0x0f) != 8; ) {
          long n = in.read() & 0x7f;
          if (n == 126) n = (in.read() << 8) | in.read();
          else if (n == 127) { n = 0; for (int i = 0; i < 8; i++) n = (n << 8) | in.read(); }
          in.skipNBytes(n + 4);
        }
      } finally {
        synchronized (open) { open.get(id).remove(out); }
      }
    } catch (Exception ignored) {
    }
  }

  /** Sends the in-app URL to each open socket of the user. */
  static void push(long userId, String inAppUrl) {
    byte[] p = Json.write(m("data", Json.write(m("url", inAppUrl)))).getBytes(StandardCharsets.UTF_8);
    ByteArrayOutputStream f = new ByteArrayOutputStream();
    f.write(0x81);
    if (p.length < 126) f.write(p.length);
    else { f.write(126); f.write(p.length >> 8); f.write(p.length & 0xff); }
    f.writeBytes(p);
    synchronized (open) {
      for (OutputStream out : open.getOrDefault(userId, List.of())) try { out.write(f.toByteArray()); out.flush(); } catch (IOException ignored) { }
    }
  }
}
