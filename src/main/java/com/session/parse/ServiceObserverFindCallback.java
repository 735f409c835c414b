/*
 * Stateless query completion adapter reached only through INSTANCE, since the constructor is
 * private; it forwards the raw result list and any error to
 * ParseLifeviewHelper$serviceObserver$1.onMemberIdQueried without inspecting either.
 */
package com.session.parse;

import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

public final class ServiceObserverFindCallback implements FindCallback {
    public static final ServiceObserverFindCallback INSTANCE = new ServiceObserverFindCallback();

    private ServiceObserverFindCallback() {
    }

    /**
     * @see ParseLifeviewHelper$serviceObserver$1.onMemberIdQueried
     */
    @Override
    public final void done(List list, ParseException exception) {
        ParseLifeviewHelper$serviceObserver$1.onMemberIdQueried(list, exception);
    }
}
