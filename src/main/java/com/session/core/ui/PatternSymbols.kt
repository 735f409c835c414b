package com.session.core.ui

import android.text.InputType

/**
 * Characters a UIPatterEditor accepts into its placeholders, the keyboard it asks for, and the
 * extra keys shown above that keyboard when it cannot type them all (hex letters on a number pad).
 */
enum class PatternSymbols(val symbols: String, val input: Int, val symbolsToKeyboard: List<Char>? = null) {
    Number("0123456789", InputType.TYPE_CLASS_NUMBER),
    Hex("0123456789ABCDEFabcdef", InputType.TYPE_CLASS_NUMBER, "ABCDEF".toList()),
    All(
        "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ",
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    )
}
