/*
 * Lets scripts act as a function. Arguments are bound into the shared map as arg0, arg1 and so on,
 * the scripts run, and whatever they left under "return" is handed back.
 */
package com.session.core.utils

import com.garraria.Logger
import com.garraria.ShortcutBaseT
import java.util.HashMap

class InvokedOperation(
    val list: List<String>,
    val objects: HashMap<String, Any?>
){
    fun run(vararg args: Any?): Any? {
        val vars = objects

        try {
            // For run("a", "b"), the old arg0 and arg1 are saved here and then set to "a" and "b".
            val argsTemp = HashMap<String, Any?>()
            args.forEachIndexed { index, it ->
                argsTemp["arg$index"] = vars["arg$index"]
                vars["arg$index"] = it
            }
            for (script in list) {
                if (!InvokeHelper.invokeScript(script, vars))
                    break
            }

            // Puts the saved values back; this step is not reached if a script throws.
            args.forEachIndexed { index, it ->
                vars["arg$index"] = argsTemp["arg$index"]
            }
        } catch (ex: Exception) {
            Logger.send("ErrorScripts", ex, "InvokedOperation\n$vars")
            if (vars["debug"] == true)
                ShortcutBaseT.show("script error\n${ex.message}\nInvokedOperation")
        }
        // Reads "return" and clears it, so the next run starts without a value there.
        val return_value = objects["return"]?.also {
            vars["return"] = null
        }
        return return_value
    }
}
