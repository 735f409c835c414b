@file:JvmName("HelpersKt")

package com.garraria.modules

/**
 * Reified shortcuts over Helpers keyed by the type argument's class name; Helper() throws when
 * nothing is found.
 */
inline fun <reified D> helper() : D? {
    return Helpers.get(D::class.java)
}
inline fun <reified D> Helper() : D {
    return Helpers.get(D::class.java)!!
}
inline fun <reified D> plugins() : List<D> {
    return Helpers.plugins(D::class.java)
}
