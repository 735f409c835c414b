/*
 * Click handler that opens the phone login route, whatever view was clicked.
 */
package com.session.maps.ui

import com.session.core.extensions.ViewClickObject
import com.session.core.runUrl

internal class LoginPhoneClick : (ViewClickObject) -> Unit {
    override fun invoke(click: ViewClickObject) {
        "/login/phone".runUrl()
    }
}
