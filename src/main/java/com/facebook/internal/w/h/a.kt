package com.facebook.internal.w.h

/**
 * Lightweight helper to turn some debug logs on.
 */
object a {
    private var enabled = false
    private val TAG = a::class.java.canonicalName

    @JvmStatic
    fun enable() {
        // Once set, nothing in this object turns the flag back off.
        enabled = true
    }
}
