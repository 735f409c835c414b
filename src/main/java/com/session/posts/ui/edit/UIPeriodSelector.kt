/*
 * Lets the user pick a start and an end date-time through two side-by-side spinners. A click
 * records which spinner was pressed and opens a calendar dialog. The chosen day is kept in
 * callDate, and a time dialog is then shown through IPickerHelper. The picked time arrives later
 * as an event in handle, which is bound to EventsUtils on attach and unbound on detach. handle
 * merges the hours and minutes into callDate and writes the result to the clicked spinner; an end
 * time is taken only if it falls after the start.
 */
package com.session.posts.ui.edit

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.interfaces.IPickerHelper
import com.session.core.interfaces.coreUi
import com.session.core.ui.UISpinner
import com.session.core.utils.DateFormats
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import java.util.Calendar
import java.util.Date

@SuppressLint("ResourceType")
class UIPeriodSelector(context: Context, var dateFrom: Date? = null, var dateTo: Date? = null) :
        LinearLayout(context), EventsUtils.EventHandler {
    val spinnerDateFrom: UISpinner
    val spinnerDateTo: UISpinner

    /**
     * Set on click to the spinner's id, so handle knows which field the time event belongs to.
     */
    private var currentSpinnerId: Int? = null
    /**
     * Holds the day from the calendar dialog until the time event completes it.
     */
    internal var callDate: Date? = null

    init {

        spinnerDateFrom = UISpinner(context)
        // handle compares currentSpinnerId against the fixed ids 11 and 12 to choose which date to
        // set.
        spinnerDateFrom.id = 11
        spinnerDateFrom.setHintText(getStr("ui_posts_spinner_date_from_hint"))
        spinnerDateFrom.setupBlackColors()
        spinnerDateFrom.editor.isSingleLine = true
        spinnerDateFrom.editor.setPadding(0, RealSizes.d16, RealSizes.d16, RealSizes.d16)
        spinnerDateFrom.click {
            currentSpinnerId = spinnerDateFrom.id
            // The current start date is read when the spinner is clicked
            coreUi.showDialogCalendar(context, this@UIPeriodSelector.dateFrom) { date ->
                callDate = date
                var pickerHelper = Helpers.get<IPickerHelper>(IPickerHelper::class.java)
                // If no IPickerHelper is registered, no time dialog opens and handle never runs
                // for this pick.
                pickerHelper?.showTimeDialog(context)
            }
        }
        // Initial dates from the constructor are shown as text; a null date leaves the field
        // empty.
        if (dateFrom != null)
            spinnerDateFrom.editor.setText(DateFormats.getDateTimeStr(dateFrom))

        spinnerDateTo = UISpinner(context)
        spinnerDateTo.id = 12
        spinnerDateTo.setHintText(getStr("ui_posts_spinner_date_to_hint"))
        spinnerDateTo.setupBlackColors()
        spinnerDateTo.editor.isSingleLine = true
        spinnerDateTo.editor.setPadding(0, RealSizes.d16, RealSizes.d16, RealSizes.d16)
        spinnerDateTo.click {
            currentSpinnerId = spinnerDateTo.id
            coreUi.showDialogCalendar(context, this@UIPeriodSelector.dateTo) { date ->
                callDate = date
                var pickerHelper = Helpers.get<IPickerHelper>(IPickerHelper::class.java)
                pickerHelper?.showTimeDialog(context)
            }
        }
        if (dateTo != null)
            spinnerDateTo.editor.setText(DateFormats.getDateTimeStr(dateTo))



        orientation = LinearLayout.HORIZONTAL
        addView(spinnerDateFrom, LPL.createMW().weight(1f).marginRight(RealSizes.d8).get())
        addView(spinnerDateTo, LPL.createMW().weight(1f).marginLeft(RealSizes.d8).get())
    }

    override fun handle(int: Int, data: Any?) {
        if (int == IPickerHelper.eventTimeSet) {
            // data must be a Date; any other value makes the cast throw before the null check
            // below.
            val time = data as Date
            if (callDate == null)
                return
            // Keep the picked day and take hours and minutes from the time picker
            var calendar = Calendar.getInstance()
            calendar.time = callDate
            var timeCalendar = Calendar.getInstance()
            timeCalendar.time = time
            // For example, a picked day at 00:00 and a time of 14:30 give that day at 14:30;
            // seconds and milliseconds stay as they were in callDate.
            calendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY))
            calendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE))
            callDate=calendar.time
            // With no spinner recorded, callDate keeps the merged time but neither field changes.
            if (currentSpinnerId == null)
                return


            var idFrom = spinnerDateFrom.id
            var idTo = spinnerDateTo.id
            if (currentSpinnerId!! == idFrom) {
                dateFrom = calendar.time;
                spinnerDateFrom.editor.error = null
                spinnerDateFrom.editor.setText(DateFormats.getDateTimeStr(callDate))
            } else if (currentSpinnerId!! == idTo) {
                // The end must be strictly after the start. With no start set, or an equal or
                // earlier time, dateTo stays unchanged and the field gets an empty error.
                if (dateFrom != null && calendar.time.after(dateFrom)) {
                    dateTo = calendar.time;
                    spinnerDateTo.editor.error = null
                    spinnerDateTo.editor.setText(DateFormats.getDateTimeStr(callDate))
                } else
                    spinnerDateTo.editor.error = ""
            }

        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventsUtils.Bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventsUtils.Unbind(this)
    }

    /**
     * Replaces both dates directly, without the start-before-end check that handle applies.
     */
    public fun setData(dateFrom: Date?, dateTo: Date?) {
        this.dateFrom = dateFrom
        this.dateTo = dateTo

        spinnerDateFrom.editor.setText(DateFormats.getDateTimeStr(dateFrom))
        spinnerDateTo.editor.setText(DateFormats.getDateTimeStr(dateTo))
    }
}
