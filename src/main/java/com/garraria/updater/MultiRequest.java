/*
 * Combines several Requests into one request whose arguments are positional. Element i goes to
 * request i, and a missing element counts as EmptyArgs. A NullArgs element skips that request, and
 * a non-array element is passed through Request.Args first. sendSync sends the requests one after
 * another with SendInline and stops at the first failure. getCacheData returns a result only if
 * every request that is not skipped has cached data, and getList joins the lists of those
 * sub-requests that are IListRequests.
 */
package com.garraria.updater;

import android.util.Log;

import com.garraria.ArgumentHasher;

import java.io.Serializable;
import java.util.ArrayList;

public class MultiRequest  extends Request<DataMultiRequest> implements IListRequest {
    Request[] requests;
    public MultiRequest(String key, Request... requests) {
        super(DataMultiRequest.class, key);
        this.requests = requests;
    }

    @Override
    public Object[] getUpdateArgs(Object... serviceArgs) {
        return serviceArgs;
    }


    @Override
    public boolean hasMore(Object... serviceArgs) {
        return false;
    }

    @Override
    public ArrayList<?> getList(Object... serviceArgs) {
        ArrayList arrayList = new ArrayList();
        int i=0;
        for(Request r : requests){
            Object object = i < serviceArgs.length ? serviceArgs[i] : Request.EmptyArgs;
            // Skipped positions and sub-requests that are not IListRequests add nothing to the
            // list.
            if(object != Request.NullArgs) {
                if (!(object instanceof Object[]))
                    object = Request.Args(object);

                if (r instanceof IListRequest)
                    arrayList.addAll(((IListRequest)r).getList((Object[]) object));
            }
            i++;
        }
        return arrayList;
    }

    @Override
    public Object[] getDownUpdateArgs(Object... serviceArgs) {
        return null;
    }


    /**
     * Example: args (a, NullArgs) give 0*31 + hash(a), then + 1. NullArgs adds 1 without the
     * multiply by 31, and an array element uses the superclass token for that array.
     */
    @Override
    public Integer getToken(Object... args) {
        int hashcode = 0;
        for (Object object : args) {
            try {
                if (object != Request.NullArgs) {
                    hashcode *= 31;
                    hashcode += object instanceof Object[]
                            ? super.getToken((Object[]) object)
                            : ArgumentHasher.Get(object);
                }
                else
                    hashcode += 1;
            } catch (Exception e) {

                // A failing element is only logged, and the multiply by 31 already applied for it
                // stays in the hash.
                Log.e("token error", name + " " + args);
            }
        }

        return hashcode;
    }

    @Override
    protected boolean isSuccess(Response<DataMultiRequest> result) {
        // Success is judged only by the combined error flag, not by each sub-request's status.
        return !result.data.hasError;
    }


    @Override
    public DataMultiRequest getCacheData(Object... args) {
        DataMultiRequest result = new DataMultiRequest();
        // Positions skipped with NullArgs stay null in results.
        result.results = new Serializable[requests.length];
        int i=0;
        for(Request r : requests){
            Object arg = i < args.length ? args[i] : Request.EmptyArgs;
            try {
                if (arg != Request.NullArgs) {
                    Object[] _arg = arg instanceof Object[] ? (Object[]) arg : Request.Args(arg);
                    Serializable cacheData = requests[i].getCacheData(_arg);
                    // A single missing cache entry means there is no combined cache result at all.
                    if (cacheData == null)
                        return null;
                    result.results[i] = cacheData;
                }
            }
            catch(Exception ex){
                Log.e("cache error", name + " " + args);

                return null;
            }
            i++;
        }
        return result;
    }

    @Override
    protected DataMultiRequest sendSync(Object... args) {

        getToken(args);

        MultiRequestState state = new MultiRequestState(requests.length);
        state.count = 0;
        int i=0;
        for(Request r : requests){
            Object object = i < args.length ? args[i] : Request.EmptyArgs;
            if(object != Request.NullArgs) {
                if (!(object instanceof Object[]))
                    object = Request.Args(object);

                Response requestResult = r.SendInline((Object[]) object);
                // On failure, the failed request's data is still kept if present. Later requests
                // are not sent, so their slots stay null.
                if(requestResult == null || !requestResult.isOk) {
                    if (requestResult != null && requestResult.data != null)
                        state.results[i] = (Serializable) requestResult.data;
                    state.hasError = true;
                    break;
                }
                else{
                    state.results[i] = (Serializable) requestResult.data;
                }
            }
            i++;
        }

        DataMultiRequest result = new DataMultiRequest();
        result.hasError = state.hasError;
        result.results = state.results;

        return result;
    }

    public static class MultiRequestState
    {
        public MultiRequestState(int total) {
            results = new Serializable[total];
        }

        public int count = 0;
        public Serializable[] results;
        public boolean hasError = false;
    }
}
