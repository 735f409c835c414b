package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Throws NullPointerException on first use if no ICoreUiHelper is registered.
 */
val CoreUi by lazy { Helpers.get(ICoreUiHelper::class.java)!! }
