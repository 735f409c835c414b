/*
 * Maps a URL to a proxy URL, and the result may be null.
 */
package com.session.core.interfaces

interface IProxyCacheHelper {
    fun getProxyUrl(url: String): String?
}
