package com.garraria

/** Shows this text as a short toast, as ShortcutBaseT.show does. */
fun String.show() = ShortcutBaseT.show(this)
