/*
 * A centred title header row bound to UIItemTitleCenter. Each constructor must assign title,
 * height, isBold and fontSize, because these properties have no initialisers. The id is either a
 * caller-supplied itemId or a hash of the title. The modify id covers every visual property, and
 * equals and hashCode are both built from the two ids so that they stay consistent.
 */
package com.session.core.data

import com.session.core.ui.UIItemTitleCenter
import com.garraria.ArgumentHasher
import com.garraria.RealSizes
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer.RegisteredView

@RegisteredView(view = UIItemTitleCenter::class)
class DataItemTitleCenter : IListRequest.HeaderAware, IListRequest.IdentifiedItem{
    /**
     * When this is non-null it replaces the title-based id. That lets two rows with the same text
     * stay distinct, or lets a row keep its id after its title changes.
     */
    var itemId: Int? = null
    constructor(t: CharSequence, color: Int, height: Int, isBold: Boolean, fontSize: Int){
        title = t
        this.color = color
        this.height = height
        this.isBold = isBold
        this.fontSize = fontSize
    }

    /**
     * Uses the class's default colour, d40 height, bold text and font size 14.
     */
    constructor(t: CharSequence){
        title = t
        color = -656641
        height = RealSizes.d40
        isBold = true
        fontSize = 14
    }

    constructor(t: CharSequence, color: Int){
        title = t
        this.color = color
        height = RealSizes.d40
        isBold = true
        fontSize = 14
    }

    constructor(itemId: Int, t: CharSequence, color: Int, height: Int, isBold: Boolean, fontSize: Int){
        title = t
        this.color = color
        this.height = height
        this.isBold = isBold
        this.fontSize = fontSize
        this.itemId = itemId
    }

    /**
     * Returns only the title, so any styling is dropped.
     */
    override fun toString(): String {
        return title.toString()
    }

    override fun isHeader(): Boolean
        = true
    var title: CharSequence
    var color = -656641
    var height: Int
    var isBold: Boolean
    var fontSize: Int

    /**
     * Without an itemId, renaming the title changes the id, and the list then sees a different
     * row.
     */
    override fun getId(): Int
        {
            return itemId ?: ArgumentHasher.Get(title)
        }
    override fun getModifyId(): Int
        = ArgumentHasher.Get(title, color, height, isBold, fontSize)

    /**
     * The sum wraps on Int overflow. Equal objects always share both ids and therefore hash alike.
     */
    override fun hashCode(): Int {
        return id + modifyId
    }

    // equality is decided by the id and the content hash
    override fun equals(other: Any?): Boolean {
        return other is DataItemTitleCenter && id == other.id && modifyId == other.modifyId
    }

}
