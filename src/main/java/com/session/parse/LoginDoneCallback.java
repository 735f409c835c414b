/*
 * Stateless login completion adapter, shared through the single INSTANCE because the private
 * constructor blocks other instances; each call hands the returned user and error to
 * SettingsHelper$List$10$1$1.onLoginFinished.
 */
package com.session.parse;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

public final class LoginDoneCallback implements LogInCallback {
    public static final LoginDoneCallback INSTANCE = new LoginDoneCallback();

    private LoginDoneCallback() {
    }

    /**
     * @see SettingsHelper$List$10$1$1.onLoginFinished
     */
    @Override
    public final void done(ParseUser parseUser, ParseException parseException) {
        SettingsHelper$List$10$1$1.onLoginFinished(parseUser, parseException);
    }
}
