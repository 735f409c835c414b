/*
 * Trims each incoming value and turns anything shorter than minimumLength into null, then hands it
 * to block on the handler after debounceTimeMs, or at once when now is true or the result is null.
 * A newer value cancels any pending post.
 */
package com.garraria.strings

import android.os.Handler

class DebouncedQuery(
    private val debounceTimeMs: Long,
    private val minimumLength: Byte,
) {

    /** Last query processed */
    private var lastQuery: String? = null

    private var runnable: Runnable? = null

    fun set(handler: Handler?, value: String?, now: Boolean = false, block: (String?) -> Unit) {
        val query = value?.trim()?.takeIf { it.length >= minimumLength }

        // Repeats of the last value, including repeated nulls, do nothing.
        if (this.lastQuery == query) return

        this.lastQuery = query
        this.runnable?.let {
            handler?.removeCallbacks(it)
            this.runnable = null
        }

        // Only deliver the query if it is still the latest one when the runnable fires
        this.runnable = Runnable {
            if (this.lastQuery == query) block(query)
        }

        if (!now && query != null) {
            handler?.postDelayed(this.runnable!!, this.debounceTimeMs)
        } else {
            this.runnable?.run()
        }

    }
}
