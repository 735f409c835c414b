/*
 * Lets callers build the partner registration screen from a country, a phone string and options,
 * and resolves the helper in two ways.
 */
package com.session.core.interfaces

import android.content.Context
import android.view.View
import com.session.core.data.DataCountries
import com.garraria.modules.Helpers

interface IPartnerRegistrationHelper {
    fun createScreenReqPartner(context: Context, data: DataPartnerRegister): View

    class DataPartnerRegister(
            val dataCountry: DataCountries.DataCountry?,
            val phoneStr: String?,
            val fillProfile: Boolean = true,
            val partOfInviteScreen: Boolean = false,
            val callback: ((String) -> Unit)? = null
    )
}

/**
 * The !! throws on first read when no helper exists, while PartnerRegistrationOpt gives null
 * instead. Both properties cache their first result.
 */
val PartnerRegistration: IPartnerRegistrationHelper by lazy {
    Helpers.get(IPartnerRegistrationHelper::class.java)!!
}

val PartnerRegistrationOpt: IPartnerRegistrationHelper? by lazy {
    Helpers.get(IPartnerRegistrationHelper::class.java)
}
