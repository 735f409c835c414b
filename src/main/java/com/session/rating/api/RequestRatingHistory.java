/*
 * Fetches one rating type's history in pages of Limit items from the rating_history endpoint and
 * keeps the pages in a cache looked up by the call's arguments. The server returns a bare JSON
 * array, which is wrapped into an object before parsing. Arguments are (type, offset, limit).
 * getUpdateArgs and one-argument calls start at offset 0, while getDownUpdateArgs continues from
 * the cached offset. onMerge replaces the cache on a first page and appends deduplicated items on
 * later pages, recomputing hasMore and offset. getList feeds the list view and adds a
 * DataItemNoDataFix placeholder when the cached list is empty.
 */
package com.session.rating.api;

import com.session.core.Core;
import com.session.core.CoreConst;
import com.session.core.api.RequestUtil;
import com.session.core.data.DataItemNoDataFix;
import com.session.rating.DataResultRatingHistory;
import com.garraria.updater.EMethod;
import com.garraria.updater.IListRequest;
import com.garraria.updater.Request;
import com.garraria.updater.StringLookup;

import java.util.ArrayList;

public class RequestRatingHistory extends Request<DataResultRatingHistory> implements IListRequest {
    /**
     * Page size: a page shorter than this marks the end of the history.
     */
    public static final int Limit = 20;

    public RequestRatingHistory() {
        super(DataResultRatingHistory.class, "RatingHistory");
    }

    public static final String RatingHistory(Integer type, Integer offset, Integer limit) {
        return CoreConst.Domain() + "users/rating_history?version=v2&type=" + type + "&limit=" + limit + "&offset=" + offset;
    }

    @Override
    public Object[] getDownUpdateArgs(Object... args) {
	// The next page starts at the number of items already cached, e.g. offset 40 after two full
	// pages; with no cache it starts at 0.
	return Args(args[0], hasCache(args) ? getCacheData(args).offset : 0, Limit);
    }

    @Override
    protected Object[] getFullArgs(Object[] args) {
	// A call carrying only the type is expanded to a first-page call (type, 0, Limit).
	if (args.length == 1)
	    return Args(args[0], 0, Limit);
	else
	    return super.getFullArgs(args);
    }

    @Override
    public ArrayList<?> getList(Object... args) {
	ArrayList<Object> result = new ArrayList<>();
	// With no cache the list is empty; a cache with zero items yields one placeholder row instead.
	if (hasCache(args)) {
	    if (getCacheData(args).items.size() > 0)
		result.addAll(getCacheData(args).items);
	    else
		result.add(new DataItemNoDataFix());
	}
	return result;
    }

    @Override
    public Object[] getUpdateArgs(Object... args) {
	return Args(args[0], 0, Limit);
    }

    @Override
    public boolean hasMore(Object... args) {
	return hasCache(args) ? getCacheData(args).hasMore : false;
    }

    @Override
    protected boolean isNeedSave(Object... args) {
	return false;
    }

    @Override
    public boolean isPrefetchable() {
	return false;
    }

    @Override
    protected boolean isSuccess(Response<DataResultRatingHistory> response) {
	return response.data.isHttpOk();
    }

    @Override
    protected DataResultRatingHistory onMerge(DataResultRatingHistory cache, Response<DataResultRatingHistory> val) {
	// Offset 0 means a fresh first page, which replaces the cache outright.
	if (val.args[1].equals(0)) {
	    val.data.hasMore = val.data.items.size() == Limit;
	    val.data.offset = val.data.items.size();
	    return val.data;
	} else {
	    if (val.data.items.size() > 0) {
		// убираем записи, которые уже есть в кэше
		int fakeCount = 0;
		// After a removal, a1-- makes the loop revisit the same index, so the element that shifted
		// into it is not skipped.
		for (int a1 = 0; a1 < val.data.items.size(); a1++) {
		    DataResultRatingHistory.DataItemRatingHistory new_ = val.data.items.get(a1);
		    for (DataResultRatingHistory.DataItemRatingHistory old_ : cache.items) {
			if (new_.id.equals(old_.id)) {
			    val.data.items.remove(a1);
			    a1--;
			    fakeCount++;
			    break;
			}
		    }
		}
		// Survivors are appended after the cached items; with 20 returned and 3 dropped, 17 added
		// still count as a full page.
		cache.items.addAll(val.data.items);
		// полная страница с учётом отброшенных дублей
		cache.hasMore = val.data.items.size() == Limit - fakeCount;
	    } else
		cache.hasMore = false;
	    // The next page request will start after every item now held.
	    cache.offset = cache.items.size();// cache , а не Val
	    return cache;
	}
    }

    @Override
    protected DataResultRatingHistory sendSync(Object... args) throws InterruptedException {
	// get(i, args) supplies type, offset and limit in that order.
	String url = RatingHistory((Integer) get(0, args), (Integer) get(1, args), (Integer) get(2, args));
	DataResultRatingHistory res = RequestUtil.Load(
		getClass().getSimpleName(),
		DataResultRatingHistory.class,
		url,
		EMethod.Get, null, false,
		new StringLookup() {
		    @Override
		    public String getNewString(String val) {
			// ответ приходит массивом, оборачиваем его в объект
			return "{\"items\":" + val + "}";
		    }
		}, null, Core.INSTANCE.getToken().get(), true);
	// A null result or null items list skips this step; only first pages get hasMore and offset
	// here, and later pages get them in onMerge.
	if (res != null) {
	    if (res.items != null) {
		if (args[1].equals(0)) {
		    res.hasMore = res.items.size() == Limit;
		    res.offset = res.items.size();
		}
	    }
	}
	return res;
    }

    @Override
    protected int getCacheType() {
	return 2;
    }

    @Override
    protected int getDomainArgsCount() {
	return 1;
    }
}
