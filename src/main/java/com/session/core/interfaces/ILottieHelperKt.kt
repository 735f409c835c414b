/*
 * Lottie throws on first access if Helpers.get returns null; LottieOpt returns that null.
 */
@file:JvmName("ILottieHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val Lottie: ILottieHelper by lazy { Helpers.get(ILottieHelper::class.java)!! }
val LottieOpt: ILottieHelper? by lazy { Helpers.get(ILottieHelper::class.java) }
