/*
 * Shorthand that translates a text id, falling back to the id itself.
 */
package com.session.core.utils

fun s(str: String) : String = StringResourceProvider.getString(str)
