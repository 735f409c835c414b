/*
 * Shows a dialog with the given title and text and an upper-cased OK button, using the current
 * shell's context.
 */
package com.session.core.runnable

import androidx.annotation.Keep
import com.session.core.Urls
import com.session.core.dialog.DialogMessage
import com.garraria.ScreenUtils
import java.util.Locale

@Keep
class RunnablePrivate(val title: String, val text: String) : Runnable {
    override fun run() {
        // Requires Urls.runnedShell to be set, otherwise the !! throws.
        val message = DialogMessage(Urls.runnedShell!!.context)
        message.setMessage(title, text, false, ScreenUtils.getStr("ok").uppercase(Locale.getDefault()), null)
        message.show()
    }
}
