/*
 * Holds string identifiers for the splash, token and main activities, plus optional user-data
 * tunnels. It also declares a cache-clearing call that returns a list of strings.
 */
package com.session.core.interfaces

import com.session.core.utils.IUserDataTunnel

interface IApplicationHelper {
    val splashActivity: String
    val tokenActivity: String
    val mainActivity: String
    val userDataTunnels: Array<IUserDataTunnel<*>>?
    fun clearUserCache(clearData: Boolean = true): ArrayList<String>
}
