/*
 * When a recycler adapter receives a list, stores it under "list" in the shared objects map and
 * runs the scripts in order, stopping at the first that returns false.
 */
package com.session.core.utils

import com.garraria.Logger
import com.garraria.ShortcutBaseT
import com.garraria.recycle.UIArrayRecycle
import java.util.HashMap

class InvokedOnAdapterSet(
    val l: List<String>,
    val objects: HashMap<String, Any?>
):UIArrayRecycle.AdapterSetListener {
    override fun onSet(list: List<*>) {
        val vars = objects
        try {
            vars["list"] = list
            for (script in l) {
                if (!InvokeHelper.invokeScript(script, vars))
                    break
            }
        } catch (ex: Exception) {
            Logger.send("ErrorScripts", ex, "InvokedOnAdapterSet\n$vars")
            // Only a Boolean true shows the message; the exception is logged either way.
            if (vars["debug"] == true)
                ShortcutBaseT.show("script error\n${ex.message}\nInvokedOnAdapterSet")
        }
    }
}
