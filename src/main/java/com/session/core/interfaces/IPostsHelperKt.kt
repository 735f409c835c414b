package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Переключние между портативным SDK
 * Для использования с реализацией
 */
val postsOpt by lazy { Helpers.get(IPostsHelper::class.java) }

/**
 * Переключние между портативным SDK
 * Для использования с интерфейсом
 */
val posts by lazy { postsOpt!! }

@JvmName("postsOpt") fun getPostsOpt() = postsOpt
