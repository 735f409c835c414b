/*
 * Wraps the script list as a Runnable. Each run executes the scripts in order against the shared
 * map, stops when one returns false, and logs any exception so it does not leave run.
 */
package com.session.core.utils

import com.garraria.Logger
import com.garraria.ShortcutBaseT
import java.util.HashMap

class InvokedRunnable(
    val list: List<String>,
    val objects: HashMap<String, Any?>
):Runnable {
    override fun run() {
        val vars = objects
        try {
            for (script in list) {
                if (!InvokeHelper.invokeScript(script, vars))
                    break
            }
        } catch (ex: Exception) {
            Logger.send("ErrorScripts", ex, "InvokedRunnable\n$vars")
            if (vars["debug"] == true)
                ShortcutBaseT.show("script error\n${ex.message}\nInvokedRunnable")
        }
    }
}
