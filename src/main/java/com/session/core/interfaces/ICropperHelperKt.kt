@file:JvmName("ICropperHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Looked up once; a null result stays cached even if registered later.
 */
val CropperOpt: ICropperHelper? by lazy { Helpers.get(ICropperHelper::class.java) }

/**
 * Throws on first access when CropperOpt is null.
 */
val Cropper: ICropperHelper by lazy { CropperOpt!! }
