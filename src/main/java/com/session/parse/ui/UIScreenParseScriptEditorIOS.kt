/*
 * Builds an editor screen for one script configuration held as a JSON object, together with a
 * searchable reference of script API methods and variables. When the request result arrives,
 * onSetValue deep-copies obj into copy, builds the field rows on that copy, and wires the save,
 * delete and duplicate buttons to Events.requestBack with a payload of copy, 0 or 1. The first
 * loaded item is kept in dataDoc; the search icon reads it, and the reason selector takes its
 * lists from it. Focus changes keep lastFocusEditor current so a picked API entry can be inserted
 * at the cursor, and isBlockBack compares copy with obj to ask about unsaved edits.
 */
package com.session.parse.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import com.session.core.AppConst
import com.session.core.Events
import com.session.core.dialog.DialogArrayList
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.getStringOrNull
import com.session.core.extensions.toJSONArray
import com.session.core.sendEvent
import com.session.core.toContent
import com.session.core.ui.BaseRequestScreen
import com.session.core.ui.UIEditor
import com.session.core.ui.UIShell
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.parse.api.RequestParseLimitOffsetDynamic
import com.garraria.RealSizes
import com.garraria.jsonobj.JSONObject
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

class UIScreenParseScriptEditorIOS(context: Context,val obj:JSONObject) : BaseRequestScreen<DataResultDynamic>(context),IScreenOnKeyBack, View.OnFocusChangeListener {
    override fun getTitle(): CharSequence = "IOS Script editor"
    val r = RequestParseLimitOffsetDynamic("InvokeIOSDoc",1)
    override val request: Request<DataResultDynamic> get() = r
    override fun getIcons(): ArrayList<DataShellIcon>? {
        val arrayList = ArrayList<DataShellIcon>()
        // Does nothing until onSetValue has stored dataDoc, so tapping search before the
        // documentation loads shows no dialog.
        arrayList.add(DataShellIcon("ic_search_white_svg") {
            val dataDoc = dataDoc
            if(dataDoc!=null){
                val list = DialogArrayList(context)
                list.setTitle("Api")
                list.setData(
                    listOf(
                        "Методы",
                        "Переменные"
                    ), RealSizes.d120
                )
                list.setOnItemClick { view, index, data ->
                    if(index==0){
                        // Each method entry becomes one string of name, example and description on
                        // separate lines, and an unreadable entry becomes an empty string. Picking
                        // an entry inserts only its first line followed by "(", so a method named
                        // log inserts "log(".
                        val methods = dataDoc.getString(null, "methods")?.toJSONArray()
                        if (methods != null) {
                            val list = DialogArrayList(list.context)
                            list.setTitle(data.toString())
                            val valueOfKey = (0 until methods.length()).map { position ->
                                val item = try { methods.getJSONObject(position) } catch (e: Throwable) { null }
                                if (item != null) {
                                    "${item.getStringOrNull("name") ?: ""}\n${item.getStringOrNull("example") ?: ""}\n${item.getStringOrNull("description") ?: ""}"
                                } else ""
                            }
                            list.setDataFiltered(
                                valueOfKey,
                                RealSizes.d300
                            )
                            list.setOnItemClick { view, index, data ->
                                list.hide()
                                // The text is inserted at the selection start of the editor that
                                // last gained focus, and nothing is inserted when no UIEditor
                                // holds focus.
                                lastFocusEditor?.getText()?.insert(
                                    lastFocusEditor!!.getSelectionStart(),
                                    (data.toString().split("\n")[0]) + "("
                                )
                            }
                            list.show()
                        }
                    } else {
                        // Variable entries hold only key and description, and picking one inserts
                        // the key followed by "$".
                        val valueCreators = dataDoc.getString(null, "valueCreators")?.toJSONArray()
                        if (valueCreators != null) {
                            val list = DialogArrayList(list.context)
                            list.setTitle(data.toString())
                            val valueOfKey = (0 until valueCreators.length()).map { position ->
                                val item = try { valueCreators.getJSONObject(position) } catch (e: Throwable) { null }
                                if (item != null) {
                                    "${item.getStringOrNull("key") ?: ""}\n${item.getStringOrNull("description") ?: ""}"
                                } else ""
                            }
                            list.setDataFiltered(
                                valueOfKey,
                                RealSizes.d300
                            )
                            list.setOnItemClick { view, index, data ->
                                list.hide()
                                lastFocusEditor?.getText()?.insert(
                                    lastFocusEditor!!.getSelectionStart(),
                                    (data.toString().split("\n")[0])+"$"
                                )
                            }
                            list.show()
                        }
                    }
                    // Closes the first-level chooser once a category is chosen, so only the nested
                    // list stays open.
                    list.hide()
                }
                list.show()
            }
        })

        // Opens the log screen for the "InvokeIOSLog" source in place of this content.
        arrayList.add(DataShellIcon("ic_create_post_png") {
            toContent(UIScreenParseLogs.Create(context,"InvokeIOSLog"))
        })
        return arrayList
    }

    val scroll = ScrollView(context)
    val linear = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
    }
    val button = UIButtonMigration(context).apply {
        setText(getStr("save"))
    }
    /**
     * Deep copy of obj that the field rows edit; it stays null until onSetValue runs, so
     * isBlockBack lets back through before then.
     */
    var copy:JSONObject? = null
    var dataDoc :DataResultDynamic?= null
    /**
     * Cleared by every action that leaves on purpose, so the back request those actions send is
     * not intercepted again.
     */
    var isBlock = true
    override fun isBlockBack(): Boolean {
        if(!isBlock)return false
        // An empty member_ids in copy is dropped unless obj also had an empty one, so an empty
        // list the editor adds does not count as a change: obj without member_ids and copy with []
        // compare equal.
        return copy?.let { copy ->
            if(copy.has("member_ids") && copy.getJSONArray("member_ids").length()==0 && !(obj.has("member_ids") && obj.getJSONArray("member_ids").length()==0)){
                copy.remove("member_ids")
            }
            // Edits are detected by comparing the serialized JSON text of copy and obj.
            if (copy.toString()!=obj.toString()) {
                // Answering yes runs the save button's click, which sends copy back; answering no
                // clears isBlock and sends a fresh back request that now passes.
                DialogMessage.show(context, getStr("warning"), "Сохранить изменения?", false, "ДА", { button.performClick() }, "НЕТ") {
                    isBlock = false
                    sendEvent(Events.requestBack)
                }

                // Returning true stops the current back action while the dialog is open.
                return true
            }
            false
        } ?: false
    }
    init{
        setBackgroundColor(Color.WHITE)
        // The bottom margin equals the button height, so the scroll area ends above the save
        // button pinned to the bottom.
        addView(scroll, LPR.create().marginBottom(AppConst.HeightButton).get())


        scroll.addView(linear, LPR.create().get())

        addView(button, LPR.create(AppConst.HeightButton).bottom().get())
    }
    var lastFocusEditor:UIEditor? = null
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Any view losing focus clears the reference, so it only points at a UIEditor that
        // currently has focus.
        lastFocusEditor = if(hasFocus && v is UIEditor) v else null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Turns the shell keyboard closer off while attached; onDetachedFromWindow turns it back
        // on, so the two must stay paired.
        UIShell.SearchShell(this)?.componentKeyboard?.setKeyboardCloser(false)
    }

    override fun onDetachedFromWindow() {
        UIShell.SearchShell(this)?.componentKeyboard?.setKeyboardCloser(true)
        super.onDetachedFromWindow()
    }

    override fun onSetValue(v:DataResultDynamic) {
        // Serializing and reparsing obj gives an independent copy, so obj keeps the original
        // values for the change check until save.
        JSONObject(obj.toString()).also { copy = it }.also { copy ->
            button.click {
                isBlock = false
                // An empty member_ids is removed before saving, so the saved object does not carry
                // an empty list.
                if(copy.has("member_ids") && copy.getJSONArray("member_ids").length()==0){
                    copy.remove("member_ids")
                }
                sendEvent(Events.requestBack, copy)
            }

            val listDoc = ArrayList<String>()
            val listDesc = ArrayList<String>()
            // The first loaded item carries the API documentation and the reason lists
            r.getList().getOrNull(0)
                ?.let {
                    // Only a DataResultDynamic item is used; any other type leaves dataDoc null
                    // and both reason lists empty.
                    if (it is DataResultDynamic) return@let it
                    null
                }
                ?.let { dataDoc = it;it }
                ?.let { data ->
                    data.getString(null, "reasons")
                        ?.toJSONArray()
                        ?.let { array ->
                            for (position in 0 until array.length()) {
                                // Unreadable reasons become "" rather than being skipped, which
                                // keeps listDoc aligned by index with listDesc.
                                listDoc.add(try { array.getString(position) } catch (e: Throwable) { null } ?: "")
                            }
                        }

                    // Each description is read the same way as the reasons, so the two lists stay
                    // matched by index.
                    data.getString(null, "reasonsDesc")
                        ?.toJSONArray()
                        ?.let { array ->
                            for (position in 0 until array.length()) {
                                // Kept index-aligned with listDoc. setDescriptions pairs the two
                                // lists by position.
                                listDesc.add(try { array.getString(position) } catch (e: Throwable) { null } ?: "")
                            }
                        }

                }
            with(linear) {
                addView(StringFieldRow(context, "name", copy, null))
                // The selector offers the loaded reasons with the descriptions at the same
                // positions.
                addView(UIItemSelector(context,"reason",copy,listDoc).also {
                    it.descriptions = listDesc
                })
                addView(StringFieldRow(context, "class_name", copy, null))
                addView(IntFieldRow(context, "version", copy))
                addView(StringFieldRow(context, "versions", copy, null))
                // debug and enabled are limited to the two boolean values.
                addView(UIItemSelector(context,"debug",copy,listOf(true,false)))
                addView(UIItemSelector(context,"enabled",copy,listOf(true,false)))
                addView(UIItemTextArrayEditor(context,"member_ids",copy, isScripts = false, null))
                // Only the scripts editor is handed this screen as its focus listener, which is
                // how lastFocusEditor gets set for search insertions.
                addView(UIItemTextArrayEditor(context,"scripts",copy, isScripts = false,this@UIScreenParseScriptEditorIOS))

                addView(UIButtonMigration(context).apply {
                    setText("Удалить")
                    setColor(0xFFD55745.toInt())
                    click{
                        DialogMessage.show(context, "Внимание", "Точно удалить?", true, "Да", {
                            isBlock = false
                            // Delete answers with 0 after confirmation, and duplicate sends 1 with
                            // no prompt, so the receiver tells the actions apart by payload.
                            sendEvent(Events.requestBack, 0)
                        })
                    }
                },LPL.createMW().marginTop(RealSizes.d10).get())
                addView(UIButtonMigration(context).apply {
                    setText("Дубликат")
                    setColor(Color.BLUE)
                    click {
                        isBlock = false
                        sendEvent(Events.requestBack, 1)
                    }
                }, LPL.createMW().get())

            }
        }
    }

    /**
     * The update arguments are passed through from the request.
     */
    override val args: Array<Any> get() = r.getUpdateArgs() as Array<Any>

}
