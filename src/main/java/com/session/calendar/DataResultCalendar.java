/*
 * Empty serializable type whose version id is a hash of a fixed string.
 */
package com.session.calendar;

import com.garraria.StringHash;

import java.io.Serializable;

public class DataResultCalendar implements Serializable
{
    static final long serialVersionUID = StringHash.Get("DataResultCalendar");
}
