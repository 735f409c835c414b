/*
 * AppflyerHelper and AppflyerHelperOpt look up the IAppflyerHelper lazily. AppflyerHelper throws
 * on first access if none is registered, while AppflyerHelperOpt yields null. The JvmName exposes
 * the function to Java as appflyerHelperOpt(), avoiding a clash with the property getter.
 */
@file:JvmName("IAppflyerHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val AppflyerHelper: IAppflyerHelper by lazy {
    Helpers.get(IAppflyerHelper::class.java)!!
}

val AppflyerHelperOpt: IAppflyerHelper? by lazy {
    Helpers.get(IAppflyerHelper::class.java)
}

@JvmName("appflyerHelperOpt") fun getAppflyerHelperOpt() = AppflyerHelperOpt
