package com.garraria

/**
 * The string for the key, as ScreenUtils.getStr gives it. A file that also imports
 * com.session.core.extensions.getStr gets that one for String keys; both give the same string.
 */
fun getStr(id: CharSequence): String = ScreenUtils.getStr(id.toString())

/** This size scaled to the screen, as ScreenUtils.getRealSizeInt gives it. */
fun Int.getRealSizeInt(): Int = ScreenUtils.getRealSizeInt(this)
