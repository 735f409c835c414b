/*
 * Screen tied to one URL: it reports that URL as its in-app URL, shows it as text and logs it as
 * an "ErrorUrl" event when created.
 */
package com.session.core

import android.content.Context
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIText
import com.garraria.Logger

class UIScreenUrlError(context:Context, val url:String) : BaseScreen(context){
    override fun getInAppUrl(): String = url
    init {
        getUIText().text = url
        Logger.send("ErrorUrl", url, "UIScreenDumb")
    }
}
