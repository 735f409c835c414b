/*
 * Adds toFullString to any value, including null, by delegating to ObjectDumper.getString.
 */
@file:JvmName("ResponceUtilKt")

package com.session.core.utils

import com.garraria.strings.ObjectDumper

fun Any?.toFullString() : String{
    return ObjectDumper.getString(this)
}
