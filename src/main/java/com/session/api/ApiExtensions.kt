package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int_

/**
 * Does nothing without a cached entry; a missing field stays null rather than becoming -1.
 */
fun SimpleRequestDynamic.decrementFieldInCache(field:String, vararg args: Array<Any?>){
    val obj = getMemoryCacheData(*args)
    if(obj != null){
        obj.setInteger(int_(obj, field)?.minus(1),field)
    }
}

fun SimpleRequestDynamic.removeIdInCacheList(deleteId:Int, idField:String = "id", vararg args: Array<Any?>){
    val obj = getMemoryCacheData(*args)
    if(obj != null){
        val arrayname = this.arrayname ?: "items"
        // cnt counts filter calls, so after the search it holds the index of the last item
        // checked.
        var cnt = -1
        obj.searchItem(arrayname, object : DataResultDynamic.ItemFilter {
            override fun isFind(obj: DataResultDynamic.DataItemDynamic, manager: DataResultDynamic.IterateControl): Boolean {
                cnt++
                val id = int_(obj, idField)
                return id != null && id == deleteId
            }
        }) ?: return

        val items = obj.getJSONArray(null, arrayname)
        items?.remove(cnt)
    }
}
