/*
 * Declares login, phone send, code send and password remind requests. Default builders pack the
 * remind arguments.
 */
package com.session.core.interfaces

import com.session.core.api.RequestDynamic
import com.session.core.data.DataResultCodeSend
import com.session.core.data.DataResultPhoneSend
import com.garraria.updater.Request

interface IRegistrationApi {

    /**
     * Default body wraps the phone alone in a one-element array, null included.
     */
    fun argsRequestRemindPassword(phone :String?): Array<Any?> = arrayOf(phone)

    /**
     * Overload packs phone, first and second into a three-element array in that order.
     */
    fun argsRequestRemindPassword(phone: String?, first: String?, second: String?): Array<Any?> = arrayOf(phone, first,second)
    val requestRemindPassword: RequestDynamic

    val requestLogin: Request<DataResultPhoneSend>
    val requestPhoneSend: Request<DataResultPhoneSend>
    val requestCodeSend: Request<DataResultCodeSend>
}
