/*
 * Resolves the helper lazily, once; GiftSpend throws if Helpers.get returns null, and GiftSpendOpt
 * keeps that null.
 */
@file:JvmName("IGiftSpendHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

    val GiftSpend: IGiftSpendHelper by lazy { Helpers.get(IGiftSpendHelper::class.java)!!}
    val GiftSpendOpt: IGiftSpendHelper? by lazy { Helpers.get(IGiftSpendHelper::class.java) }
