package com.session.core.extensions

import com.garraria.ScreenUtils

fun Int.getDp(): Int = ScreenUtils.getRealSizeInt(this)
val Int.str: String get(){ return ScreenUtils.getStr(this) }
val Int.stringRes: String get(){ return ScreenUtils.getStr(this) }

// Returns null when no string exists for the key (lookup returns the key itself)
val String.strNoKey: String? get() {
    val str = ScreenUtils.getStr(this)
    if (str == this) {
        return null
    }
    return str
}

val String.str: String get(){ return ScreenUtils.getStr(this) }

@JvmName("strOf") fun getStr(key: String): String = key.str
@JvmName("strOf") fun getStr(id: Int): String = id.str
@JvmName("strOfThis") fun String.getStr(): String = str
@JvmName("strOfThis") fun Int.getStr(): String = str
@JvmName("strNoKeyOf") fun String.getStrNoKey(): String? = strNoKey

private val arrayTargets = arrayOf("\\n", "\\r", "\\'", "\\\"")
private val arrayReplacements = arrayOf("\n", "\r", "'", "\"")

/**
 * Keeps the low 32 bits, so 0xFFRRGGBB literals become ARGB Int colors.
 */
val Long.color: Int
    get() {
        return this.toInt()
    }

// The same functions in the form that some callers write: the receiver as first argument.
@JvmName("getDpOf") fun getDp(size: Int) = size.getDp()
