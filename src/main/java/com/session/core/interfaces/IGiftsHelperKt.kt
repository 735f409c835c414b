/*
 * Gifts throws if Helpers.get returns null; GiftsOpt keeps the null and is exposed to Java as
 * giftsOpt.
 */
@file:JvmName("IGiftsHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val Gifts: IGiftsHelper by lazy { Helpers.get(IGiftsHelper::class.java)!!}
val GiftsOpt: IGiftsHelper? by lazy { Helpers.get(IGiftsHelper::class.java) }

@JvmName("giftsOpt") fun getGiftsOpt() = GiftsOpt
