// Backend stand-in (stubs/server): uploaded files kept in memory (multipart parts, base64 images) and served back by key;
// the images that the seed names (under /img/) served as plain placeholders.
package standin;
import java.nio.charset.StandardCharsets;
import java.util.*;

final class Files2 {
  static final Map<String, byte[]> files = new LinkedHashMap<>();
  static final Map<String, String> types = new HashMap<>();

  private static byte[] placeholder;

  /** A plain light grey PNG, made once: the seed names images (lesson covers and slides) whose art is not part of the stand-in. */
  static synchronized byte[] placeholder() throws java.io.IOException {
    if (placeholder == null) {
      java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
      for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) img.setRGB(x, y, 0xDDDDDD);
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      javax.imageio.ImageIO.write(img, "png", out);
      placeholder = out.toByteArray();
    }
    return placeholder;
  }

  static void register() {
    Server.get("img/**", c -> new Server.Raw(200, "image/png", placeholder()));
  }

  static String keep(byte[] data, String type) {
    String key = UUID.randomUUID().toString().replace("-", "");
    files.put(key, data);
    types.put(key, type == null ? "application/octet-stream" : type);
    return key;
  }

  /** The address the app loads a kept file from, on the host it asked. */
  static String url(Server.Ctx c, String key) {
    String host = c.headers.getFirst("Host");
    return "http://" + (host == null ? java.net.InetAddress.getLoopbackAddress().getHostAddress() : host) + "/api/sim/files/download/" + key;
  }

  /** A base64 image (with or without a data: prefix) is kept as a file and its address returned; a URL stays as it is. */
  static String image(Server.Ctx c, Object v) {
    if (v == null) return null;
    String s = v.toString();
    if (s.startsWith("http") || s.length() < 64) return s;
    String type = "image/jpeg";
    int comma = s.indexOf(',');
    if (s.startsWith("data:") && comma > 0) { type = s.substring(5, s.indexOf(';') > 0 ? s.indexOf(';') : comma); s = s.substring(comma + 1); }
    try { return url(c, keep(Base64.getMimeDecoder().decode(s), type)); } catch (Exception e) { return s; }
  }

  static void parseMultipart(Server.Ctx c, byte[] raw, String ct) {
    String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
    byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    int pos = indexOf(raw, sep, 0);
    while (pos >= 0) {
      int start = pos + sep.length;
      if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
      int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      if (headEnd < 0) break;
      String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
      int next = indexOf(raw, sep, headEnd + 4);
      int end = next < 0 ? raw.length : next - 2;
      byte[] data = Arrays.copyOfRange(raw, headEnd + 4, Math.max(headEnd + 4, end));
      String name = attr(head, "name"), filename = attr(head, "filename");
      if (name != null) {
        if (filename != null) {
          String type = null;
          for (String l : head.split("\r\n")) if (l.toLowerCase().startsWith("content-type:")) type = l.substring(13).trim();
          String key = keep(data, type);
          c.form.put(name, key);
          c.form.put(name + "_filename", filename);
        } else c.form.put(name, new String(data, StandardCharsets.UTF_8).trim());
      }
      pos = next;
    }
  }

  private static String attr(String head, String a) {
    int k = head.indexOf(" " + a + "=\"");
    if (k < 0) k = head.indexOf(";" + a + "=\"");
    if (k < 0) return null;
    int s = k + a.length() + 3;
    return head.substring(s, head.indexOf('"', s));
  }

  private static int indexOf(byte[] h, byte[] n, int from) {
    outer:
    for (int i = Math.max(0, from); i <= h.length - n.length; i++) {
      for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
      return i;
    }
    return -1;
  }
}
