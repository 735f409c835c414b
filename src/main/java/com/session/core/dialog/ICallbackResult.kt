/*
 * Callback contract delivering a completed result of type D; the progress dialog helpers use it.
 */
package com.session.core.dialog

interface ICallbackResult<D>{
    fun onComplete(result: D)
}
