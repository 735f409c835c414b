/*
 * A shell icon that logs the user out after confirmation. Clicking it opens a DialogMessage with
 * OK and Cancel, both labelled in upper case under the default locale. OK hides the dialog, clears
 * the user cache with the reason "logout", and then starts the splash screen from the clicked
 * view's context. Cancel only hides the dialog.
 */
package com.session.core.data

import com.session.core.Core
import com.session.core.dialog.DialogMessage
import com.session.core.ui.shell.DataShellIcon
import com.session.core.utils.CoreStarter
import com.session.core.utils.OnDelayedClick
import com.garraria.RealSizes
import com.garraria.StringResources
import java.util.Locale

class DataLogoutShellIcon() : DataShellIcon("ic_appexit_svg", { view ->
    val message = DialogMessage(view.context)
    message.setMessage(StringResources.getStr("exit"),
            StringResources.getStr("exit_question"), true,
            StringResources.getStr("ok").uppercase(Locale.getDefault()), object: OnDelayedClick() {
        override fun onDelayClick() {
            // The dialog is hidden first so that it is gone before the cache is cleared and the
            // splash screen starts.
            message.hide()
            Core.cleanUserCache(reason = "logout")
            CoreStarter.Splash(view.context)
        }
    }, StringResources.getStr("cancel").uppercase(Locale.getDefault()),  object: OnDelayedClick(){
        override fun onDelayClick() {
            message.hide()
        }
    })
    message.show()
}) {
    // Adjusts how the shared exit icon is drawn: it is scaled up, sized to d25 and shifted left by
    // d1.
    init {
        svgScale = 2.0
        iconSize = RealSizes.d25
        xOffset = -RealSizes.d1
    }
}
