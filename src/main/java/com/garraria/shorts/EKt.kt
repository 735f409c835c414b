package com.garraria.shorts

import com.garraria.EventsUtils

/**
 * Shorthands that let a handler register or unregister itself with EventsUtils.
 */
fun EventsUtils.EventHandler.bind() {
    EventsUtils.Bind(this)
}

fun EventsUtils.EventHandler.unbind() {
    EventsUtils.Unbind(this)
}
