/*
 * Contract for a user-search dialog whose callback receives two strings and a DataResultDynamic.
 */
package com.session.core.interfaces

import android.content.Context
import com.garraria.updater.DataResultDynamic

interface ILoyaltyFormHelper {

    fun showSearchUserDialog(context: Context, callback: (String, String, DataResultDynamic) -> Unit)
}
