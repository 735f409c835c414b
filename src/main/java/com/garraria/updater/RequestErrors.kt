package com.garraria.updater

import java.util.WeakHashMap

/**
 * Turns a response into the error text shown to the user; null means no error. Set by the app.
 */
var responseProvider: ((Request.Response<*>?) -> String?)? = null
    private set

/**
 * Turns a response into its status code. Set by the app.
 */
var responseProviderCode: ((Request.Response<*>?) -> Int?)? = null
    private set

fun setResponseProvider(provider: (Request.Response<*>?) -> String?) {
    responseProvider = provider
}

fun setResponseProviderCode(provider: (Request.Response<*>?) -> Int?) {
    responseProviderCode = provider
}

/**
 * Last response of each request, by the token of its arguments and by the token of its domain
 * arguments. Written on the main thread when a request ends.
 */
private val lastByToken = WeakHashMap<Request<*>, HashMap<Int, Request.Response<*>>>()
private val lastByDomain = WeakHashMap<Request<*>, HashMap<Int, Request.Response<*>>>()

fun setLastResponse(request: Request<*>, args: Array<out Any?>, response: Request.Response<*>) {
    synchronized(lastByToken) {
        lastByToken.getOrPut(request) { HashMap() }[request.getToken(*args)] = response
        lastByDomain.getOrPut(request) { HashMap() }[request.getDomainToken(*args)] = response
    }
}

/**
 * Error text of the last response to these arguments, or null when it succeeded or none came yet.
 */
fun Request<*>.getLastErrorString(vararg args: Any?): String? {
    val response = synchronized(lastByToken) { lastByToken[this]?.get(getToken(*getFullArgs(args))) } ?: return null
    return responseProvider?.invoke(response)
}

@JvmName("getLastErrorStringOf")
fun getLastErrorString(request: Request<*>, vararg args: Any?): String? = request.getLastErrorString(*args)

/**
 * Like getLastErrorString, but matches any response whose domain arguments are the same, so a
 * later page of a list reports the error of the list.
 */
fun Request<*>.getLastErrorStringForDomain(vararg args: Any?): String? {
    val response = synchronized(lastByToken) { lastByDomain[this]?.get(getDomainToken(*getFullArgs(args))) } ?: return null
    return responseProvider?.invoke(response)
}

/**
 * True when the event is this request's success event and its response was sent with these
 * arguments.
 */
fun Request<*>.hasSuccessEvent(event: Int?, data: Any?, vararg args: Any?): Boolean {
    if (!hasOKEvent(event)) return false
    val response = data as? Request.Response<*> ?: return false
    return response.token == getToken(*getFullArgs(args))
}

@JvmName("hasSuccessEventArgs")
fun Request<*>.hasSuccessEvent(event: Int?, data: Any?, args: Array<out Any?>): Boolean = hasSuccessEvent(event, data, *args)

@JvmName("hasSuccessEventOf")
fun hasSuccessEvent(request: Request<*>, event: Int?, data: Any?, args: Array<out Any?>): Boolean = request.hasSuccessEvent(event, data, *args)
