@file:JvmName("IExoPlayerHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val exoPlayerOpt: IExoPlayerHelper? by lazy { Helpers.get(IExoPlayerHelper::class.java) }

/**
 * Reuses exoPlayerOpt's lookup; throws on first access if that is null.
 */
val exoPlayer: IExoPlayerHelper by lazy { exoPlayerOpt!! }

@JvmName("exoPlayer") fun getExoPlayer() = exoPlayer
@JvmName("exoPlayerOpt") fun getExoPlayerOpt() = exoPlayerOpt
