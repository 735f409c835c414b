/*
 * Handles item clicks by writing the clicked view, its position and the item into the shared map
 * as "view", "index" and "item". It then runs the scripts in order until one returns false.
 */
package com.session.core.utils

import android.view.View
import com.garraria.Logger
import com.garraria.ShortcutBaseT
import com.garraria.recycle.UIArrayRecycle
import java.util.HashMap

class InvokedOnItemClick(
    val list: List<String>,
    val objects: HashMap<String, Any?>
): UIArrayRecycle.ItemClickListener {
    override fun onClick(v: View?, pos: Int, item: Any?) {
        val vars = objects
        try {
            // These keys are overwritten on every click and stay set after it.
            vars["view"] = v
            vars["index"] = pos
            vars["item"] = item
            for (script in list) {
                if (!InvokeHelper.invokeScript(script, vars))
                    break
            }
        } catch (ex: Exception) {
            Logger.send("ErrorScripts", ex, "InvokedOnItemClick\n$vars")
            if (vars["debug"] == true)
                ShortcutBaseT.show("script error\n${ex.message}\nInvokedOnItemClick")
        }
    }
}
