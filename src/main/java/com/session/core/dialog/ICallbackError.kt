/*
 * Callback contract receiving the dialog view and a possibly null request response on error.
 */
package com.session.core.dialog

import com.garraria.updater.Request

interface ICallbackError<D> {
    fun onError(view:AbstractDialogView,error: Request.Response<D>?)
}
