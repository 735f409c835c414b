package com.garraria.updater

import android.graphics.Color

/**
 * Short readers for DataResultDynamic. A path is a list of keys and indexes, as in getString; a
 * missing or mistyped value gives null.
 */

fun DataResultDynamic.string(vararg path: Any): String? = getString(null, *path)

fun DataResultDynamic.int(vararg path: Any): Int? = getInteger(null, *path)

fun DataResultDynamic?.int_(vararg path: Any): Int? = this?.getInteger(null, *path)

fun DataResultDynamic?.long_(vararg path: Any): Long? = this?.getLong(null, *path)

fun DataResultDynamic.bool(vararg path: Any): Boolean? = getBoolean(null, *path)

fun DataResultDynamic.double(vararg path: Any): Double? = getDouble(null, *path)

fun DataResultDynamic?.double_(vararg path: Any): Double? = this?.getDouble(null, *path)

fun DataResultDynamic.dynamic(vararg path: Any): DataResultDynamic? = getDynamic(null, *path)

/**
 * A color written as text ("#RRGGBB" or "#AARRGGBB") or as a number.
 */
fun DataResultDynamic.color(vararg path: Any): Int? {
    val text = getString(null, *path) ?: return null
    return try {
        Color.parseColor(text)
    } catch (e: IllegalArgumentException) {
        getLong(null, *path)?.toInt()
    }
}

/**
 * The elements of the array at path, each wrapping its JSON object; null when there is no array
 * there. An element's id is its "id" field, or 0.
 */
fun DataResultDynamic.list(vararg path: Any): ArrayList<DataResultDynamic.DataItemDynamic>? {
    if (getJSONArray(null, *path) == null) return null
    return getItemsArray("id", null, false, *path, "{index}")
}

/**
 * Gives every item the id read from idKey (a text id gives its hash) and the subtype, so the items
 * can be shown as rows of that subtype.
 */
fun <L : List<DataResultDynamic.DataItemDynamic>> L.appendIds(idKey: String, subtype: String?): L {
    for (item in this) {
        item.id = item.getInteger(null, idKey) ?: item.getString("", idKey).hashCode()
        item.subtype = subtype
    }
    return this
}

/**
 * The same readers with the data as the first argument; null data gives null.
 */
@JvmName("stringOf")
fun string(data: DataResultDynamic?, vararg path: Any): String? = data?.getString(null, *path)

@JvmName("intOf")
fun int(data: DataResultDynamic?, vararg path: Any): Int? = data?.getInteger(null, *path)

@JvmName("int_Of")
fun int_(data: DataResultDynamic?, vararg path: Any): Int? = data?.getInteger(null, *path)

@JvmName("boolOf")
fun bool(data: DataResultDynamic?, vararg path: Any): Boolean? = data?.getBoolean(null, *path)

@JvmName("double_Of")
fun double_(data: DataResultDynamic?, vararg path: Any): Double? = data?.getDouble(null, *path)

@JvmName("listIn")
fun list(data: DataResultDynamic?, vararg path: Any): ArrayList<DataResultDynamic.DataItemDynamic>? = data?.list(*path)
