package com.session.parse;

import com.parse.ParseException;
import com.parse.SaveCallback;

import i.f0.c.l_2;

public final class ModuleLoaderCallback implements SaveCallback {
    public ModuleLoaderCallback(l_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void done(ParseException e) {
        ModuleLoader.invokeSendParseCallback(this.callback, e);
    }

    public final l_2 callback;
}
