/*
 * Sends HTTP requests through a shared OkHttp client wrapped in HttpURLConnection and turns each
 * reply into an instance of a caller-supplied class. Load hands its arguments to __Load, which
 * runs a limiter, may rewrite the URL, and lets a hook replace the request. It then writes headers
 * and a JSON or multipart body, reads the reply, records speed stats, refreshes the token once on
 * a 401 and retries, and logs a curl line. State shared by all threads is the last X-Sessia-Token
 * seen, per-segment timeouts, the refresh flag, the stats lists and the last curl string. Parsed
 * results pass through a transformer and an OnResponce hook before they are returned.
 */
package com.session.core.api;

import android.os.Handler;
import android.os.Looper;

import com.session.core.Core;
import com.session.core.CoreConst;
import com.session.core.Events;
import com.session.core.interfaces.IGeetestHelper;
import com.session.core.utils.Language;
import com.session.core.utils.RefreshTokenHelper;
import com.session.core.utils.Tags;
import com.session.core.utils.Tests;
import com.garraria.AppFlags;
import com.garraria.AppInfo;
import com.garraria.EventHooks;
import com.garraria.EventsUtils;
import com.garraria.Logger;
import com.garraria.ThreadTransanction;
import com.garraria.TimeUtils;
import com.garraria.modules.Helpers;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.DataResultDynamic;
import com.garraria.updater.EMethod;
import com.garraria.updater.ResponceData;
import com.garraria.updater.StringLookup;
import com.garraria.updater.Transformer;

import okhttp3.OkHttpClient;
import okhttp3.internal.huc.OkHttpURLConnection;
import okhttp3.internal.huc.OkHttpsURLConnection;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLHandshakeException;

/**
 * Static-only holder; the private constructor below keeps it from being instantiated.
 */
public class RequestUtil {

    /**
     * Timeout in milliseconds per segment, used for both the read and the connect timeout; a
     * segment with no entry, or a null segment, gets 15000.
     */
    public static final HashMap<String, Integer> timeouts = new HashMap<>();
    /**
     * Segments whose successful bodies are not searched for the "new" key, so hasNewInBody stays
     * at its default for them.
     */
    public static final ArrayList<String> excludeSearchNewInBody = new ArrayList<>();
    /**
     * Request durations in milliseconds, filled only while Tags.TAG_SPEED_STAT is set and trimmed
     * to the newest 2000 entries.
     */
    public static final CopyOnWriteArrayList<Integer> reqTimeMsStat = new CopyOnWriteArrayList<>();
    /**
     * Body lengths in characters of the decoded string, kept in step with reqTimeMsStat under the
     * same flag and the same 2000-entry cap.
     */
    public static final CopyOnWriteArrayList<Integer> reqSizeBtStat = new CopyOnWriteArrayList<>();
    /**
     * Updated only when a reply carries an X-Sessia-Token header, so the last value is kept and
     * sent on every later request from any thread.
     */
    private static String xSessiaToken;
    /**
     * Overwritten by makeCurl each time a curl line is logged.
     */
    public static String lastCurl;

    private RequestUtil() {
    }

    /**
     * Separator for the multipart body; each part header line and each part end uses it.
     */
    static String LINE_FEED = "\r\n";
    /**
     * Fixed multipart boundary; it is declared in the Content-Type header and written as "--*****"
     * before each part and "--*****--" at the end.
     */
    static String boundary = "*****";

    /**
     * Public entry point; it starts with index 0, which lets a 401 trigger one token refresh,
     * while the retry after that refresh runs with index 1.
     */
    public static <D> D Load(String segment, Class<D> dataClass, String _url, EMethod method, Object container, boolean hasSleep, StringLookup stringLookup, Transformer<D> transformer, String token, boolean withError) throws InterruptedException {
        return __Load(segment, dataClass, _url, method, container, hasSleep, stringLookup, transformer, token, withError, 0);
    }

    /**
     * Marker type: a container of this class is sent as multipart/form-data, with File values as
     * file parts, byte[] values as "file.bin" parts and everything else as text.
     */
    public static class MultipartMap extends HashMap<String, Object> {
    }

    /**
     * Snapshot of one request, passed to the OnSendRequest hook, the 429 helper and the OnResponce
     * hook; response is filled in once the body has been read, and index is the retry count.
     */
    public static class DataSendRequest<D> {
        public String segment;
        public Class<D> cl;
        public String url;
        public EMethod method;
        public Object container;
        public boolean hasSleep;
        public StringLookup tr;
        public Transformer<D> tr2;
        public String token;
        public String xSessiaToken;
        public boolean withError;
        public String response;
        public int index;

        @Override
        public String toString() {
            // Leaves out hasSleep, the lookup, the transformer, the X-Sessia-Token value, the
            // response and the index.
            return segment + " " + cl + " " + url + " " + method + " " + container + " " + token + " " + withError;
        }
    }

    /**
     * Log tables already used once; guarded by synchronizing on this list, so a table name goes to
     * Logger on its first use only and later entries are logged with a null table.
     */
    static ArrayList<String> loggedToSupportTables = new ArrayList<>();
    /**
     * Segments for which the normal end-of-request logging, both the curl line and the response
     * text, is skipped.
     */
    static ArrayList<String> excludeToSupportTables = new ArrayList<String>() {{
        add("RequestAppTranslationBodyString");
        add("RequestAppResources");
    }};
    /**
     * Set while one thread refreshes the token; other threads that get a 401 wait on it instead of
     * starting their own refresh.
     */
    static AtomicBoolean isRefreshTokenJob = new AtomicBoolean(false);
    /**
     * Single client shared by every connection this class opens.
     */
    public static OkHttpClient client = RequestSettingsHelper.INSTANCE.createActualOkHttpClient().build();

    @SuppressWarnings({"ConstantConditions", "unchecked"})
    private static <D> D __Load(String segment, Class<D> dataClass, String _url, EMethod method, Object container, boolean hasSleep, StringLookup stringLookup, Transformer<D> transformer, String token, boolean withError, int index) throws InterruptedException {
        // Runs on every call, including the retries below, since they re-enter this method.
        RequestUtilLimiter.tryLimit();
        // Done before the hook, so the hook sees the already rewritten URL.
        _url = checkDeveloper(segment, _url);
        DataSendRequest<D> item = new DataSendRequest<>();
        item.cl = dataClass;
        // The token is captured here and the header later reads item.xSessiaToken, so a hook that
        // returns a changed item also controls this header.
        item.xSessiaToken = xSessiaToken;
        item.segment = segment;
        item.url = _url;
        item.method = method;
        item.container = container;
        item.hasSleep = hasSleep;
        item.tr = stringLookup;
        item.tr2 = transformer;
        item.token = token;
        item.withError = withError;
        item.index = index;
        // Only a returned DataSendRequest replaces the request; any other hook result is ignored,
        // and all local arguments are reloaded from the new item.
        Object hookResult = EventHooks.Run(segment, EventHooks.OnSendRequest, segment, item);

        try {
            if (hookResult instanceof DataSendRequest<?>) {
                //noinspection unchecked
                item = (DataSendRequest<D>) hookResult;
                dataClass = item.cl;
                segment = item.segment;
                _url = item.url;
                method = item.method;
                container = item.container;
                hasSleep = item.hasSleep;
                stringLookup = item.tr;
                transformer = item.tr2;
                token = item.token;
                withError = item.withError;
                index = item.index;
            }
        } catch (Exception ignored) {
        }
        String actualToken = Core.INSTANCE.getToken().get();
        // A 401 leads to a refresh only when the request used the token Core holds right now; a
        // request sent with an older or different token does not.
        boolean isTokenMatch = token != null && token.equals(actualToken);
        // Test mode: for listed segments no network call is made; after 500 ms it returns an
        // object with code_raw 600 and body "{}" when withError is set, and null otherwise.
        if (segment != null && Tests.ErrorForRequest && Tests.ArrayErrorForRequest.contains(segment)) {
            sleep(500);
            // Schedules ErrorForRequest to be switched off after the configured delay on the main
            // looper, then zeroes the delay so only one such switch-off is scheduled.
            if (Tests.ErrorForRequestDisableAfter > 0) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Tests.ErrorForRequest = false;
                    }
                }, Tests.ErrorForRequestDisableAfter);
                Tests.ErrorForRequestDisableAfter = 0;
            }
            if (withError) {
                D obj = null;
                try {
                    // Needs an accessible no-argument constructor; if creation fails the exception
                    // is swallowed and null is returned.
                    obj = dataClass.newInstance();
                    if (obj instanceof ResponceData) {
                        ((ResponceData) obj).code_raw = 600;
                        ((ResponceData) obj).body = "{}";
                    }
                } catch (Exception ignored) {

                }
                return obj;
            } else
                return null;
        }
        HttpURLConnection urlConnection = null;
        String exceptionMessage = null;
        // Start time for the duration stats.
        Long starttime = System.currentTimeMillis();
        // Stays 600 when the request fails before a response code is read, so 600 marks "no HTTP
        // reply" in the result objects.
        int responseCode = 600;
        String responseBody = null;
        String codeMessage = null;
        Long responseDate = 0L;
        // Set to true only for 2xx codes.
        boolean isSuccess = false;
        // set once the 401 refresh path has written its own log
        boolean logged = false;
        try {
            URL url = new URL(_url);
            // Chooses the connection type by checking whether the URL string starts with "https";
            // any other scheme gets the plain wrapper.
            if (_url.startsWith("https")) {
                urlConnection = new OkHttpsURLConnection(url, client);
            } else
                urlConnection = new OkHttpURLConnection(url, client);
            Integer timeOut = timeouts.get(segment);
            if (timeOut == null)
                timeOut = 15000;
            urlConnection.setReadTimeout(timeOut);
            urlConnection.setConnectTimeout(timeOut);


            // For any other method value no request method is set, so HttpURLConnection keeps its
            // default of GET.
            if (method == EMethod.Get) {
                urlConnection.setRequestMethod("GET");
            } else if (method == EMethod.Put)
                urlConnection.setRequestMethod("PUT");
            else if (method == EMethod.Post)
                urlConnection.setRequestMethod("POST");
            else if (method == EMethod.Delete)
                urlConnection.setRequestMethod("DELETE");
            else if (method == EMethod.Patch)
                urlConnection.setRequestMethod("PATCH");

            // The same bearer token is sent in both the standard and the S- header.
            if (token != null) {
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.setRequestProperty("S-Authorization", "Bearer " + token);
            }
            if (item.xSessiaToken != null)
                urlConnection.setRequestProperty("X-Sessia-Token", item.xSessiaToken);
            urlConnection.setRequestProperty("Connection", "keep-alive");
            urlConnection.setRequestProperty("Keep-Alive", "timeout=60, max=99");
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("User-Agent", AppInfo.getUserAgent());
            // Accept-Language goes only on requests without a token.
            if (token == null)
                urlConnection.setRequestProperty("Accept-Language", Language.code());
            // RequestLogin gets no JSON content type here; a multipart container overrides this
            // header further down anyway.
            if (segment == null || !segment.equals("RequestLogin"))
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // A body is written only when a container is given; GET-style calls pass null and send
            // none.
            if (container != null) {
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                if (container instanceof MultipartMap) {
                    MultipartMap params = (MultipartMap) container;
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Cache-Control", "no-cache");
                    urlConnection.setRequestProperty("Content-Type",
                            "multipart/form-data;boundary=" + boundary);
                    OutputStream outputStream = urlConnection.getOutputStream();
                    OutputStreamWriter output = new OutputStreamWriter(outputStream, "UTF-8");
                    PrintWriter writer = new PrintWriter(output, true);
                    // Each map entry becomes one part, in HashMap iteration order rather than the
                    // order the entries were added.
                    for (Map.Entry<String, Object> param : params.entrySet()) {
                        Object formValue = param.getValue();
                        // The part header goes through the buffered writer and must be flushed
                        // before the raw file bytes go straight to outputStream; otherwise the
                        // bytes would land ahead of their header.
                        if (formValue instanceof File) {
                            File file = (File) formValue;
                            String fileName = file.getName();
                            writer.append("--" + boundary).append(LINE_FEED);
                            writer.append(
                                            "Content-Disposition: form-data; name=\""
                                                    + param.getKey()
                                                    + "\"; filename=\""
                                                    + fileName
                                                    + "\"")
                                    .append(LINE_FEED);
                            writer.append("Content-Type: "
                                            + URLConnection.guessContentTypeFromName(fileName))
                                    .append(LINE_FEED);
                            writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
                            writer.append(LINE_FEED);
                            writer.flush();

                            // Copies the file in 4096-byte chunks; the stream is closed in finally
                            // even if a read or write fails.
                            FileInputStream inputStream = new FileInputStream(file);
                            try {
                                byte[] buffer = new byte[4096];
                                int bytesRead = -1;
                                while ((bytesRead = inputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, bytesRead);
                                }
                                outputStream.flush();
                            } finally {
                                inputStream.close();
                            }

                            writer.append(LINE_FEED);
                            writer.flush();
                        } else if (formValue instanceof byte[]) {
                            writer.append("--" + boundary).append(LINE_FEED);
                            writer.append("Content-Disposition: form-data; name=\"" + param.getKey() + "\"; filename=\"file.bin\"").append(LINE_FEED);
                            writer.append("Content-Type: application/octet-stream").append(LINE_FEED);
                            writer.append(LINE_FEED);
                            writer.flush();
                            byte[] bytesToWrite = (byte[]) formValue;
                            outputStream.write(bytesToWrite);
                            outputStream.flush();
                            writer.append(LINE_FEED);
                            writer.flush();
                        } else {
                            writer.append("--" + boundary).append(LINE_FEED);
                            writer.append(
                                            "Content-Disposition: form-data; name=\""
                                                    + param.getKey() + "\"")
                                    .append(LINE_FEED);
                            writer.append("Content-Type: text/plain; charset="
                                            + "UTF-8")
                                    .append(LINE_FEED);
                            writer.append(LINE_FEED);
                            writer.append(formValue.toString()).append(LINE_FEED);
                            writer.flush();
                        }
                    }
                    // Writes a blank line, then the closing delimiter "--*****--"; closing the
                    // writer also closes the connection's output stream.
                    writer.append(LINE_FEED).flush();
                    writer.append("--" + boundary + "--").append(LINE_FEED);
                    writer.close();
                } else {
                    // Non-multipart bodies are the container's toString encoded as UTF-8, for
                    // example a JSON object's text.
                    OutputStream os = urlConnection.getOutputStream();
                    os.write(container.toString().getBytes("UTF-8"));
                    os.close();
                }
            }
            // Test lag: adds a random delay of 0 to 2999 ms before connecting.
            if (Tests.Lags) {
                int randomNum = (int) (Math.random() * 3000.0);
                sleep(randomNum);
            }
            urlConnection.connect();
            // The body, if any, has already been written, so reading the code completes the
            // exchange.
            responseCode = urlConnection.getResponseCode();

            codeMessage = urlConnection.getResponseMessage();
            // Shared static field, so a token from one response is used by all later requests.
            String xSessiaTokenUp = urlConnection.getHeaderField("X-Sessia-Token");
            if (xSessiaTokenUp != null)
                xSessiaToken = xSessiaTokenUp;
            // getHeaderFieldDate returns the default 0 when the header is missing or unparseable;
            // only a positive date adjusts the clock offset, otherwise the result gets null.
            responseDate = urlConnection.getHeaderFieldDate("Date", 0);
            if (responseDate > 0) {
                TimeUtils.setOffset(responseDate);
            } else
                responseDate = null;

            InputStream in = null;
            // Codes 400 and up are read from the error stream; for lower codes the input stream is
            // tried first, with the error stream as a fallback if it throws, and a null stream
            // leaves responseBody null.
            if (responseCode >= 400) {
                try {
                    in = urlConnection.getErrorStream();
                } catch (Exception ex) {
                    try {
                        in = urlConnection.getErrorStream();
                    } catch (Exception e) {

                    }
                }
            } else {
                try {
                    in = urlConnection.getInputStream();
                } catch (Exception ex) {
                    try {
                        in = urlConnection.getErrorStream();
                    } catch (Exception e) {

                    }
                }
            }
            if (in != null) {
                try {
                    // IOUtils.toString(InputStream) decodes with the platform default charset.
                    responseBody = IOUtils.toString(in);
                    in.close();
                } catch (Exception e) {
                    in.close();
                    responseBody = null;
                }
            }
            item.response = responseBody;
            // Example: a 1200-character body that took 350 ms adds 1200 and 350; once a list
            // passes 2000 entries its oldest entry is removed.
            if (Tags.TAG_SPEED_STAT.get()) {
                reqSizeBtStat.add(responseBody != null ? responseBody.length() : 0);
                reqTimeMsStat.add((int) (System.currentTimeMillis() - starttime));
                if (reqSizeBtStat.size() > 2000)
                    reqSizeBtStat.remove(0);
                if (reqTimeMsStat.size() > 2000)
                    reqTimeMsStat.remove(0);
            }


            isSuccess = responseCode < 300 && responseCode >= 200;

            // On a 401 with the current token: if another thread is already refreshing, this one
            // polls every 100 ms for up to 300 rounds (30 s), stopping early when the flag clears
            // or the thread is interrupted, then retries with Core's token at the same index if a
            // cached token exists. Otherwise this thread owns the flag.
            if (responseCode == 401 && isTokenMatch) {//401
                if (!isRefreshTokenJob.compareAndSet(false, true)) {
                    for (int i = 0; isRefreshTokenJob.get() && i < 300 && !Thread.currentThread().isInterrupted(); i++)
                        sleep(100);
                    Core core = Core.INSTANCE;
                    if (core.getToken().hasCache())
                        return __Load(segment, dataClass, _url, method, container, hasSleep, stringLookup, transformer, core.getToken().get(), withError, index);
                } else {
                    // The 401 path writes its own log, so the logging block after the try is
                    // skipped for this call.
                    logged = true;
                    Logger.send(null, "before refresh http" + responseCode + " " + method + " " + _url + (container != null ? (" " + container.toString()) : ""), segment);
                    makeCurl(null, token, method, container, _url, segment, null);
                    String currentBody = responseBody;
                    Logger.send(null, segment + " " + currentBody, segment);
                    // A retry that gets 401 again only clears the flag and falls through, so there
                    // is at most one refresh and one retry per original call.
                    if (index > 0) {
                        isRefreshTokenJob.set(false);
                    } else {
                        // The flag is cleared after the refresh whatever its result; only a
                        // successful refresh leads to a retry, using the new token and index + 1.
                        boolean result = RefreshTokenHelper.perform(token);
                        isRefreshTokenJob.set(false);
                        if (result)
                            return __Load(segment, dataClass, _url, method, container, hasSleep, stringLookup, transformer, Core.INSTANCE.getToken().get(), withError, index + 1);
                    }
                }
            }
            if (responseCode == 402) {//402
                EventsUtils.Event(Events.INSTANCE.getEventHttp402());
            }
            if (responseCode == 503) {//Service Unavailable
                EventsUtils.Event(Events.INSTANCE.getEventHttp503());
            }
            if (responseCode == 429) {//Too many requests
                // Helpers.get may return null; when a helper is registered it receives the request
                // item.
                IGeetestHelper geetest = Helpers.get(IGeetestHelper.class);
                if (geetest != null)
                    geetest.tryInvokeCaptcha(item);
            }
        } catch (final Exception e) {
            if (e instanceof SSLHandshakeException)
                exceptionMessage = "SSL certificate problem";
            else {
                Object obj = EventHooks.Run(e, EventHooks.ConnectionError);
                if (obj instanceof String)
                    exceptionMessage = (String) obj;
            }
            e.printStackTrace();
        }

        // Test lag also corrupts replies: 1 in 5 get the body "bad data", and of the rest 1 in 5
        // get code 600 with no body, which is 4 in 25 overall.
        if (Tests.Lags) {
            int randomNum = (int) (Math.random() * 5.0);
            if (randomNum == 0)
                responseBody = "bad data";
            else {
                randomNum = (int) (Math.random() * 5.0);
                if (randomNum == 0) {
                    responseCode = 600;
                    responseBody = null;
                }
            }
        }

        // The support table is used only for successful calls while the developer flag is on, and
        // only the first time, because of loggedToSupportTables.
        if (!logged) {
            String table = null;
            if (Core.INSTANCE.getDeveloper().get() && isSuccess) {
                table = "SupportRequests";
            }
            if (!excludeToSupportTables.contains(segment)) {
                if (table != null) {
                    synchronized (loggedToSupportTables) {
                        if (loggedToSupportTables.contains(table))
                            table = null;
                        else
                            loggedToSupportTables.add(table);
                    }
                }
                makeCurl(table, token, method, container, _url, segment, null);
                String msg = segment + " " + responseCode + ": " + responseBody;
                Logger.send(table, msg, segment);
            }
        }

        // withError path: returns an object even for failed or missing replies, with a null body
        // turned into "{}", so callers can read code_raw, codeMessage and error; null comes back
        // only if something throws.
        if (withError) {
            D obj = null;

            try {
                if (responseBody == null)
                    responseBody = "{}";
                obj = dataClass.newInstance();
                // The string lookup is applied only to successful bodies.
                if (isSuccess && stringLookup != null)
                    responseBody = stringLookup.getNewString(responseBody);
                if (obj instanceof ResponceData) {
                    ((ResponceData) obj).body = responseBody;
                    ((ResponceData) obj).code_raw = responseCode;
                    if (isSuccess && !excludeSearchNewInBody.contains(segment)) {
                        // A plain substring search for the quoted key "new" anywhere in the body
                        // text.
                        boolean hasNewInBody = responseBody.contains("\"new\"");
                        if (AppFlags.Counters && hasNewInBody)
                            ThreadTransanction.AppLog.log("TestCounters", "has \"new\" in " + segment);
                        ((ResponceData) obj).hasNewInBody = hasNewInBody;
                    }
                    ((ResponceData) obj).codeMessage = codeMessage;
                    ((ResponceData) obj).responseDate = responseDate;
                    ((ResponceData) obj).error = exceptionMessage;
                }
                // DataResultDynamic is not parsed; only the transformer runs on it.
                if (dataClass != DataResultDynamic.class) {
                    if (ParserUtils.JSONParser.ParseText(obj, responseBody)) {
                        if (transformer != null)
                            transformer.transform(obj);
                    } else {
                        // A body of "{}", including the one substituted for a null body, is parsed
                        // again as "[]", which allows classes that only accept an array to still
                        // parse and be transformed.
                        if (responseBody.equals("{}") && ParserUtils.JSONParser.ParseText(obj, "[]")) {
                            if (transformer != null)
                                transformer.transform(obj);
                        } else {
                            if (responseCode != 600 && obj instanceof ResponceData) {
                            }
                        }
                    }
                } else {
                    if (transformer != null)
                        transformer.transform(obj);
                }
                // The OnResponce hook may replace the result; its value is cast to D without a
                // check.
                hookResult = EventHooks.Run(obj, EventHooks.OnResponce, segment, item);
                if (hookResult != null)
                    obj = (D) hookResult;
                return obj;
            } catch (
                    Exception e) {
                e.printStackTrace();
            }
            return null;
        }  else if (isSuccess && responseBody != null)
        {
            try {
                D obj = dataClass.newInstance();
                if (stringLookup != null)
                    responseBody = stringLookup.getNewString(responseBody);
                if (ParserUtils.JSONParser.ParseText(obj, responseBody)) {
                    if (transformer != null)
                        transformer.transform(obj);
                    // Here the body and metadata are set after the transformer has run, while the
                    // withError path sets them before parsing.
                    if (obj instanceof ResponceData) {
                        ((ResponceData) obj).body = responseBody;
                        if (!excludeSearchNewInBody.contains(segment)) {
                            boolean hasNewInBody = responseBody.contains("\"new\"");
                            if (AppFlags.Counters && hasNewInBody)
                                ThreadTransanction.AppLog.log("TestCounters", "has \"new\" in " + segment);
                            ((ResponceData) obj).hasNewInBody = hasNewInBody;
                        }
                        ((ResponceData) obj).codeMessage = codeMessage;
                        ((ResponceData) obj).responseDate = responseDate;
                    }
                    hookResult = EventHooks.Run(obj, EventHooks.OnResponce, segment, item);
                    if (hookResult != null)
                        obj = (D) hookResult;
                    return obj;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for non-2xx replies, missing bodies, parse failures and exceptions when
        // withError is false.
        return null;
    }

    /**
     * When the test-domain flag is on, replaces a leading release domain with the test domain for
     * every segment except RequestNewVersion; the domain is used as a regular expression anchored
     * at the start of the URL.
     */
    private static String checkDeveloper(String segment, String url) {
        Boolean testDomain = Core.INSTANCE.getTestDomain().get();
        if (testDomain && (segment == null || !segment.equals("RequestNewVersion")))
            url = url.replaceAll("^" + CoreConst.getReleaseDomain(), CoreConst.DomainOnly());
        return url;
    }

    /**
     * Builds the same curl command as makeCurl but takes the screen from
     * RequestUtilKtKt.findScreen and returns the command instead of logging it; Content-Type is
     * always given as JSON.
     */
    public static String getCurlString(String token, EMethod method, Object container, String _url) {
        String screen = RequestUtilKtKt.findScreen();
        return "curl -i -X " +
                method.toString() +
                " -H \"Content-Type: application/json\"" +
                (screen != null ? " -H \"Screen:" + screen + "\"" : "") +
                (token != null ? (" -H \"Authorization:Bearer " + token + "\" ") : " ") +
                "-H \"User-Agent: " + AppInfo.getUserAgent() + "\" " +
                ((container != null ? " -d " + "\"" + replaceDataBlock(container.toString()) + "\" " : " ") + "\"" + replaceUrlBlock(_url) + "\"");
    }

    /**
     * Every caller in this class passes a null screen, so logged curl lines carry no Screen
     * header; the command is also stored in lastCurl.
     */
    private static void makeCurl(String table, String token, EMethod method, Object container, String _url, String segment, String screen) {
        String curl = "curl -i -X " +
                method.toString() +
                " -H \"Content-Type: application/json\"" +
                (screen != null ? " -H \"Screen:" + screen + "\"" : "") +
                (token != null ? (" -H \"Authorization:Bearer " + token + "\" ") : " ") +
                "-H \"User-Agent: " + AppInfo.getUserAgent() + "\" " +
                ((container != null ? " -d " + "\"" + replaceDataBlock(container.toString()) + "\" " : " ") + "\"" + replaceUrlBlock(_url) + "\"");
        Logger.send(table, lastCurl = curl, segment);
    }

    /**
     * Does nothing if a refresh is already running and does not wait for it; otherwise it
     * refreshes the current token and clears the flag afterwards.
     */
    public static void performRefreshToken(boolean force) {
        if (isRefreshTokenJob.compareAndSet(false, true)) {
            RefreshTokenHelper.perform(Core.INSTANCE.getToken().get(), force);
            isRefreshTokenJob.set(false);
        }
    }

    /**
     * Escapes the body for a double-quoted shell argument: an existing \" first becomes \\", then
     * every quote gets a backslash, so {"k":1} becomes {\"k\":1}.
     */
    private static String replaceDataBlock(String source) {
        return source.replace("\\\"", "\\\\\"").replace("\"", "\\\"");
    }

    /**
     * Escapes quotes and square brackets so curl does not read brackets as URL globbing; for
     * example ?ids[]=1 becomes ?ids\[\]=1.
     */
    private static String replaceUrlBlock(String source) {
        return source.replace("\"", "\\\"").replace("[", "\\[").replace("]", "\\]");
    }

    /**
     * On interruption it restores the thread's interrupt flag and logs it instead of throwing, so
     * the 401 wait loop sees isInterrupted and stops.
     */
    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Logger.send(e);
        }
    }
}
