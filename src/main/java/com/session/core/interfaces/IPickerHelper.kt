/*
 * Declares date and time picker dialogs. The companion holds two event identifiers, one for each
 * picker, each built from its own fixed string key.
 */
package com.session.core.interfaces

import android.content.Context
import com.garraria.EventsUtils
import java.util.Date

interface IPickerHelper {

    fun showDateDialog(context: Context, date: Date?)

    fun showTimeDialog(context: Context)

    companion object {
        val eventDateSet = EventsUtils.Id("IPickerHelper_EventDateSet")
        val eventTimeSet = EventsUtils.Id("IPickerHelper_EventTimeSet")
    }
}
