/*
 * Lazily resolves the registered core UI helper and adds a Java-facing getter.
 */
@file:JvmName("ICoreUiHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val coreUi by lazy { Helpers.get(ICoreUiHelper::class.java)!! }

@JvmName("coreUi") fun getCoreUi() = coreUi
