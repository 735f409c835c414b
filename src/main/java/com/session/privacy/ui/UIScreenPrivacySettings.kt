/*
 * Hosts the privacy settings screen. The list is fed by the settingsGet request, a working copy of
 * its data is taken on attach and replaced on each successful response, and leaving is held back
 * until changes are sent. On back, sendData matches every item of the cached response with the
 * item of the same id in the working copy. getTypeAndValue reduces each to a type and selected id,
 * and differing ones go out through settingsPut. Back is released at once when nothing differs or
 * nothing is cached, and otherwise after the success dialog closes.
 */
package com.session.privacy.ui

import android.content.Context
import android.graphics.Color
import com.session.core.Events
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.sendEvent
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.privacy.api.PrivacyApi
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONObject
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

class UIScreenPrivacySettings(context: Context): BaseScreen(context), IScreenOnKeyBack {

    companion object {
        init {
            // Runs once, on first use of the class, and registers the selector row constructor
            // with ListVisualizer under the SELECTOR type name.
            ListVisualizer.Register(PrivacyApi.InputType.SELECTOR.name, ::UIItemPrivacySettingsSelector)
        }
    }


    private var data: DataResultDynamic? = null

    override fun getTitle(): CharSequence?
        = "privacy".getStr()

    private val listView = UISessionRequestRecycle(context).apply {
        isEnabled = false
        onlyChangeAll = true
        setData(PrivacyApi.settingsGet)
    }

    init {
        setBackgroundColor(Color.WHITE)
        addView(listView, LPR.create().get())
    }

    private var blockBack = true

    // Back stays blocked until the changed settings have been sent
    override fun isBlockBack(): Boolean
        {
            // When sendData finds nothing to send, it clears blockBack before returning, so this
            // same call returns false and back proceeds. With changes it returns true while the
            // request runs.
            if(blockBack)
                sendData()
            return blockBack
        }

    override fun getInAppUrl(): String
        = "/privacy"

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-parsing the cached data's string builds a separate DataResultDynamic that sendData
        // later compares against cacheData.
        data = PrivacyApi.settingsGet.cacheData?.let {
            DataResultDynamic(it.toString())
        }
        listView.requestUpdate()
    }

    override fun handle(event: Int, value: Any?) {
        if(PrivacyApi.settingsGet.hasOKEvent(event)) {
            data = PrivacyApi.settingsGet.getDataFromResponceParam(value)?.let {
                DataResultDynamic(it.toString())
            }
        }
    }

    private fun DataResultDynamic.DataItemDynamic.getTypeAndValue(): Pair<String, Any>? {
        val type = getString(null, "type")
        // A missing "inputType" falls back to the SELECTOR api name, and only SELECTOR yields a
        // value. For example, type "x" with settings [{id:1},{id:2,selected:true}] gives ("x", 2),
        // and a null type or value gives null.
        val inputType = getString(PrivacyApi.InputType.SELECTOR.inputType, "inputType").run {
            PrivacyApi.InputType.getByApiName(this)
        }

        val value = when (inputType) {
            PrivacyApi.InputType.SELECTOR ->
                searchItem("settings") { item, _ -> item.getBoolean(null, "selected") == true }?.getInteger(null, "id")
            else -> null
        }
        return if(type != null && value != null) {
            type to value
        } else null
    }

    // Sends only the settings that differ from the state loaded on attach
    private fun sendData() {
        if(PrivacyApi.settingsGet.cacheData == null) {
            blockBack = false
            return
        }
        PrivacyApi.settingsGet.cacheData?.let { data ->
            val settings = JSONArray()
            data.itterate("items") { item ->
                val oldItem = item.getTypeAndValue()
                if(oldItem != null) {
                    val newItem = this@UIScreenPrivacySettings.data?.searchItem("items") { other, _ ->
                        item.getInteger(null, "id") == other.getInteger(null, "id")
                    }?.getTypeAndValue()
                    // This compares Pairs; a missing counterpart item or null working data makes
                    // newItem null, so the setting counts as changed.
                    if(newItem != oldItem) {
                        settings.put(JSONObject().also {
                            it.put("type", oldItem.first)
                            it.put("value", oldItem.second)
                        })
                    }
                }
            }
            if(settings.length() > 0) {
                showProgress(PrivacyApi.settingsPut, Args(settings), callback = {
                    DialogMessage.show(context, "dialog_success_title".getStr(), "changes_saved".getStr()).setCloseCallback {
                        blockBack = false
                        Events.requestBack.sendEvent()
                    }
                })
            } else
                blockBack = false
        }
    }

}
