/*
 * Describes a choice among named variants, keyed by its action, with the selected value, variants
 * and title deciding when it changed. A companion init registers its view.
 */
package com.session.posts.search

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemChooseSomething(
    val action: String,
    val title: String,
    var selectedValue: String?,
    val variants: List<Variant>
) : IListRequest.IdentifiedItem {


    /**
     * Two items with the same action count as one item even if their titles differ.
     */
    override fun getId(): Int = ArgumentHasher.Get("DataItemChooseSomething", action)

    override fun getModifyId(): Int = ArgumentHasher.Get(selectedValue, variants, title)


    /**
     * Equality checks the exact class, name and value; hashCode uses the same two fields, so equal
     * variants hash alike.
     */
    class Variant(val name: String, val value: String?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as DataItemChooseSomething.Variant

            if (name != other.name) return false
            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            return ArgumentHasher.Get(name, value)
        }
    }

    companion object {
        init {
            ListVisualizer.Register(DataItemChooseSomething::class.java) { UIItemChooseSomething(it) }
        }
    }
}
