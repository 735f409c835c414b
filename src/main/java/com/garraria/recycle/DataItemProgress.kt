package com.garraria.recycle

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemProgress::class)
class DataItemProgress(val color : Int) : IListRequest.IdentifiedItem {
    /**
     * The id depends only on color, so two spinners of the same color share an id.
     */
    override fun getId(): Int
        = ArgumentHasher.Get("DataItemProgress",color)
    /**
     * Constant, so a bound spinner is never treated as modified.
     */
    override fun getModifyId(): Int
        = 0
}
