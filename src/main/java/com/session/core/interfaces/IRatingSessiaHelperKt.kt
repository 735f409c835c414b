package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Переключние между портативным SDK
 * Для использования с реализацией
 */
val ratingSessiaOpt by lazy { Helpers.get(IRatingSessiaHelper::class.java) }

/**
 * Переключние между портативным SDK
 * Для использования с интерфейсом
 */

val ratingSessia by lazy { Helpers.get(IRatingSessiaHelper::class.java)!! }

@JvmName("ratingSessiaOpt") fun getRatingSessiaOpt() = ratingSessiaOpt
