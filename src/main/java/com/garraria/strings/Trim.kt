package com.garraria.strings

/**
 * Trims whitespace at both ends; null stays null.
 */
fun String?.trim(): String? = this?.trim { it.isWhitespace() }
