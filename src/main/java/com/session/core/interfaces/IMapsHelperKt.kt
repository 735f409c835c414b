/*
 * Resolves the IMapsHelper implementation from Helpers once, on first use; maps throws
 * NullPointerException when none is found, mapsOpt returns null instead.
 */
@file:JvmName("IMapsHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Помошник картами
 */
val maps: IMapsHelper by lazy {

    Helpers.get(IMapsHelper::class.java)!!
}

val mapsOpt: IMapsHelper? by lazy {

    Helpers.get(IMapsHelper::class.java)
}

/**
 * Gives Java callers a function named mapsOpt that returns the same cached nullable helper as the
 * mapsOpt property.
 */
@JvmName("mapsOpt") fun getMapsOpt() = mapsOpt
