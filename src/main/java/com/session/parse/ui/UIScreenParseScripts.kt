/*
 * Keeps the config's value parsed as a JSONArray in memory, draws one two-line row per script and
 * edits that array in place. openEditor records which position is being edited. onResult then
 * applies the editor's answer to that position, redraws the list, writes the whole array back into
 * the config's value and saves it in the background. The iOS subclass differs only in its editor
 * and title.
 */
package com.session.parse.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import com.parse.ParseObject
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress
import com.session.core.toContent
import com.session.core.ui.UIScreenError
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenOnResult
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.parse.api.DataParseConfig
import com.garraria.Logger
import com.garraria.ShortcutBaseT
import com.garraria.chars
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONObject

/**
 * The scripts of a scriptArray config (its value is a JSON array of scripts). A tap opens a
 * script in the editor, the plus icon a new one; what the editor sends back (the script to save,
 * 0 to delete, 1 to duplicate) is written to the config and saved to Parse.
 */
open class UIScreenParseScripts protected constructor(
    context: Context,
    private val config: DataParseConfig,
    private val isIOS: Boolean
) : BaseScreen(context), IScreenOnResult {

    private val listView: UISessionRequestRecycle = getUIRecycle()

    /**
     * A missing value starts as an empty array.
     */
    private val array: JSONArray = JSONArray(config.parseObject.getString("value") ?: "[]")

    /**
     * The position of the script in the editor; null for a new one.
     */
    private var editedIndex: Int? = null

    init {
        setBackgroundColor(Color.WHITE)
        // A row's position is the script's position in the array, because setupList adds one row
        // per script in order.
        listView.setOnItemClick { _, index, _ -> openEditor(index) }
        setupList()
    }

    private fun setupList() {
        val list = ArrayList<Any>()
        for (i in 0 until array.length()) {
            val script = array.getJSONObject(i)
            // A missing name or reason shows as empty text.
            list.add(chars().size(14).color(Color.BLACK).text(script.optString("name", "")).line()
                .size(12).color(Color.GRAY).text("${script.optString("reason", "")} enabled=${script.opt("enabled")}"))
        }
        listView.setAdapter(list)
    }

    private fun openEditor(index: Int?) {
        editedIndex = index
        // A new script starts as an empty object.
        val script = if (index == null) JSONObject() else array.getJSONObject(index)
        toContent(if (isIOS) UIScreenParseScriptEditorIOS(context, script) else UIScreenParseScriptEditor.Create(context, script))
    }

    override fun onResult(result: Any) {
        val index = editedIndex
        when {
            // A returned object replaces the edited script, or is appended when editedIndex is
            // null; with three scripts, for example, a new one goes to position 3.
            result is JSONObject -> if (index == null) array.put(result) else array.put(index, result)
            // 0 and 1 act only on an existing script. With a new script, they and any other result
            // change nothing and nothing is saved.
            result == 0 && index != null -> array.remove(index)
            // Reparsing the script's text gives a separate object, so a later edit to one copy
            // does not touch the other; the duplicate goes to the end.
            result == 1 && index != null -> array.put(JSONObject(array.getJSONObject(index).toString()))
            else -> return
        }
        // The list is redrawn before the save finishes, so it shows the change even if the save
        // then fails.
        setupList()
        save()
    }

    private fun save() {
        showProgress()
        val parseObject: ParseObject = config.parseObject
        // The whole array replaces the previous value as text.
        parseObject.put("value", array.toString())
        parseObject.saveInBackground { e ->
            hideProgress()
            // After a failure, the in-memory array keeps the change while the error is logged and
            // shown.
            if (e != null) {
                Logger.send("ErrorParseScripts", e)
                ShortcutBaseT.show(e.message ?: "error")
            }
        }
    }

    override fun getTitle(): CharSequence = if (isIOS) "IOS Scripts" else "Scripts"

    /**
     * The editor opens with no position here, so its result is appended.
     */
    override fun getIcons(): ArrayList<DataShellIcon>? = arrayListOf(DataShellIcon("ic_create_post_png") { openEditor(null) })

    override fun handle(code: Int, o: Any?) {}

    companion object {
        fun Create(context: Context, config: DataParseConfig): View {
            return try {
                UIScreenParseScripts(context, config, false)
            } catch (e: Exception) {
                Logger.send(e)
                UIScreenError(context)
            }
        }
    }
}
