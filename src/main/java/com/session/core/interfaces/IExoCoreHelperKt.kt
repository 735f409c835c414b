/*
 * Two lazy lookups of IExoCoreHelper: ExoCoreOpt may be null, ExoCore throws on null.
 */
@file:JvmName("IExoCoreHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val ExoCoreOpt: IExoCoreHelper? by lazy { Helpers.get(IExoCoreHelper::class.java) }

val ExoCore: IExoCoreHelper by lazy { Helpers.get(IExoCoreHelper::class.java)!! }
