/*
 * SlidingUpPanel throws on first access if no helper is found, while SlidingUpPanelOpt yields null
 * instead.
 */
@file:JvmName("ISlidingUpPanelHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val SlidingUpPanel: ISlidingUpPanelHelper by lazy { Helpers.get(ISlidingUpPanelHelper::class.java)!! }
val SlidingUpPanelOpt: ISlidingUpPanelHelper? by lazy { Helpers.get(ISlidingUpPanelHelper::class.java) }
