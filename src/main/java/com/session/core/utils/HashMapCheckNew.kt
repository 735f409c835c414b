/*
 * Maps integer keys to integer lists; get never returns null, because reading a missing key stores
 * and returns a new empty list, so lookups also grow the map.
 */
package com.session.core.utils

import com.garraria.StringHash
import java.io.Serializable
import java.util.ArrayList

class HashMapCheckNew : HashMap<Int, ArrayList<Int>>(), Serializable {
    companion object {
        private val serialVersionUID = StringHash.Get("HashMapCheckNew")
    }

    override operator fun get(key: Int): ArrayList<Int>? =
        super.get(key) ?: ArrayList<Int>().also { put(key, it) }
}
