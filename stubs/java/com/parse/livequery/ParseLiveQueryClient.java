// Stand-in for Parse LiveQuery's client: no live-query socket server here, so subscriptions are kept but no server events arrive.
package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParseLiveQueryClient {

    public static class Factory {
        private static ParseLiveQueryClient client;

        public static synchronized ParseLiveQueryClient getClient() {
            if (client == null) client = new ParseLiveQueryClient();
            return client;
        }
    }

    private final Map<ParseQuery<?>, SubscriptionHandling<?>> subscriptions = new LinkedHashMap<>();

    /**
     * Does nothing here; the library's client opens its socket connection to the LiveQuery server.
     */
    public void connectIfNeeded() {
    }

    public synchronized <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        SubscriptionHandling<T> handling = new SubscriptionHandling<>();
        subscriptions.put(query, handling);
        return handling;
    }

    public synchronized <T extends ParseObject> void unsubscribe(ParseQuery<T> query) {
        subscriptions.remove(query);
    }
}
