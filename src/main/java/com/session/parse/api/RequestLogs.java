/*
 * Fetches log rows from a Parse class in pages, newest first, and merges them into one cached
 * DataResultLogs list. Arguments are className then a refresh flag: getUpdateArgs builds a refresh
 * with true, getDownUpdateArgs a next-page request with false. sendSync runs the query and turns
 * each row into a display item; onMerge replaces the cache on refresh or appends the page and
 * moves bottom, which the next page request reads back as its cutoff. hasMore and getList answer
 * from the cache only.
 */
package com.session.parse.api;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.session.parse.ParseExtensionsKt;
import com.session.parse.data.DataResultLogs;
import com.garraria.updater.IListRequest;
import com.garraria.updater.Request;

import java.util.ArrayList;
import java.util.List;

public class RequestLogs extends Request<DataResultLogs>  implements IListRequest {
    /**
     * Page size; a page returning exactly this many rows is taken to mean more rows may follow.
     */
    int limit = 20;

    @Override
    protected int getCacheType() {
        return 2;
    }

    public RequestLogs() {
        super(DataResultLogs.class, "Logs");
    }

    @Override
    protected DataResultLogs onMerge(DataResultLogs prevData, Response<DataResultLogs> response) {

        // A refresh (args[1] true) discards earlier pages and keeps only the new first page.
        if(response.args[1].equals(true)) {
            return response.data;
        }

        if (response.data.logs.size() > 0) {
            prevData.logs.addAll(response.data.logs);
            // Example: with limit 20, a page of 20 rows keeps hasMore true and moves bottom to the
            // oldest new row's date; a page of 7 sets it false.
            prevData.hasMore = response.data.logs.size() == this.limit;
            prevData.bottom = prevData.logs.get(prevData.logs.size()-1).createDate;
        }
        else{
            prevData.hasMore = false;
        }

        return prevData;
    }

    @Override
    public Object[] getDownUpdateArgs(Object... args) {//prepare bottom arguments
        return Args(args[0], false);
    }
    @Override
    public Object[] getUpdateArgs(Object... args) {
        return Args(args[0], true);
    }

    @Override
    protected DataResultLogs sendSync(Object... args)
    {
        DataResultLogs data = null;
        ParseQuery query = new ParseQuery((String)args[0]);
        query.setLimit(this.limit);
        query.setSkip(0);

        query.orderByDescending("createdAt");
        query.setMaxCacheAge(0);
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);

        // Next-page request: only rows strictly older than the cached bottom date are fetched, so
        // a cache entry for these arguments must already exist.
        if(args[1].equals(false)) { // down update
            query.whereLessThan("createdAt",  getCacheData(args).bottom);
        }

        try {
            List<ParseObject> queryResults = query.find();
            data = new DataResultLogs();
            data.logs = new ArrayList<>();

            //parse response to data
            for(ParseObject resultItem : queryResults) {
                // Rows with a text field show that text; any other row is shown as its whole JSON
                // form. Both build the same second line from segment, member_id, build, ua and
                // screen.
                if(resultItem.has("text")) {
                    data.logs.add(new DataResultLogs.DataItemLog(
                            resultItem.getObjectId(),
                            resultItem.getString("text"),
                            resultItem.getCreatedAt().toLocaleString(),
                            resultItem.getString("segment") + " " + resultItem.getString("member_id") + " b" + resultItem.getInt("build") + "\n" + resultItem.getString("ua") + "\n" +
                                    resultItem.getString("screen"),
                            resultItem.getCreatedAt()));
                }
                else{
                    data.logs.add(new DataResultLogs.DataItemLog(
                            resultItem.getObjectId(),
                            ParseExtensionsKt.toJsonObject(resultItem).toString(),
                            resultItem.getCreatedAt().toLocaleString(),
                            resultItem.getString("segment") + " " + resultItem.getString("member_id") + " b" + resultItem.getInt("build") + "\n" + resultItem.getString("ua") + "\n" +
                                    resultItem.getString("screen"),
                            resultItem.getCreatedAt()));
                }

            }

            //checkup state properties
            data.hasMore = data.logs.size() == this.limit;

            // bottom stays null after a short first page, since hasMore is false and no further
            // page is requested.
            if (data.hasMore)
                data.bottom = data.logs.get(data.logs.size()-1).createDate;

            query.clearCachedResult();

        } catch (ParseException e) {
            e.printStackTrace();
            // Query failure yields null instead of data; the exception is only printed.
            return null;
        }

        return data;
    }

    @Override
    protected boolean isNeedSave(Object... args) {
        return false;
    }

    @Override
    protected int getDomainArgsCount() {
        return 1;
    }

    @Override
    public boolean isPrefetchable() {
        return false;
    }

    @Override
    public boolean hasMore(Object... args) {
        if((!hasCache(args)))
            return false;

        return getCacheData(args).hasMore;
    }

    @Override
    public ArrayList<?> getList(Object... args) {
        ArrayList<Object> resultData = new ArrayList<Object>();
        if (hasCache(args))
            resultData.addAll(getCacheData(args).logs);

        return resultData;
    }
}
