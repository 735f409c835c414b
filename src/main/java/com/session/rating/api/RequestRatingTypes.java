/*
 * Loads per-type rating sums from rating_type_sum and exposes them as one non-paged list. A
 * Boolean first argument can limit the sums to the last month. The bare JSON array response is
 * wrapped under "types" before parsing. Update calls pass EmptyArgs, there are no next-page
 * arguments and hasMore is always false.
 */
package com.session.rating.api;

import com.session.core.Core;
import com.session.core.CoreConst;
import com.session.core.api.RequestUtil;
import com.session.rating.DataResultRatingTypes;
import com.garraria.updater.EMethod;
import com.garraria.updater.IListRequest;
import com.garraria.updater.Request;
import com.garraria.updater.StringLookup;

import java.util.ArrayList;

public class RequestRatingTypes extends Request<DataResultRatingTypes> implements IListRequest {

    public RequestRatingTypes() {
	super(DataResultRatingTypes.class, "RatingTypes");
    }

    public static final String RatingTypes(boolean lastMonth) {
	// With lastMonth true the URL ends in "rating_type_sum?lastMonth=1"; with false it has no
	// query string.
	String type = lastMonth ? "?lastMonth=1" : "";
	return CoreConst.Domain() + "users/rating_type_sum" + type;
    }

    @Override
    public ArrayList<?> getList(Object... args) {
	ArrayList<Object> result = new ArrayList();
	// The cache is read without arguments; when nothing is cached the list comes back empty.
	if (hasCache())
	    result.addAll(getCacheData().types);
	return result;
    }

    @Override
    public Object[] getUpdateArgs(Object... args) {
	return EmptyArgs;
    }

    @Override
    protected boolean isNeedSave(Object... args) {
	return false;
    }

    @Override
    protected boolean isSuccess(Response<DataResultRatingTypes> response) {
	return response.data.isHttpOk();
    }

    @Override
    protected DataResultRatingTypes sendSync(Object... args) throws InterruptedException {
	// args[0] must be a Boolean, since it is cast directly.
	String url = RatingTypes((Boolean) args[0]);
	return RequestUtil.Load(
	    getClass().getSimpleName(),
	    DataResultRatingTypes.class,
	    url,
	    EMethod.Get, null, false,
	    new StringLookup() {
		@Override
		public String getNewString(String val) {
		    // ответ приходит массивом, оборачиваем его в объект
		    return "{\"types\":" + val + "}";
		}
	    }, null, Core.INSTANCE.getToken().get(), true);
    }

    @Override
    protected int getCacheType() {
	return 2;
    }

    @Override
    protected int getDomainArgsCount() {
	return 1;
    }

    @Override
    public Object[] getDownUpdateArgs(Object... args) {
	// The list has no paging, so there is no next-page argument set.
	return null;
    }

    @Override
    public boolean hasMore(Object... args) {
	return false;
    }
}
