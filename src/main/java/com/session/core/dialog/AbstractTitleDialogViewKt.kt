/*
 * Upper-cases dialog captions with the default locale and flags captions that equal the localized
 * cancel or no strings, compared in that same upper case.
 */
package com.session.core.dialog

import com.session.core.extensions.getStr

import java.util.Locale

fun correctChars(str: CharSequence): CharSequence {
    // Only String values are upper-cased; other CharSequence types are returned unchanged.
    if (str is String){
        return str.uppercase(Locale.getDefault())
    }
    return str
}

fun isNeedStroke(str: CharSequence): Boolean {
    val str=correctChars(str)
    if(str== getStr("cancel").uppercase(Locale.getDefault()))return true
    if(str== getStr("no").uppercase(Locale.getDefault()))return true
    return false
}

fun AbstractDialogView.setupBackgrounds() {
}
