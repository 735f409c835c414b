/*
 * On each click, runs the scripts in order against the shared objects map. It stores nothing about
 * the click, not even the view.
 */
package com.session.core.utils

import android.view.View
import com.garraria.Logger
import com.garraria.ShortcutBaseT
import java.util.HashMap

class InvokedOnClickListener(
    val list: List<String>,
    val objects: HashMap<String, Any?>
):View.OnClickListener {
    override fun onClick(v: View?) {
        val vars = objects
        try {
            for (script in list) {
                // A false return ends the chain for this click only.
                if (!InvokeHelper.invokeScript(script, vars))
                    break
            }
        } catch (ex: Exception) {
            Logger.send("ErrorScripts", ex, "InvokedOnClickListener\n$vars")
            if (vars["debug"] == true)
                ShortcutBaseT.show("script error\n${ex.message}\nInvokedOnClickListener")
        }
    }
}
