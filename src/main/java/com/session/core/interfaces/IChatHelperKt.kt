package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Throws NullPointerException on first use if no IChatHelper is registered; ChatHelperOpt gives
 * null instead.
 */
val ChatHelper by lazy { Helpers.get(IChatHelper::class.java)!! }

val ChatHelperOpt by lazy { Helpers.get(IChatHelper::class.java) }
