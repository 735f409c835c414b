/*
 * Wraps the category tree request so that a 404 response triggers a request to create a root
 * folder for the same store, and then returns the original result.
 */
package com.session.api

import com.session.core.api.SimpleListColbaser
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.garraria.updater.DataResultDynamic

// Creates the root showcase folder when the category tree is missing (HTTP 404).
class MarketShowcaseCategoriesTreeFallback(private val api: MarketApi) : SimpleListColbaser() {
    override fun sendSync(data: DataResultDynamic, vararg args: Any?): DataResultDynamic {
        val result = super.sendSync(data, *args)
        if (result.code_raw == 404) {
            // Arguments map to createCategory as store (path), unused id, name, type "folder",
            // parent 0, color null, order 0, photo null. This needs args[0] to be present.
            api.createCategory.SendInline(
                *arrayOf<Any?>(
                    args[0],
                    null,
                    "shop_root_folder_name".getStr(),
                    "folder",
                    0,
                    null,
                    0,
                    null
                )
            )
        }
        // The caller still gets the 404 result, so the new folder only appears on a later request.
        return result
    }
}
