/*
 * Exposes the registration and login request objects, each built lazily on first access, plus
 * helpers that pack reminder arguments into arrays.
 */
package com.session.api

import com.session.api.other.RequestCodeSend
import com.session.api.other.RequestLogin
import com.session.api.other.RequestPhoneSend
import com.session.api.other.RequestRemindPassword
import com.session.core.interfaces.IRegistrationApi

class RegistrationApi: IRegistrationApi {

    override val requestRemindPassword by lazy {RequestRemindPassword()}
    override val requestPhoneSend by lazy {RequestPhoneSend()}
    override val requestLogin by lazy {RequestLogin()}
    override val requestCodeSend by lazy {RequestCodeSend()}


    override fun argsRequestRemindPassword(email: String?): Array<Any?> {
        return arrayOf(email)
    }

    /**
     * This overload keeps the order code, phone, email, so callers must pass the values in that
     * order.
     */
    override fun argsRequestRemindPassword(code: String?, phone: String?, email: String?): Array<Any?> {
        return arrayOf(code, phone, email)
    }


}
