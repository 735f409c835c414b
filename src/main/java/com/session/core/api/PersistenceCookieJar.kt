/*
 * Keeps cookies in a list in memory, shared by both calls and guarded by synchronizing on that
 * list. Saving replaces any cookie with the same name, domain and path. Loading drops expired
 * cookies and returns those that match the URL.
 */
package com.session.core.api

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class PersistenceCookieJar : CookieJar {
    val cache = mutableListOf<Cookie>()

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val removeList = mutableListOf<Cookie>()
        val list = mutableListOf<Cookie>()
        synchronized(cache) {
            for (cookie in cache) {
                // Expired cookies are collected first and removed after the loop, so the list is
                // not changed while it is being iterated.
                if (cookie.expiresAt < System.currentTimeMillis()) {
                    removeList.add(cookie)
                } else if (cookie.matches(url)) {
                    list.add(cookie)
                }
            }
            cache.removeAll(removeList)
        }
        return list
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        synchronized(cache) {
            cache.removeAll { old ->
                cookies.any { it.name == old.name && it.domain == old.domain && it.path == old.path }
            }
            cache.addAll(cookies)
        }
    }
}
