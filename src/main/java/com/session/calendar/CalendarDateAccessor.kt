package com.session.calendar

import android.widget.RelativeLayout

/**
 * Only subclasses can construct this. It passes a null Context to RelativeLayout.
 */
class CalendarDateAccessor protected constructor()
    : RelativeLayout(null)
{
}
