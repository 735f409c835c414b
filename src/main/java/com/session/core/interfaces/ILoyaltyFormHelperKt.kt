/*
 * Resolves the ILoyaltyFormHelper implementation from Helpers lazily, on first access;
 * LoyaltyFormHelper throws NullPointerException if none is registered, while loyaltyFormHelperOpt
 * yields null.
 */
@file:JvmName("ILoyaltyFormHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val LoyaltyFormHelper: ILoyaltyFormHelper by lazy {
    Helpers.get(ILoyaltyFormHelper::class.java)!!
}

val loyaltyFormHelperOpt: ILoyaltyFormHelper? by lazy {
    Helpers.get(ILoyaltyFormHelper::class.java)
}
