/*
 * Pairs a label, returned by toString, with a click action taking a Context, plus an optional
 * validator and an optional long-click action.
 */
package com.session.parse.dialog

import android.content.Context

internal class DialogButton(
    private val name: String,
    val validator: (() -> Boolean)? = null,
    val longClick: ((Context) -> Unit)? = null,
    val listener: (Context) -> Unit
) {
    override fun toString(): String {
        return name
    }
}
