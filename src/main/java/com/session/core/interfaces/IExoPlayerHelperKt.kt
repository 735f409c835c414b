@file:JvmName("IExoPlayerHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val ExoPlayerOpt: IExoPlayerHelper? by lazy { Helpers.get(IExoPlayerHelper::class.java) }

/**
 * Reuses ExoPlayerOpt's lookup; throws on first access if that is null.
 */
val ExoPlayer: IExoPlayerHelper by lazy { ExoPlayerOpt!! }
