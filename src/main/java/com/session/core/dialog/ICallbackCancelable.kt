/*
 * Callback contract reporting either cancellation or completion with a result of type D.
 */
package com.session.core.dialog

interface ICallbackCancelable<D> {
    fun onCancel()
    fun onComplete(result: D)
}
