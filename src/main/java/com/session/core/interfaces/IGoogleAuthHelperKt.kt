@file:JvmName("IGoogleAuthHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Throws on first access if no implementation is registered. Use googleAuthOpt when it may be
 * absent.
 */
val GoogleAuth: IGoogleAuthHelper by lazy { Helpers.get(IGoogleAuthHelper::class.java)!! }
val googleAuthOpt: IGoogleAuthHelper? by lazy { Helpers.get(IGoogleAuthHelper::class.java) }
