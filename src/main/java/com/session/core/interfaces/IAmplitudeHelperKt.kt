/*
 * Both properties resolve the registered IAmplitudeHelper lazily and keep the first successful
 * lookup. AmplitudeHelper throws on first access if none is registered, while AmplitudeHelperOpt
 * yields null.
 */
@file:JvmName("IAmplitudeHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val AmplitudeHelper: IAmplitudeHelper by lazy {
    Helpers.get(IAmplitudeHelper::class.java)!!
}

val AmplitudeHelperOpt: IAmplitudeHelper? by lazy {
    Helpers.get(IAmplitudeHelper::class.java)
}
