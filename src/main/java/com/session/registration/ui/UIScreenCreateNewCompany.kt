/*
 * Screen for creating a company. It sets create mode and loads the same request with the language
 * code. Instead of the full response, it builds a fresh result that copies only the city and, if
 * present, the phone list. The countries data passes through unchanged.
 */
package com.session.registration.ui

import android.content.Context

import com.session.core.components.setRequest
import com.session.core.data.DataCountries
import com.session.core.utils.Language
import com.garraria.updater.DataPairRequest
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

class UIScreenCreateNewCompany(context: Context, callback: (() -> Unit)? = null) : BaseUIScreenCreateCompany(context, callback) {

    override fun getInAppUrl(): String {
        return "/company/new"
    }

    init {
        isCreateMode = true
        setRequest(requestScreen, Request.Args(Language.code(), Request.EmptyArgs)) { data ->
            onSetValue(DataPairRequest<DataCountries, DataResultDynamic>(
                    data.data1,
                    DataResultDynamic().let {
                        // Assumes data2 is present. A null here throws rather than leaving the
                        // form empty.
                        it.setString(data.data2!!.getString(null, "city"), "city")
                        // When there is no phone list, the new result simply has no phone_list
                        // entry.
                        data.data2!!.getJSONArray(null, "phone_list")?.let { phones ->
                            it.setJSONArray(phones, "phone_list")
                        }
                        it
                    },
                    false))
        }.setShowCacheUntilProgress(true)
    }
}
