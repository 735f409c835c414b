/*
 * Adapts a Parse save callback to a Kotlin function. When the save finishes, done hands the stored
 * function and the exception, null on success, to ModuleLoader.invokeSendParseCallback.
 */
package com.session.parse;

import com.parse.ParseException;
import com.parse.SaveCallback;

import kotlin.jvm.functions.Function1;

public final class ModuleLoaderCallback implements SaveCallback {
    public ModuleLoaderCallback(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void done(ParseException e) {
        ModuleLoader.invokeSendParseCallback(this.callback, e);
    }

    public final Function1 callback;
}
