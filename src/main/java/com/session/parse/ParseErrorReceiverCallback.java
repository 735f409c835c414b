/*
 * Bridges a Parse find completion back to the ParseErrorAlarmReceiver given at construction,
 * handing the fetched object list and any error to its onErrorHistoryFetched method; the receiver
 * reference is fixed once set.
 */
package com.session.parse;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;


import java.util.List;

public final class ParseErrorReceiverCallback implements FindCallback<ParseObject> {
    public final ParseErrorAlarmReceiver alarmReceiver;

    public ParseErrorReceiverCallback(ParseErrorAlarmReceiver alarmReceiver) {
        this.alarmReceiver = alarmReceiver;
    }

    /**
     * @see ParseErrorAlarmReceiver.onReceive
     */
    @Override
    public final void done(List<ParseObject> list, ParseException e) {
        this.alarmReceiver.onErrorHistoryFetched(list, e);

    }
}
