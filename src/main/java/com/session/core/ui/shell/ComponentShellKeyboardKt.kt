/*
 * Lets any view mark itself as excluded from keyboard-closing taps.
 */
@file:JvmName("ComponentShellKeyboardKt")

package com.session.core.ui.shell

import android.view.View

fun View.setExcludeKeyboardCloser(value: Boolean = true) {
    setTag(ComponentShellKeyboard.tagExcludeKeyboardCloser, value)
}
