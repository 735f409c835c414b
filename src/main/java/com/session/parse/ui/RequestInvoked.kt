/*
 * A request whose URL, container and method come from plain mutable fields, returned as they are,
 * ignoring the call arguments. The method defaults to Get.
 */
package com.session.parse.ui

import androidx.annotation.Keep
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod

@Keep
class RequestInvoked : RequestDynamic() {
    var url_: String = ""
    override fun getUrl(vararg args: Any?): String {
        return url_
    }

    var container_: Any? = null
    override fun getContainer(vararg args: Any?): Any? {
        return container_
    }

    var method_: EMethod = EMethod.Get
    override fun getMethod(vararg args: Any?): EMethod {
        return method_
    }
}
