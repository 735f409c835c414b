@file:JvmName("IApplicationHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * First access throws NullPointerException when no IApplicationHelper is registered.
 */
val ApplicationHelper: IApplicationHelper by lazy {
    Helpers.get(IApplicationHelper::class.java)!!
}
