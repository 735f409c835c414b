/*
 * Adds an options group, titled by the "additional_options" string and sorted at 16, holding one
 * "privacy" entry that runs "/privacy", the same in-app URL that UIScreenPrivacySettings reports.
 */
package com.session.privacy.plugins

import androidx.annotation.Keep
import com.session.core.extensions.getStr
import com.session.core.interfaces.DataItemOption
import com.session.core.interfaces.IMySessiaPlugin
import com.session.core.runUrl

@Keep
class ClientMySessiaPrivacyPlugin: IMySessiaPlugin() {

    override val title: String
        get() = "additional_options".getStr()

    override val sort: Int
        get() = 16

    override fun getOptions(list: ArrayList<Any?>) {
        list += DataItemOption(text = "privacy".getStr()) {
            "/privacy".runUrl()
        }
    }

}
