/*
 * Adapts a request's response callback to scripts. Both outcomes run the same script list against
 * the shared map and differ only in the values stored first, so the scripts branch on "isOk".
 */
package com.session.core.utils

import com.garraria.Logger
import com.garraria.ShortcutBaseT
import com.garraria.updater.Request
import java.io.Serializable
import java.util.HashMap

class InvokedRequestCallback(
    val list: List<String>,
    val objects: HashMap<String, Any?>
): Request.ResponseCallback<Serializable> {
    /**
     * On error "data" is not written, so a value left by an earlier success stays in the map.
     */
    override fun onError(response: Request.Response<Serializable>?) {
        val vars = objects
        try {
            vars["isOk"] = false
            vars["response"] = response
            for (script in list) {
                if (!InvokeHelper.invokeScript(script, vars))
                    break
            }
        } catch (ex: Exception) {
            Logger.send("ErrorScripts", ex, "InvokedRequestCallback onError\n$vars")
            if (vars["debug"] == true)
                ShortcutBaseT.show("script error\n${ex.message}\nInvokedRequestCallback onError")
        }
    }

    override fun onSuccess(response: Request.Response<Serializable>?) {
        val vars = objects
        try {
            vars["isOk"] = true
            vars["response"] = response
            // A null response sets "data" to null.
            vars["data"] = response?.data
            for (script in list) {
                if (!InvokeHelper.invokeScript(script, vars))
                    break
            }
        } catch (ex: Exception) {
            Logger.send("ErrorScripts", ex, "InvokedRequestCallback onSuccess\n$vars")
            if (vars["debug"] == true)
                ShortcutBaseT.show("script error\n${ex.message}\nInvokedRequestCallback onSuccess")
        }
    }
}
