/*
 * Builds a pick panel View, and the callback receives a DataPickFile or null.
 */
package com.session.core.interfaces

import android.content.Context
import android.view.View
import com.session.core.utils.PickFileUtils

interface IPhotoPickerHelper {
    class Settings {

    }

    fun createPickPanel(context: Context, settings: Settings = Settings(), callback: (PickFileUtils.DataPickFile?) -> Unit) : View

}
