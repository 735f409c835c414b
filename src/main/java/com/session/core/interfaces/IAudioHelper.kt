/*
 * Contract that builds a player View from a Context and a Param.
 */
package com.session.core.interfaces

import android.content.Context
import android.view.View

interface IAudioHelper {
    fun createPlayer(context: Context, param: Param): View
}
