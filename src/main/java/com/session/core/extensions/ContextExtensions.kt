/*
 * Pools objects in the activity's mapViewCache, keyed by Class, with a HashSet for each key. The
 * put functions add to a set, getCache takes one element out, and the other getters only read. On
 * a Context that is not an AbstractActivity, puts do nothing and gets return null. Every getter
 * creates an empty set for a missing key.
 */
package com.session.core.extensions

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.garraria.AbstractActivity

import java.util.ArrayList
import java.util.HashSet

/**
 * Removing the element stops it from being handed out twice. Which element comes back is
 * unspecified, and any Throwable becomes null.
 */
inline fun <reified T : Any> Context.getCache(): T? =
    try {
        (this as? AbstractActivity)?.mapViewCache?.getOrPut(T::class.java) { HashSet<T>() }
            ?.let {
                (it as? HashSet<T>)?.elementAtOrNull(0)?.let { v ->
                    it.remove(v)
                    v
                }
            }
    } catch (_: Throwable) {
        null
    }

inline fun <reified T> Context.putCacheSome(element: T) {
    (this as? AbstractActivity)?.mapViewCache?.getOrPut(T::class.java) { HashSet<T>() }
        ?.let { (it as? HashSet<T>)?.add(element) }
}

/**
 * The key is the runtime class, so a subclass goes into its own set, which a getCache of its
 * supertype will not find.
 */
fun Context.putCache(element: View) {
    val viewClass = element.javaClass
    (this as? AbstractActivity)?.mapViewCache?.getOrPut(viewClass) { HashSet<View>() }
        ?.let { if (it is HashSet<*>) (it as HashSet<View>).add(element) }
}

fun <T : View> Context.putCacheFromList(list: ArrayList<T>) {
    for (element in list) {
        // Detached first, so a pooled view can later be added to another parent.
        element.removeFromParent()
        val viewClass = element.javaClass
        (this as? AbstractActivity)?.mapViewCache?.getOrPut(viewClass) { HashSet<View>() }
            ?.let {
                if (it is HashSet<*>) (it as HashSet<View>).add(element)
            }
    }
}

fun Context.putCacheFromParent(parent: ViewGroup) {
    var i = 0
    while (i < parent.childCount) {
        // With children [A, B], A is removed at 0 and i returns to 0, where B now sits.
        var element = parent.getChildAt(i)
        if (element != null) {
            parent.removeViewAt(i)
            // The next child has shifted into this index
            i--
            val viewClass = element.javaClass
            (this as? AbstractActivity)?.mapViewCache?.getOrPut(viewClass) { HashSet<View>() }
                ?.let {
                    if (it is HashSet<*>) (it as HashSet<View>).add(element)
                }
        }
        i++
    }
}

inline fun <reified T> Context.getCacheWithoutRemove(): T? =
    try {
        (this as? AbstractActivity)?.mapViewCache?.getOrPut(T::class.java) { HashSet<T>() }
            ?.let {
                (it as? HashSet<T>)?.elementAtOrNull(0)
            }
    } catch (_: Throwable) {
        null
    }

inline fun <reified T> Context.getCacheArray(): HashSet<T>? =
    (this as? AbstractActivity)?.mapViewCache?.getOrPut(T::class.java) { HashSet<T>() }
        ?.let {
            (it as? HashSet<T>)
        }

fun Context.getCacheArrayRaw(cl: Class<*>): HashSet<Any>? =
    (this as? AbstractActivity)?.mapViewCache?.getOrPut(cl) { HashSet<Any>() }
        ?.let {
            (it as? HashSet<Any>)
        }
