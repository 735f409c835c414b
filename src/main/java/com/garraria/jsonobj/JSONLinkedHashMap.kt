/*
 * A string-keyed, insertion-ordered JSON map with the same hash caching and parent tracking as the
 * list type. Its put, putAll, remove and clear overrides reset hashTemp. hashCodeOnly folds the
 * entries into a hash, taking nested HashCacheable values by their own hash.
 */
package com.garraria.jsonobj

import com.garraria.ArgumentHasher
import java.lang.ref.WeakReference

internal class JSONLinkedHashMap: LinkedHashMap<String, Any>(), HashCacheable {
    private var hashTemp: Int? = null
    override fun cleanHash(){
        hashTemp = null
    }
    override fun clear() {
        hashTemp = null
        super.clear()
    }
    override fun hashCode(): Int {
        return hashCodeOnly()
    }
    override fun equals(other: Any?): Boolean {
        val myHash = hashCode()
        return other != null && myHash == other.hashCode()
    }

    override fun hashCodeOnly(): Int {
        if (isInvalidHashInternal())
            // acc starts at 0, and each entry adds ArgumentHasher.Get(key, value or child hash),
            // then multiplies by 31. Entries a then b give (Ga*31 + Gb)*31, so insertion order
            // changes the result.
            hashTemp = entries.fold(0) { acc, part -> ((acc + ArgumentHasher.Get((part.key) as Any, ((part.value as? HashCacheable)?.hashCodeOnly() ?: part.value))) * 31) }
        return hashTemp ?: 0
    }

    @Transient
    private var lastParent: WeakReference<HashCacheable>? = null

    override fun isInvalidHash(parent: HashCacheable?): Boolean {

        val invalidEntry = entries.find { val value = it.value; value is HashCacheable && value.isInvalidHash(parent)}
        // Same staleness rule as the list, except that a JSONObject parent is exempt from the
        // parent-change check.
        val isInvalid = invalidEntry != null || (lastParent?.get() != parent && parent !is JSONObject) || hashTemp == null
        if (isInvalid) {
            hashTemp = null
            parent?.cleanHash()
            if (lastParent?.get() != parent && parent !is JSONObject) {
                lastParent?.get()?.cleanHash()
                lastParent = if (parent != null) WeakReference(parent) else null
            }
        }
        return isInvalid
    }

    override fun isInvalidHashInternal(): Boolean {
        return hashTemp == null || entries.find {it.value is HashCacheable && (it.value as HashCacheable).isInvalidHashInternal()} != null
    }

    override fun put(key: String, value: Any): Any? {
        hashTemp = null
        return super.put(key, value)
    }

    override fun putAll(from: Map<out String, Any>) {
        hashTemp = null
        super.putAll(from)
    }

    override fun remove(key: String): Any? {
        hashTemp = null
        return super.remove(key)
    }

    /**
     * LinkedHashMap calls this after each insertion, so the cache is cleared there too. The
     * eviction decision is left to the superclass.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Any>?): Boolean {
        hashTemp = null
        return super.removeEldestEntry(eldest)
    }
}
