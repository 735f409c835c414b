/*
 * Stateless save completion adapter used through the single INSTANCE; each finished save passes
 * its error, null on success, to ParseLogHelper$sendMemberId$1.resetMemberIdOnError.
 */
package com.session.parse;

import com.parse.ParseException;
import com.parse.SaveCallback;

public final class SendMemberIdCallback implements SaveCallback {

    public static final SendMemberIdCallback INSTANCE = new SendMemberIdCallback();

    private SendMemberIdCallback() {
    }

    /**
     * @see ParseLogHelper$sendMemberId$1.resetMemberIdOnError
     */
    public final void done(ParseException exception) {
        ParseLogHelper$sendMemberId$1.resetMemberIdOnError(exception);
    }
}
