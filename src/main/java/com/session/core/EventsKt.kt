/*
 * Posts events through EventsUtils.Event. The extension forms delegate to the plain functions, and
 * toContent sends Events.toContentUI with the view as its payload.
 */
@file:JvmName("EventsKt")

package com.session.core

import android.view.View
import com.garraria.EventsUtils

fun sendEvent(event: Int, params: Any? = null) {
    EventsUtils.Event(event, params)
}

@JvmName("sendEventOf")
fun Int.sendEvent(params: Any? = null) = sendEvent(this, params)

fun View.toContent() {
    EventsUtils.Event(Events.toContentUI, this)
}

@JvmName("toContentOf")
fun toContent(view: View) = view.toContent()
