@file:JvmName("EventsKt")

package com.session.core

import android.view.View
import com.garraria.EventsUtils

/**
 * Thin wrapper over EventsUtils.Event. params defaults to null.
 */
fun sendEvent(event: Int, params: Any? = null) {
    EventsUtils.Event(event, params)
}

fun View.toContent() {
    EventsUtils.Event(Events.ToContentUI, this)
}
