/*
 * Lists the class names of every schema on the configured Parse server as one unpaged list.
 * sendSync calls the server's schemas endpoint with the application id and master key, reads the
 * className of each entry in results, sorts the names by prefix group and then alphabetically, and
 * wraps them in DataResultParseMemberId items. getList and hasMore answer from the cached result
 * only; paging is never offered.
 */
package com.session.parse.api;

import com.session.parse.Parse;
import com.session.parse.data.DataResultParseMemberId;
import com.garraria.ThreadTransanction;
import com.garraria.jsonobj.JSONArray;
import com.garraria.jsonobj.JSONObject;
import com.garraria.updater.IListRequest;
import com.garraria.updater.Request;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class RequestParseMemberId extends Request<DataResultParseMemberId>  implements IListRequest {

    @Override
    protected int getCacheType() {
        return 1;
    }

    public RequestParseMemberId() {
        super(DataResultParseMemberId.class, "ParseMemberId");
    }

    @Override
    public Object[] getDownUpdateArgs(Object... args) {
        // No next-page arguments exist for this request, matching hasMore always being false.
        return null;
    }
    @Override
    public Object[] getUpdateArgs(Object... args) {
        return EmptyArgs;
    }

    @Override
    protected DataResultParseMemberId sendSync(Object... args) {
        try {
            // A fresh client with these timeouts is built on every sendSync call.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            okhttp3.Request req = new okhttp3.Request.Builder()
                    .url(Parse.INSTANCE.getServerUrl() + "schemas")
                    .header("X-Parse-Application-Id", Parse.applicationId)

                    .header("X-Parse-Master-Key", Parse.INSTANCE.getMasterKey())
                    .build();

            okhttp3.Response res = client.newCall(req).execute();


            res.code();
            // The whole body is read as one string; a reply that is not a JSON object with a
            // results array throws and ends in the null return below.
            String result = res.body().string();

            ThreadTransanction.AppLog.log("schemas list");

            JSONArray results = new JSONObject(result).getJSONArray("results");
            ArrayList<String> items = new ArrayList<>();
            Pattern memberSchemaPattern = Pattern.compile("(\\b\\w\\d\\d\\d\\d\\b)|(\\bt\\d\\d_\\d\\d_\\d\\d)");
            for (int i = 0; i < results.length(); i++) {
                JSONObject resultItem = results.getJSONObject(i);
                items.add(resultItem.getString("className"));
            }

            // schema names are grouped by prefix, then ordered alphabetically
            Collections.sort(items, new Comparator<String>() {
                // Lower rating sorts first: Error 20, Support 24, any name starting with lowercase
                // t 27, Push 30, id 40, everything else 100; prefixes are case-sensitive.
                private Integer getRating(String v) {
                    Integer pos = 100;
                    if (v.startsWith("Error")) pos = 20;
                    else if (v.startsWith("Support")) pos = 24;
                    else if (v.startsWith("t")) pos = 27;
                    else if (v.startsWith("Push")) pos = 30;
                    else if (v.startsWith("id")) pos = 40;
                    return pos;
                }
                @Override
                public int compare(String v1, String v2) {
                    Integer w1 = getRating(v1);
                    Integer w2 = getRating(v2);
                    // Example: Push, User, ErrorB, ErrorA, test sorts to ErrorA, ErrorB, test,
                    // Push, User; names of equal rating fall back to String.compareTo, so
                    // uppercase letters precede lowercase.
                    if (!w1.equals(w2))
                        return w1.compareTo(w2);
                    return v1.compareTo(v2);
                }
            });

            DataResultParseMemberId data = new DataResultParseMemberId();

            //parse response to data
            data.items = new ArrayList<>();
            for(String schemaName : items) {
                DataResultParseMemberId.DataParseMemberId item = new DataResultParseMemberId.DataParseMemberId();

                item.name = schemaName;

                data.items.add(item);
            }

            return data;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected boolean isNeedSave(Object... args) {
        return false;
    }

    @Override
    public boolean hasMore(Object... args) {
        return false;
    }

    @Override
    public ArrayList<?> getList(Object... args) {
        ArrayList<Object> resultData = new ArrayList<Object>();
        // Reads the cache through the no-argument accessors; an empty list is returned when
        // nothing is cached.
        if (hasCache())
            resultData.addAll(getCacheData().items);

        return resultData;
    }
}
