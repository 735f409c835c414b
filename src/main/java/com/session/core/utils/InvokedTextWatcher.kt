/*
 * Records the text before and during an edit in the shared map as "beforetext" and "text". It runs
 * the scripts only after the change, with the result stored under "aftertext".
 */
package com.session.core.utils

import android.text.Editable
import android.text.TextWatcher
import java.util.HashMap

class InvokedTextWatcher(
    val list: List<String>,
    val objects: HashMap<String, Any?>
):TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        val vars = objects
        vars["aftertext"] = s
        // There is no catch here, so a script exception reaches the code that changed the text.
        for (script in list) {
            if (!InvokeHelper.invokeScript(script, vars))
                break
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        objects["beforetext"] = s
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        objects["text"] = s
    }
}
