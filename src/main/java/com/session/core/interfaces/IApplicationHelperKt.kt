/*
 * Lazily fetches the registered IApplicationHelper and throws on first access if none exists. Java
 * sees the function as applicationHelper().
 */
@file:JvmName("IApplicationHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val applicationHelper: IApplicationHelper by lazy {
    Helpers.get(IApplicationHelper::class.java)!!
}

@JvmName("applicationHelper") fun getApplicationHelper() = applicationHelper
