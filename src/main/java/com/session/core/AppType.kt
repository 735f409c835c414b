/*
 * Finds which of four packaged apps is running by comparing each entry's package name with the
 * installed package name, and caches the match lazily. It also sorts the types into client and
 * kickbacks groups.
 */
package com.session.core

import com.garraria.AppInfo

enum class AppType(val packageName: String) {
    SESSIA("com.sessia"),
    BUSINESS("com.sessia.business"),
    KICKBACKS("com.sessia.kickbacks"),
    EVOTOR("com.sessia.evotor");

    companion object {
        @JvmStatic
        val current by lazy {
            // first throws NoSuchElementException when no entry matches the package name.
            values().first { it.isCurrent }
        }
        val Current @JvmName("Current") get() = current
        @JvmName("getCurrentType") fun getCurrent() = current
    }

    val isCurrent by lazy { AppInfo.getPackageName() == packageName }

    @JvmName("isCurrentType") fun isCurrent() = isCurrent
    val isClient @JvmName("isClientType") get() = isClient()
    val isKicksbacksApp @JvmName("isKicksbacksAppType") get() = isKicksbacksApp()

    /**
     * BUSINESS counts as a kickbacks app but not a client, while KICKBACKS counts as both.
     */
    fun isClient() = this != BUSINESS
    fun isMainClient() = this == SESSIA
    fun isKicksbacksApp() = this == BUSINESS || this == KICKBACKS
}
