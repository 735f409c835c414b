// Stand-in for OkHttp's HttpURLConnection adapter (okhttp-urlconnection 3.x, gone from OkHttp 4): sends the request through the given OkHttpClient.
package okhttp3.internal.huc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpURLConnection extends HttpURLConnection {
    private final OkHttpClient client;
    private final Headers.Builder requestHeaders = new Headers.Builder();
    private ByteArrayOutputStream requestBody;
    private Response response;
    private byte[] responseBody;

    public OkHttpURLConnection(URL url, OkHttpClient client) {
        super(url);
        this.client = client;
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        if (connected) throw new ProtocolException("Already connected");
        // Unlike the JDK's connection, PATCH is allowed: OkHttp sends any method.
        this.method = method;
    }

    @Override
    public void setRequestProperty(String key, String value) {
        if (connected) throw new IllegalStateException("Already connected");
        requestHeaders.set(key, value);
    }

    @Override
    public void addRequestProperty(String key, String value) {
        if (connected) throw new IllegalStateException("Already connected");
        requestHeaders.add(key, value);
    }

    @Override
    public String getRequestProperty(String key) {
        return requestHeaders.get(key);
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return requestHeaders.build().toMultimap();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (connected) throw new ProtocolException("Cannot write the body after the request is sent");
        // Every body is held in memory until the request is sent, and the fixed-length and chunked
        // streaming modes are ignored; the library's adapter can stream the body.
        if (requestBody == null) requestBody = new ByteArrayOutputStream();
        doOutput = true;
        return requestBody;
    }

    @Override
    public void connect() throws IOException {
        execute();
    }

    /**
     * Sends the request once and keeps the whole response body.
     */
    private void execute() throws IOException {
        if (response != null) return;
        String m = method;
        byte[] bodyBytes = requestBody != null ? requestBody.toByteArray() : null;
        // As with the JDK's connection, a body written to a GET turns it into a POST.
        if (bodyBytes != null && "GET".equals(m)) m = "POST";
        RequestBody body = null;
        if (bodyBytes != null || "POST".equals(m) || "PUT".equals(m) || "PATCH".equals(m)) {
            String contentType = requestHeaders.get("Content-Type");
            body = RequestBody.create(bodyBytes != null ? bodyBytes : new byte[0],
                    contentType != null ? MediaType.parse(contentType) : null);
        }
        Request request = new Request.Builder()
                .url(url)
                .headers(requestHeaders.build())
                .method(m, body)
                .build();
        OkHttpClient callClient = client.newBuilder()
                .connectTimeout(getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                .followRedirects(getInstanceFollowRedirects())
                .build();
        connected = true;
        Response r = callClient.newCall(request).execute();
        try {
            ResponseBody rb = r.body();
            // The whole body is read into memory before any getter returns; the library's adapter
            // hands out the body as a stream.
            responseBody = rb != null ? rb.bytes() : new byte[0];
        } finally {
            r.close();
        }
        response = r;
        responseCode = r.code();
        responseMessage = r.message();
    }

    @Override
    public int getResponseCode() throws IOException {
        execute();
        return response.code();
    }

    @Override
    public String getResponseMessage() throws IOException {
        execute();
        return response.message();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        execute();
        // Only 404 and 410 throw FileNotFoundException here, as the JDK's connection does; the
        // library's adapter throws it for every code of 400 or more.
        if (response.code() >= 400) {
            if (response.code() == 404 || response.code() == 410) throw new FileNotFoundException(url.toString());
            throw new IOException("Server returned HTTP response code: " + response.code() + " for URL: " + url);
        }
        return new ByteArrayInputStream(responseBody);
    }

    @Override
    public InputStream getErrorStream() {
        if (response == null || response.code() < 400) return null;
        return new ByteArrayInputStream(responseBody);
    }

    private Response responseOrNull() {
        try {
            execute();
        } catch (IOException e) {
            return null;
        }
        return response;
    }

    @Override
    public String getHeaderField(String name) {
        Response r = responseOrNull();
        return r == null ? null : r.header(name);
    }

    /**
     * Field 0 is the status line, with a null key, as in the JDK's connection.
     */
    @Override
    public String getHeaderFieldKey(int n) {
        Response r = responseOrNull();
        if (r == null || n <= 0 || n > r.headers().size()) return null;
        return r.headers().name(n - 1);
    }

    @Override
    public String getHeaderField(int n) {
        Response r = responseOrNull();
        if (r == null || n < 0 || n > r.headers().size()) return null;
        if (n == 0) return statusLine(r);
        return r.headers().value(n - 1);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        Response r = responseOrNull();
        if (r == null) return Collections.emptyMap();
        Map<String, List<String>> result = new LinkedHashMap<>(r.headers().toMultimap());
        List<String> status = new ArrayList<>();
        status.add(statusLine(r));
        result.put(null, status);
        return Collections.unmodifiableMap(result);
    }

    private static String statusLine(Response r) {
        return (r.protocol() == okhttp3.Protocol.HTTP_1_0 ? "HTTP/1.0 " : "HTTP/1.1 ") + r.code() + " " + r.message();
    }

    @Override
    public void disconnect() {
        // The response is read whole and closed in execute(), so nothing stays open.
    }

    @Override
    public boolean usingProxy() {
        // Any proxy set on the client counts here, Proxy.NO_PROXY included; the library's adapter
        // checks whether the route's proxy type is DIRECT.
        return client.proxy() != null;
    }
}
