/*
 * Runs several Requests as a chain of callbacks and makes sendSync wait for the chain to finish.
 * runRequest sends the first request whose argument is not NullArgs, and each success stores its
 * data and starts the next one. The shared count starts at the number of requests and drops by one
 * for each skipped or completed request. sendSync polls it every 20 ms until it reaches zero or
 * the thread is interrupted. An error sets count to zero and makes the result null.
 */
package com.garraria.updater;

import android.util.Log;

import java.io.Serializable;

public class MultiRequestQueue extends Request<DataMultiRequest> {
    Request[] requests;
    public MultiRequestQueue(String key, Request... requests) {
        super(DataMultiRequest.class, key);
        this.requests = requests;
    }


    @Override
    public Integer getToken(Object... args) {
        int hashcode = 0;
        for (Object object : args) {
            try {
                if (object != NullArgs)
                    hashcode += object instanceof Object[]
                            ? super.getToken((Object[]) object)
                            : object.hashCode();
                else
                    hashcode += 1;
            } catch (Exception e) {

                Log.e("token error", name + " " + args);
            }
        }

        return hashcode;
    }


    @Override
    protected DataMultiRequest sendSync(Object... args) {
        getToken(args);

        MultiRequestQueueState state = new MultiRequestQueueState(requests.length);
        state.count = requests.length;

        runRequest(0, state, args);

        // count and hasError are volatile so that this loop sees writes made from the callbacks.
        while(state.count != 0 && !Thread.currentThread().isInterrupted()){
            Request.sleep(20);
        }

        // Example: three requests with args (a, NullArgs, b) start count at 3. The first success
        // drops it to 2, skipping the middle request drops it to 1, and the last success drops it
        // to 0. The results are then returned with slot 1 null.
        return state.hasError || state.count != 0 ? null : new DataMultiRequest() {{
            results = state.results;
        }};
    }

    public static final Object[] EmptyArgs = new Object[0];
    /**
     * Matching is by identity, so only this exact array marks a position to skip; an equal-looking
     * empty array does not.
     */
    public static final Object[] NullArgs = new Object[0];

    public static Object[] Args(Object... os) {
        return os;
    }

    public static class MultiRequestQueueState
    {
        public MultiRequestQueueState(int total) {
            results = new Serializable[total];
        }

        public volatile int count = 0;
        public Serializable[] results;
        public volatile boolean hasError = false;
    }



    private void runRequest(int index, final MultiRequestQueueState state, final Object... args) {
        Object[] object = null;

        // Skip requests whose arguments are NullArgs
        for(; index < requests.length; index++){
            Object param = index < args.length ? args[index] : EmptyArgs;
            if(param != NullArgs) {
                object = !(param instanceof Object[]) ? Request.Args(param) : (Object[]) param;
                break;
            }
            else
                state.count--;
        }

        if(requests.length == index)
            return;
        final int nextIndex = index;
        requests[nextIndex].SendWithCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Response result) {
                state.results[nextIndex] = (Serializable) result.data;
                state.count--;
                if(nextIndex < MultiRequestQueue.this.requests.length - 1){
                    runRequest(nextIndex + 1, state, args);
                }
            }

            @Override
            public void onError(Response result) {
                state.hasError = true;
                state.count = 0;
            }
        }, object);
    }
}
