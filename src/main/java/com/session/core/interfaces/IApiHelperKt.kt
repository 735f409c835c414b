/*
 * Provides the IApiHelper singleton. The first access runs the Modules lookup for the named
 * loader, then fetches the registered helper and throws if none exists. The JvmName gives Java
 * callers api() without clashing with the property's getter.
 */
@file:JvmName("IApiHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers
import com.garraria.modules.Modules

val api: IApiHelper by lazy {
    Modules.get("com.session.api.ApiModuleLoader")
    Helpers.get(IApiHelper::class.java)!!
}

@JvmName("api") fun getApi() = api
