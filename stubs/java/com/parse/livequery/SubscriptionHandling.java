// Stand-in for Parse LiveQuery's SubscriptionHandling: the callback that receives a query's live events.
package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

public class SubscriptionHandling<T extends ParseObject> {

    public enum Event { CREATE, ENTER, UPDATE, LEAVE, DELETE }

    public interface HandleEventsCallback<T extends ParseObject> {
        void onEvents(ParseQuery<T> query, Event event, T object);
    }

    private HandleEventsCallback<T> callback;

    public SubscriptionHandling<T> handleEvents(HandleEventsCallback<T> callback) {
        this.callback = callback;
        return this;
    }
}
