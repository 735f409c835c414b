package com.garraria.recycle

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemHorizontalSpace::class)
class DataItemHorizontalSpace : IListRequest.HeaderAware {
    override fun isHeader(): Boolean {
        return true
    }

    var width : Int = 0
    var color : Int? = null
    var hash : Int = 0
    /**
     * Takes an explicit hash for a stable identity. The other constructors take the next value of
     * a shared counter, so each of their items is distinct.
     */
    constructor(hash : Int, width : Int, color : Int?){
        this.width = width
        this.color = color
        this.hash = hash
    }

    /**
     * Identity follows hash alone, not width or color.
     */
    override fun hashCode(): Int {
        return ArgumentHasher.Get(DataItemHorizontalSpace::class.java, hash)
    }

    constructor(width : Int){
        this.width = width
        this.hash = DataItemHorizontalSpace.Hash++
    }
    constructor(width : Int,color : Int?){
        this.width = width
        this.color = color
        this.hash = DataItemHorizontalSpace.Hash++
    }
    companion object {
        private var Hash = 0
    }

}
