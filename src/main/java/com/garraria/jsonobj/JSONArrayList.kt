/*
 * A list of JSON values that caches its hash in hashTemp. The mutating overrides shown reset that
 * cache, and hashCodeOnly rebuilds it from the items, using each nested HashCacheable's own hash.
 * isInvalidHash walks the nested items for a given parent, clears the parent's cache when anything
 * is stale, and records the parent weakly so that a later change of parent also clears the old
 * one.
 */
package com.garraria.jsonobj

import com.garraria.ArgumentHasher
import java.lang.ref.WeakReference
import java.util.function.Predicate
import java.util.function.UnaryOperator

internal class JSONArrayList : ArrayList<Any>, HashCacheable {
    /**
     * Null means no hash is cached. A non-null value is reused until a mutator or cleanHash resets
     * it.
     */
    private var hashTemp: Int? = null

    constructor() : super()

    constructor(size: Int) : super(size)

    /**
     * Held weakly so the list does not keep a former parent alive.
     */
    @Transient
    private var lastParent: WeakReference<HashCacheable>? = null

    override fun add(element: Any): Boolean {
        hashTemp = null
        return super.add(element)
    }

    override fun addAll(elements: Collection<Any>): Boolean {
        hashTemp = null
        return super.addAll(elements)
    }

    override fun cleanHash() {
        hashTemp = null
    }

    override fun clear() {
        hashTemp = null
        super.clear()
    }

    override val size: Int
        get() = super.size

    override fun hashCode(): Int {
        return hashCodeOnly()
    }

    /**
     * Objects count as equal here whenever their hash codes match, whatever their type.
     */
    override fun equals(other: Any?): Boolean {
        val myHash = hashCode()
        return other != null && myHash == other.hashCode()
    }

    override fun hashCodeOnly(): Int {
        if (isInvalidHashInternal())
            // Nested HashCacheable items are replaced by their int hash in a temporary list. For
            // example, [1, child] is passed to ArgumentHasher.Get as [1, childHash]. A stale child
            // recomputes its own hash first.
            hashTemp = ArgumentHasher.Get(ArrayList<Any?>(this.size).apply {
                this@JSONArrayList.forEach { var item: Any? = it; if (item is HashCacheable) item = item.hashCodeOnly(); this.add(item) }
            })
        return hashTemp ?: 0
    }

    override fun isInvalidHash(parent: HashCacheable?): Boolean {
        // Each nested HashCacheable is checked against the same parent. find stops at the first
        // stale item, so later items are not visited in that call.
        val invalidItem = find { it is HashCacheable && it.isInvalidHash(parent)}
        // The list is stale if an item is stale, if no hash is cached, or if the parent differs
        // from the recorded one. A parent change does not count when the parent is a JSONArray.
        val isInvalid = invalidItem != null || (lastParent?.get() != parent && parent !is JSONArray) || hashTemp == null
        if (isInvalid) {
            hashTemp = null
            parent?.cleanHash()
            // On a parent change, the previous parent's cache is cleared and the new parent is
            // stored. A JSONArray parent is never recorded.
            if (lastParent?.get() != parent && parent !is JSONArray) { lastParent?.get()?.cleanHash(); lastParent = if (parent != null) WeakReference(parent) else null }
        }
        return isInvalid
    }

    override fun isInvalidHashInternal(): Boolean {
        // Unlike isInvalidHash, this only looks down at nested items and changes no caches or
        // parents.
        return hashTemp == null || find {
            it is HashCacheable && it.isInvalidHashInternal()
        } != null
    }

    public override fun removeAt(index: Int): Any {
        hashTemp = null
        return super.removeAt(index)
    }
    public override fun removeAll(elements: Collection<Any>) = run {
        hashTemp = null
        super.removeAll(elements)
    }

    override fun removeRange(fromIndex: Int, toIndex: Int) {
        hashTemp = null
        super.removeRange(fromIndex, toIndex)
    }

    public override fun set(index: Int, element: Any): Any {
        hashTemp = null
        return super.set(index, element)
    }
    public override fun remove(element: Any): Boolean {
        hashTemp = null
        return super.remove(element)
    }
    public override fun add(index: Int, element: Any) {
        hashTemp = null
        super.add(index, element)
    }

    public override fun addAll(index: Int, elements: Collection<Any>): Boolean {
        hashTemp = null
        return super.addAll(index, elements)
    }

    override fun retainAll(elements: Collection<Any>): Boolean {
        hashTemp = null
        return super.retainAll(elements)
    }

    override fun removeIf(filter: Predicate<in Any>): Boolean {
        hashTemp = null
        return super.removeIf(filter)
    }

    override fun replaceAll(operator: UnaryOperator<Any>) {
        hashTemp = null
        super.replaceAll(operator)
    }

    /**
     * The hash is built from the items in order, so reordering must drop the cache.
     */
    override fun sort(c: Comparator<in Any>?) {
        hashTemp = null
        super.sort(c)
    }
}
