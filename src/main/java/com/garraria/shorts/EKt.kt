/*
 * Top-level helpers that forward an EventsUtils.EventHandler to EventsUtils.Bind or Unbind, usable
 * as extensions or as plain functions.
 */
package com.garraria.shorts

import com.garraria.EventsUtils

fun EventsUtils.EventHandler.bind() {
    EventsUtils.Bind(this)
}

fun EventsUtils.EventHandler.unbind() {
    EventsUtils.Unbind(this)
}

@JvmName("bindHandler")
fun bind(handler: EventsUtils.EventHandler) {
    EventsUtils.Bind(handler)
}

@JvmName("unbindHandler")
fun unbind(handler: EventsUtils.EventHandler) {
    EventsUtils.Unbind(handler)
}
