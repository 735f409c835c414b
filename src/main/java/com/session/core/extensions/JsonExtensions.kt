/*
 * Wraps JSON parsing and string lookups so that any Throwable they throw becomes null. Callers
 * check for null instead of catching, and cannot tell which failure occurred.
 */
package com.session.core.extensions

import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONObject

fun JSONArray.getStringOrNull(index: Int): String? {
    return try { getString(index) } catch (_: Throwable) { null }
}

fun String.toJSONArray(): JSONArray? {
    return try { JSONArray(this) } catch (_: Throwable) { null }
}

fun String.toJSONObject(): JSONObject? {
    return try { JSONObject(this) } catch (_: Throwable) { null }
}

fun JSONObject.getStringOrNull(key: String): String? {
    return try { getString(key) } catch (_: Throwable) { null }
}
