/*
 * Pairs a title string with a no-argument callback as one immutable value.
 */
package com.session.payout.ui.v3

data class DataAction(
    val title: String,
    val action: () -> Unit
)
