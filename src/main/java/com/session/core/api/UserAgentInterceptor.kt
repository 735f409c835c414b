/*
 * Adds a User-Agent header from AppInfo to each outgoing OkHttp request, replacing any header of
 * that name, and passes the rebuilt request down the chain.
 */
package com.session.core.api

import com.garraria.AppInfo
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val userAgent = AppInfo.getUserAgent()
        val requestWithUserAgent = original
                .newBuilder()
                .header("User-Agent", userAgent)
                .build()
        return chain.proceed(requestWithUserAgent)
    }
}
