/*
 * Runs a Request inside a ProgressDialogView and hands back its result, either through a callback
 * or by suspending a coroutine. The callback variants register the dialog with the shared progress
 * tracker and forward onComplete straight to the caller. The variant without a context uses the
 * current activity, or the application when there is none. The suspend variant stores the success
 * result or the error response data, and resumes only when the dialog closes. The JvmName wrappers
 * expose the extension functions as plain top-level calls.
 */
package com.session.core.dialog

import android.content.Context

import com.session.core.BaseApp
import com.session.core.interfaces.getSessiaProgress
import com.garraria.updater.Request

import java.io.Serializable

import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

fun <D: Serializable> Request<D>.showProgress(context: Context, args:Array<out Any?>,callback:(D)->Unit):ProgressDialogView<D>{
    return ProgressDialogView<D>(context).apply {
        // The dialog is registered with the progress tracker, using 100, before setData receives
        // the request.
        getSessiaProgress().registerProgressView(this,100)
        setData(null,
            this@showProgress,args
            ,object:ICallbackResult<D>{
                override fun onComplete(result: D) {
                    callback(result)
                }
            },null)
    }.apply{ show() }
}

/**
 * The coroutine resumes only from the close callback, so the caller continues after the dialog is
 * dismissed, not at the moment a result arrives.
 */
suspend inline fun <reified D: Serializable> Request<D>.showProgressAsync(context: Context, title: String?, args:Array<out Any?>): D {
    return suspendCoroutine{continuation->
        ProgressDialogView<D>(context).apply {
            var needResume:D?=null
            var resumed=false
            setData(title,
                this@showProgressAsync,args
                ,object:ICallbackResult<D>{
                    override fun onComplete(result: D) {
                        needResume=result
                    }
                },null)
            // When error response data is present, it is stored the same way as a success, so the
            // suspended caller receives it as a normal return value.
            setOnError{
                needResume=it.data
                false
            }
            setCloseCallback(object:AbstractDialogView.ICloseCallback{
                override fun onClose() {
                    // If nothing was stored, including null error data, the coroutine is
                    // resumed with a CancellationException.
                    // A second close cannot resume again, which would throw IllegalStateException.
                    if (resumed) return
                    resumed=true
                    val value=needResume
                    needResume=null
                    if (value!=null) continuation.resume(value)
                    else continuation.resumeWithException(CancellationException("Closed without a result"))
                }
            })
        }.apply{ show() }
    }
}

@JvmName("showProgressAsyncFor")
suspend inline fun <reified D: Serializable> showProgressAsync(request: Request<D>, context: Context, title: String?, args: Array<out Any?>): D =
    request.showProgressAsync(context, title, args)

fun <D: Serializable> Request<D>.showProgress(args:Array<out Any?>,callback:(D)->Unit):ProgressDialogView<D>{
    // BaseApp.current is used only when no activity is current.
    return ProgressDialogView<D>(BaseApp.currentActivity ?: BaseApp.current).apply {
        getSessiaProgress().registerProgressView(this,100)
        setData(null,
            this@showProgress,args
            ,object:ICallbackResult<D>{
                override fun onComplete(result: D) {
                    callback(result)
                }
            },null)
    }.apply{ show() }
}

@JvmName("showProgressFor") fun <D: Serializable> showProgress(request: Request<D>, args: Array<out Any?>, callback: (D)->Unit): ProgressDialogView<D> = request.showProgress(args, callback)

@JvmName("showProgressForContext") fun <D: Serializable> showProgress(request: Request<D>, context: Context, args: Array<out Any?>, callback: (D)->Unit): ProgressDialogView<D> = request.showProgress(context, args, callback)
