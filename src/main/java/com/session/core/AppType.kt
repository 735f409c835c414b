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
            // Throws NoSuchElementException if the package name matches no entry.
            values().first { it.isCurrent }
        }
    }

    /**
     * Compared once, and the result is cached per entry.
     */
    val isCurrent by lazy { AppInfo.getPackageName() == packageName }

    fun isClient() = this != BUSINESS
    fun isMainClient() = this != SESSIA
    fun isKicksbacksApp() = this == BUSINESS || this == KICKBACKS
}
