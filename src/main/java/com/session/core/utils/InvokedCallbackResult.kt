/*
 * Runs a list of script strings when a dialog callback completes, first putting the result into
 * the shared objects map under "result". The map is changed in place, so the value stays there
 * after the call.
 */
package com.session.core.utils

import com.session.core.dialog.ICallbackResult
import com.garraria.Logger
import com.garraria.ShortcutBaseT
import java.util.HashMap

class InvokedCallbackResult(
    val list: List<String>,
    val objects: HashMap<String, Any?>
):ICallbackResult<Any> {
    override fun onComplete(result: Any) {
        val vars = objects
        try {
            vars["result"] = result
            for (script in list) {
                // A script returning false skips the rest of the list.
                if (!InvokeHelper.invokeScript(script, vars))
                    break
            }
        } catch (ex: Exception) {
            Logger.send("ErrorScripts", ex, "InvokedCallbackResult\n$vars")
            if (vars["debug"] == true)
                ShortcutBaseT.show("script error\n${ex.message}\nInvokedCallbackResult")
        }
    }
}
