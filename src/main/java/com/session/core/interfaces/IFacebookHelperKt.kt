@file:JvmName("IFacebookHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val facebookOpt: IFacebookHelper? by lazy { Helpers.get(IFacebookHelper::class.java) }

/**
 * Own lookup, not via facebookOpt; throws on first access if unregistered.
 */
val Facebook: IFacebookHelper by lazy { Helpers.get(IFacebookHelper::class.java)!! }

@JvmName("facebookOpt") fun getFacebookOpt() = facebookOpt
