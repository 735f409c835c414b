/*
 * Opens the date picker after a delayed click, preset to the screen's bornDate;
 * UIScreenProfile.handle applies the chosen date when IPickerHelper.eventDateSet arrives.
 */
package com.session.registration.ui

import android.content.Context
import com.session.core.utils.OnDelayedClick
import com.session.core.interfaces.IPickerHelper
import com.garraria.modules.Helpers

class BornDateClickListener(private val context: Context, private val screen: UIScreenProfile) : OnDelayedClick(){
	override fun onDelayClick() {
        Helpers.get(IPickerHelper::class.java)?.showDateDialog(context, screen.bornDate)
    }
}
