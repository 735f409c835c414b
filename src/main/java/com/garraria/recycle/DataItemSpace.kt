package com.garraria.recycle

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

/**
 * A full-width spacer row of the given height, in pixels, with an optional background color.
 */
@ListVisualizer.RegisteredView(view = UIItemSpace::class)
class DataItemSpace : IListRequest.HeaderAware {
    override fun isHeader(): Boolean {
        return true
    }

    var height : Int = 0
    var color : Int? = null
    var hash : Int = 0
    /**
     * Takes an explicit hash for a stable identity. The other constructors take the next value of
     * a shared counter, so each of their items is distinct.
     */
    constructor(hash : Int, height : Int, color : Int?){
        this.height = height
        this.color = color
        this.hash = hash
    }

    /**
     * Identity follows hash alone, not height or color.
     */
    override fun hashCode(): Int {
        return ArgumentHasher.Get(DataItemSpace::class.java, hash)
    }

    constructor(height : Int){
        this.height = height
        this.hash = DataItemSpace.Hash++
    }
    constructor(height : Int,color : Int?){
        this.height = height
        this.color = color
        this.hash = DataItemSpace.Hash++
    }
    companion object {
        private var Hash = 0
    }

}
