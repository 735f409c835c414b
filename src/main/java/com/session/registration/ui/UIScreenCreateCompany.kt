/*
 * Company screen that loads requestScreen with the current language code and passes results to
 * onSetValue. It keeps showing cached data until progress appears.
 */
package com.session.registration.ui

import android.content.Context

import com.session.core.components.setRequest
import com.session.core.utils.Language
import com.garraria.updater.Request

class UIScreenCreateCompany(context: Context, callback: (() -> Unit)? = null) : BaseUIScreenCreateCompany(context, callback) {
    init {
        setRequest(requestScreen, Request.Args(Language.code(), Request.EmptyArgs), ::onSetValue).setShowCacheUntilProgress(true)
    }

    override fun getInAppUrl(): String {
        return "/company"
    }
}
