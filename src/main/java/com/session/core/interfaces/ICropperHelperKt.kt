@file:JvmName("ICropperHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Looked up once; a null result stays cached even if registered later.
 */
val cropperOpt: ICropperHelper? by lazy { Helpers.get(ICropperHelper::class.java) }

/**
 * Throws on first access when cropperOpt is null.
 */
val cropper: ICropperHelper by lazy { cropperOpt!! }

@JvmName("cropperOpt") fun getCropperOpt() = cropperOpt
