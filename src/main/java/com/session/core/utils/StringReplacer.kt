/*
 * Wraps raw text and hands it back unchanged from get as a CharSequence.
 */
package com.session.core.utils

class StringReplacer(val rawText: String) {
    fun get(): CharSequence {
        return rawText
    }
}
