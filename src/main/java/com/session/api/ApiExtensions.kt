/*
 * These extension helpers edit a request's in-memory cached response in place: one decrements an
 * integer field, the other removes a list item by id. Both do nothing when no cache entry exists
 * for the given args.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int_

fun SimpleRequestDynamic.decrementFieldInCache(field:String, vararg args: Array<Any?>){
    val cached = getMemoryCacheData(*args)
    if(cached != null){
        // A field that reads as null stays null, and null is written back.
        cached.setInteger(int_(cached, field)?.minus(1),field)
    }
}

fun SimpleRequestDynamic.removeIdInCacheList(deleteId:Int, idField:String = "id", vararg args: Array<Any?>){
    val cached = getMemoryCacheData(*args)
    if(cached != null){
        val arrayname = this.arrayname ?: "items"
        var cnt = -1
        cached.searchItem(arrayname, object : DataResultDynamic.ItemFilter {
            override fun isFind(item: DataResultDynamic.DataItemDynamic, manager: DataResultDynamic.IterateControl): Boolean {
                // cnt counts filter calls, so it ends at the zero-based index of the last item
                // checked; if nothing matches, the function returns early.
                cnt++
                val id = int_(item, idField)
                return id != null && id == deleteId
            }
        }) ?: return

        val items = cached.getJSONArray(null, arrayname)
        items?.remove(cnt)
    }
}
