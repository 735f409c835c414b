package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Throws NullPointerException on first use if no IChatHelper is registered; chatHelperOpt gives
 * null instead.
 */
val ChatHelper by lazy { Helpers.get(IChatHelper::class.java)!! }

val chatHelperOpt by lazy { Helpers.get(IChatHelper::class.java) }
