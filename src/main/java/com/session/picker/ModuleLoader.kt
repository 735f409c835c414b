/*
 * Registers itself in Helpers under the IPickerHelper class name when loaded, then opens date or
 * time picker dialogs when callers ask.
 */
package com.session.picker

import android.content.Context
import androidx.annotation.Keep
import com.session.core.interfaces.IPickerHelper
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader
import java.util.Date

@Keep
class ModuleLoader : IModuleLoader(), IPickerHelper {
    override fun getName(): String = "Picker"
    override fun onLoad() {
        super.onLoad()
        Helpers.register(IPickerHelper::class.java.name, this)
    }
    override fun showDateDialog(context: Context, date: Date?) {
        // setDate is called only for a non-null date, so a null date leaves the dialog at its own
        // starting value.
        com.session.picker.DialogDatePicker(context).also { if (date != null)it.setDate(date) }.show()
    }
    override fun showTimeDialog(context: Context) {
        com.session.picker.DialogTimePicker(context).show()
    }
}
