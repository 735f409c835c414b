/*
 * Wraps a Parse get callback so the screen and task array given at construction reach the screen's
 * static saveArrayAfterAdd along with the fetched object and any error. The untyped done call
 * casts its arguments and forwards them through onObjectFetched.
 */
package com.session.parse.ui;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.garraria.jsonobj.JSONArray;

public final class ParseDeleteCallback implements GetCallback {
    public final UIScreenParseDeleteTasks screen;
    public final JSONArray tasks;

    public ParseDeleteCallback(final UIScreenParseDeleteTasks parseDeleteTasksScreenDelegate, JSONArray array) {
        super();
        tasks = array;
        screen = parseDeleteTasksScreenDelegate;
    }

    public final void onObjectFetched(ParseObject object, ParseException e) {
        UIScreenParseDeleteTasks.saveArrayAfterAdd(screen, tasks, object, e);
    }

    @Override
    public final void done(Object o, Throwable e) {
        // A null object or a null error passes through these casts unchanged, so a failed fetch
        // still reaches the screen with its exception.
        onObjectFetched((ParseObject) o, (ParseException) e);
    }
}
