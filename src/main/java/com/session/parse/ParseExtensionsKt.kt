/*
 * Wraps Parse query finds in Deferreds started on the main dispatcher and turns Parse objects,
 * object lists and files into JSON. The two find wrappers differ only in how failure arrives: one
 * throws the Parse error from await, the other returns it in a pair. The converters nest, so a
 * list becomes an array of per-object JSON and each file field becomes a name and url object.
 */
@file:JvmName("ParseExtensionsKt")

package com.session.parse

import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlin.coroutines.suspendCoroutine

/**
 * Awaiting this rethrows the Parse error.
 */
fun <T : ParseObject> ParseQuery<T>.findWithErrorAsync() = GlobalScope.async(context = Dispatchers.Main) {
  suspendCoroutine<List<T>?> { cont -> findInBackground(FindWithErrorCallback(cont)) }
}

fun <T : ParseObject> ParseQuery<T>.findAsync() = GlobalScope.async(context = Dispatchers.Main) {
  suspendCoroutine<Pair<List<T>?, Exception?>> { cont -> findInBackground(FindAsyncCallback(cont)) }
}

fun List<ParseObject>.toJsonArray(): JSONArray = JSONArray().apply {
  for (obj in this@toJsonArray) put(obj.toJsonObject())
}

fun ParseFile.toJsonObject() = JSONObject().apply {
  put("name", name)
  put("url", url)
}

fun List<ParseObject>.toJsonObject() = JSONObject().apply { put("items", toJsonArray()) }

fun ParseObject.toJsonObject() = JSONObject().apply {
  for (key in this@toJsonObject.keySet()) {
    try {
      // ACL entries are left out of the JSON.
      if (key == "ACL") continue
      val obj = this@toJsonObject.get(key)
      // A key whose read or put throws is logged and skipped, so the rest of the object still
      // converts.
      if (obj is ParseFile) put(key, obj.toJsonObject())
      else put(key, obj)
    } catch (th: Throwable) { th.printStackTrace() }
  }
  // The int id is the objectId's hash code, so two different objects can end up with the same id.
  put("id", objectId.hashCode())
  put("objectId", objectId)
}
