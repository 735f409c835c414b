/*
 * The first property throws on first access if no helper is found, while the Opt property yields
 * null.
 */
@file:JvmName("ITinkoffHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val Tinkoff: ITinkoffHelper by lazy { Helpers.get(ITinkoffHelper::class.java)!! }
val TinkoffOpt: ITinkoffHelper? by lazy { Helpers.get(ITinkoffHelper::class.java) }
