/*
 * A string-keyed HashMap wrapper. put returns the previous value, and get cannot tell a missing
 * key from a stored null.
 */
package com.session.core.extensions

class Cache<T> {
    val elements: MutableMap<String, T?> = HashMap()
    operator fun get(key: String): T? {
        return elements[key]
    }

    fun put(key:String, value: T?): T? {
        return elements.put(key, value)
    }

}
