/*
 * Describes one settings row: display name, optional value text, optional click action and an
 * integer id. getId mixes the class with id through ArgumentHasher.Get, while getModifyId hashes
 * name, value and action, so editing those changes the modify id but not the id.
 */
package com.session.core.interfaces

import android.view.View
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest

class DataItemSetting : IListRequest.IdentifiedItem {
    override fun getId(): Int {
        return ArgumentHasher.Get(DataItemSetting::class.java, id)
    }

    override fun getModifyId(): Int
        = ArgumentHasher.Get(name, value, action)

    override fun toString(): String {
        return "$name $value"
    }

    constructor() {}
    constructor(id: Int?, name: String?) {
        this.id = id
        this.name = name
    }

    /**
     * Name-based constructors set id from name.hashCode(), so two rows with equal names share an
     * id; the other constructors leave action null.
     */
    constructor(name: CharSequence, action: ((View) -> Unit)?) {
        id = name.hashCode()
        this.name = name
        this.action = action
    }

    constructor(name: CharSequence, value: String?, action: ((View) -> Unit)?) {
        id = name.hashCode()
        this.name = name
        this.value = value
        this.action = action
    }

    var id: Int? = null
    var name: CharSequence? = null
    var value: String? = null
    var action: ((View) -> Unit)? = null

    companion object {
        const val Lessons = 13
    }
}
