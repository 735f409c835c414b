/*
 * Builds a full-screen editor for one script record held as a JSON object. The rows edit a working
 * copy, and the bottom button hands that copy back through a back-request event. The incoming
 * object stays untouched as the baseline, so isBlockBack can compare the two serialized strings to
 * decide whether to ask about unsaved changes. While a text row has focus, the shell shows a
 * search icon whose menu opens pick-lists of classes, reflected fields and methods, scripts,
 * operators and keys, and inserts the chosen text at the focused editor's cursor. Every deliberate
 * exit clears isBlock first, so the back check does not prompt a second time.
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
import com.session.core.extensions.splitTokenizer
import com.session.core.sendEvent
import com.session.core.ui.UIEditor
import com.session.core.ui.UIScreenError
import com.session.core.ui.UIShell
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.utils.InvokeHelper
import com.session.core.utils.ViewHelper
import com.session.parse.dialog.DialogEditUrl
import com.garraria.EventsUtils
import com.garraria.KeyboardHelper
import com.garraria.Logger
import com.garraria.RealSizes
import com.garraria.jsonobj.JSONObject
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.Request
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.ArrayList
import kotlin.math.min

/**
 * The constructor is private, so instances come only from Create, which returns an error view if
 * construction throws.
 */
class UIScreenParseScriptEditor private constructor(context: Context, var obj: JSONObject) :
    BaseScreen(context),
    IScreenOnKeyBack,
    View.OnFocusChangeListener {

    /**
     * The scroll area is bottom-margined by the button height, so the save button pinned to the
     * bottom does not cover the last rows.
     */
    private val scroll = ScrollView(context)
    private val linear = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
    }
    private val button = UIButtonMigration(context).apply {
        text = getStr("save")
    }
    /**
     * Making a deep copy by serializing and reparsing means the rows edit only copy, while obj
     * stays the baseline that isBlockBack compares against.
     */
    private val copy = JSONObject(obj.toString())
    /**
     * While this is true, leaving the screen is checked for unsaved edits; every explicit exit
     * path sets it to false before sending requestBack.
     */
    var isBlock = true
    /**
     * Set by onFocusChange; the pick-list callbacks insert into it and later dereference it with
     * !!.
     */
    var focusedEditor: UIEditor? = null


    init {
        setBackgroundColor(Color.WHITE)
        addView(
            scroll,
            LPR
                .create()
                .marginBottom(AppConst.HeightButton)
                .get()
        )
        scroll.addView(linear, LPR.create().get())
        addView(
            button,
            LPR
                .create(AppConst.HeightButton)
                .bottom()
                .get()
        )
        // Empty member_ids or devices arrays are removed before sending, so the result omits the
        // key instead of storing []; for example {"devices":[]} is sent back as {}.
        button.click {
            isBlock = false
            if (copy.has("member_ids") && copy.getJSONArray("member_ids").length() == 0) {
                copy.remove("member_ids")
            }
            if (copy.has("devices") && copy.getJSONArray("devices").length() == 0) {
                copy.remove("devices")
            }
            sendEvent(Events.requestBack, copy)
        }
        // Long press saves into the scripts screen below without leaving the editor
        button.setOnLongClickListener {
            // Only when the nav shell's top stack entry is a UIScreenParseScripts does anything
            // happen; otherwise the long press does nothing but is still consumed.
            val scripts = ViewHelper.SearchInCurrentActivity(UIBaseNavShell::class.java)
                ?.stack
                ?.lastOrNull() as? UIScreenParseScripts
            scripts?.let {
                if (hasEmptyList(copy, "member_ids")) {
                    copy.remove("member_ids")
                }
                if (hasEmptyList(copy, "devices")) {
                    copy.remove("devices")
                }
                // The scripts screen receives its own copy, so later edits to copy do not change
                // what it was given.
                val saved = JSONObject(copy.toString())
                it.onResult(saved)
                // After this, obj is a snapshot of the saved state, so isBlockBack prompts only for
                // edits made after this long-press save.
                obj = JSONObject(saved.toString())
            }
            // Returning true consumes the long click, so the normal click, which leaves the
            // screen, does not also fire.
            true
        }
        // Each row reads and writes copy under its key; the string and text-array rows also
        // receive the screen, which is the focus listener that tracks focusedEditor.
        linear.addView(StringFieldRow(context, "name", copy, this))
        linear.addView(
            UIItemSelector(
                context,
                "reason",
                copy,
                InvokeHelper.ReasonsList
            ).apply {
                descriptions = InvokeHelper.ReasonsListDesc
            }
        )
        // The leading null entry lets the application stay unset.
        linear.addView(
            UIItemSelector(
                context,
                "application",
                copy,
                listOf(
                    null,
                    "com.sessia",
                    "com.sessia.evotor",
                    "com.sessia.business",
                    "com.sessia.kickbacks"
                )
            )
        )
        val list = ArrayList<Any?>()

        list.addAll(ClassScanner.list)

        list.addAll(EventsUtils.Names().map { it.value })
        list.addAll(Request.requests.keys)

        linear.addView(StringFieldRow(context, "class_name", copy, this))
        linear.addView(IntFieldRow(context, "version", copy))
        linear.addView(StringFieldRow(context, "versions", copy, this))
        linear.addView(UIItemSelector(context, "debug", copy, listOf(true, false)))
        linear.addView(UIItemSelector(context, "enabled", copy, listOf(true, false)))
        linear.addView(UIItemTextArrayEditor(context, "member_ids", copy, false, this))
        linear.addView(UIItemTextArrayEditor(context, "devices", copy, false, this))
        // Of the three text-array rows, only scripts gets true as its fourth argument.
        linear.addView(UIItemTextArrayEditor(context, "scripts", copy, true, this))
        // After confirmation this sends requestBack with payload 0. The screen's possible outcomes
        // are the edited copy, 0, 1, or no payload at all.
        linear.addView(
            UIButtonMigration(context)
                .apply {
                    text = "Удалить"
                    setColor(0xFFD55745.toInt())
                    click {
                        DialogMessage.show(context, "Внимание", "Точно удалить?", true, "Да") {
                            isBlock = false
                            sendEvent(Events.requestBack, 0)
                        }
                    }
                },
            LPL
                .createMW()
                .marginTop(RealSizes.d10)
                .get()
        )
        // Unlike delete, this sends payload 1 immediately, without a confirmation dialog.
        linear.addView(
            UIButtonMigration(context)
                .apply {
                    text = "Дубликат"
                    setColor(Color.BLUE)
                    click {
                        isBlock = false
                        sendEvent(Events.requestBack, 1)
                    }
                },
            LPL
                .createMW()
                .get()
        )
    }

    /**
     * No icons by default; onFocusChange sets and clears the shell icons itself.
     */
    override fun getIcons(): ArrayList<DataShellIcon>? = null


    override fun getTitle(): CharSequence =
        "Script editor"

    /**
     * No handle codes are acted on.
     */
    override fun handle(code: Int, o: Any?) {}

    /** True when [o] holds [key] as an empty list. */
    private fun hasEmptyList(o: JSONObject, key: String) = o.has(key) && o.getJSONArray(key).length() == 0

    /**
     * Returning true keeps the screen open while the dialog asks; returning false lets back
     * proceed. An empty array in copy is dropped only when obj does not hold an empty array under
     * the same key. For example, if obj is {} and a row created "devices":[], the key is removed
     * and the strings match, so there is no prompt. If obj had ["a"] and the user cleared it, copy
     * becomes {} and still differs, so the prompt appears.
     */
    override fun isBlockBack(): Boolean {
        if (isBlock) {
            if (hasEmptyList(copy, "member_ids") && !hasEmptyList(obj, "member_ids")) {
                copy.remove("member_ids")
            }
            if (hasEmptyList(copy, "devices") && !hasEmptyList(obj, "devices")) {
                copy.remove("devices")
            }
            // Comparison is by serialized string, so any textual difference between the two
            // objects counts as an edit.
            if (copy.toString() != obj.toString()) {
                DialogMessage.show(
                    context,
                    getStr("warning"),
                    "Сохранить изменения?",
                    false,
                    "ДА",
                    {
                        // "Yes" runs the save button's click path, which strips empty arrays,
                        // clears isBlock and sends copy.
                        button.performClick()
                    },
                    "НЕТ",
                    {
                        // "No" leaves without a payload, discarding the edits.
                        isBlock = false
                        sendEvent(Events.requestBack)
                    }
                )
                return true
            }
        }
        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Keyboard closing is disabled while this screen is attached and restored on detach,
        // before the super call.
        UIShell.SearchShell(this)?.componentKeyboard?.setKeyboardCloser(false)
    }

    override fun onDetachedFromWindow() {
        UIShell.SearchShell(this)?.componentKeyboard?.setKeyboardCloser(true)
        super.onDetachedFromWindow()
    }


    /**
     * Gaining focus on another editor replaces focusedEditor and re-sets the icon. If the focused
     * view is not a UIEditor, the icon is still shown but focusedEditor becomes null, so
     * insertions do nothing.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            this.focusedEditor = view as? UIEditor
            UIShell.SearchShell(this)?.setIcons(
                arrayListOf(DataShellIcon("ic_search_white_svg") {
                    onIconClick(it)
                })
            )
        } else {
            this.focusedEditor = null
            UIShell.SearchShell(this)?.setIcons(null)
        }
    }

    /**
     * Positions 0 to 4 match the five labels in data. The menu height is d5 plus d50 per entry, so
     * five entries give d5 + 5·d50. The menu is hidden after dispatch, so any sub-dialog is opened
     * before it closes.
     */
    private fun onIconClick(view: View) {
        val list = DialogArrayList(context)
        list.setTitle("Select value")
        val data = arrayListOf(
            "Свой класс",
            "Поле или метод",
            "Скрипт",
            "Операторы",
            "Ключи"
        )

        list.setData(data, RealSizes.d5 + data.size * RealSizes.d50)
        list.listView.setOnItemClick { _, position, _ ->
            when (position) {
                // A non-empty class name is promoted through addPriority, inserted at the cursor,
                // and the keyboard is reopened 400 ms later, after the dialog is hidden.
                0 -> showClassDialog(view) {
                    if (!it.isNullOrEmpty()) {
                        ClassScanner.addPriority(it)
                        focusedEditor?.text?.insert(focusedEditor!!.selectionStart, it)
                        postDelayed({ KeyboardHelper.Open(focusedEditor!!) }, 400)
                    }
                }

                1 -> showClassForPropertyDialog(view)

                // Only the first line of the chosen entry is inserted; an entry "foo\nbar" inserts
                // "foo". The height min(6, size)·d50 caps the visible rows at six.
                2 -> {

                    val dialog = DialogArrayList(context)
                    dialog.setTitle("Выберите скрипт")
                    val load = InvokeHelper.scriptsList
                    val list = ArrayList<Any>()
                    for (item in load) {
                        list.add(item)
                    }
                    dialog.listView.setOnlyChangeAll(true)
                    dialog.setDataFiltered(list, min(6, load.size) * RealSizes.d50)
                    dialog.listView.setOnItemClick { _, _, newScript ->
                        focusedEditor?.text
                            ?.insert(
                                focusedEditor!!.selectionStart,
                                (newScript as String).split('\n')[0],
                            )
                        dialog.hide()
                        postDelayed({ KeyboardHelper.Open(focusedEditor!!) }, 400)

                    }
                    dialog.show()
                }

                3 -> showOperationsDialog(view)

                4 -> showKeysDialog(view)
            }
            list.hide()
        }
        list.show()
    }


    /**
     * Entries are stringified before display, and the callback fires only for String items; a
     * non-String selection leaves the dialog open.
     */
    private fun showClassDialog(view: View, onClick: (string: String?) -> Unit) {
        val dialog = DialogArrayList(context)
        dialog.setTitle("Выберите класс")
        val load = ClassScanner.list
        val list = ArrayList<Any>()
        for (item in load) {
            list.add(item.toString())
        }
        dialog.listView.setOnlyChangeAll(true)
        dialog.setDataFiltered(list, min(6, load.size) * RealSizes.d50)
        dialog.listView.setOnItemClick { _, _, obj ->
            (obj as? String)?.let {
                onClick(it)
                dialog.hide()
            }
        }
        dialog.show()
    }

    /**
     * If Class.forName fails, the exception is swallowed and no further dialog opens.
     */
    private fun showClassForPropertyDialog(view: View) {
        showClassDialog(view) { newClass ->
            if (!newClass.isNullOrEmpty()) {
                val cls = try {
                    Class.forName(newClass)
                } catch (ignored: Throwable) {
                    null
                }
                if (cls != null) {
                    showPropertiesDialog(cls) { propValue, resultClass ->
                        showResultDialog(view, cls, resultClass, propValue)
                    }
                }
            }
        }
    }


    private fun showKeysDialog(view: View) {
        val dialog = DialogArrayList(context)
        dialog.setTitle("Выберите ключ")

        val load = EventsUtils.Names().values
        val list = ArrayList<Any>()
        for (item in load) {
            list.add(item)
        }
        dialog.listView.setOnlyChangeAll(true)
        dialog.setDataFiltered(list, min(6, load.size) * RealSizes.d50)
        dialog.listView.setOnItemClick { _, _, key ->
            focusedEditor?.text?.insert(focusedEditor!!.selectionStart, key as String)
            dialog.hide()
            postDelayed({ KeyboardHelper.Open(focusedEditor!!) }, 400)
        }
        dialog.show()
    }

    private fun showOperationsDialog(view: View) {
        val dialog = DialogArrayList(context)
        dialog.setTitle("Выберите оператор")
        val load = InvokeHelper.operatorsList
        val list = ArrayList<Any>()
        for (item in load) {
            list.add(item)
        }
        dialog.listView.setOnlyChangeAll(true)
        dialog.setDataFiltered(list, min(6, load.size) * RealSizes.d50)
        dialog.listView.setOnItemClick { _, _, newScript ->
            focusedEditor?.text
                ?.insert(
                    focusedEditor!!.selectionStart,
                    (newScript as String).split('\n')[0],
                )
            dialog.hide()
            postDelayed({ KeyboardHelper.Open(focusedEditor!!) }, 400)
        }
        dialog.show()
    }

    /**
     * Walks value and each superclass, first over declared fields and then over declared methods,
     * building display labels in listProperties. listClasses is filled in the same order, so the
     * same index gives each entry's type: the field type or the method return type. Labels look
     * like "field|name\nstatic int" or "method|get\nint -> Object". value is promoted through
     * addPriority first.
     */
    private fun showPropertiesDialog(
        value: Class<*>,
        onSelect: (property: String, type: Class<*>) -> Unit
    ) {

        ClassScanner.addPriority(value.name)

        val listProperties = ArrayList<String>()
        val listClasses = ArrayList<Class<*>>()

        val listFields: MutableList<Field> = ArrayList()
        var cls: Class<*>? = value
        while (cls != null) {
            for (field in cls.declaredFields) {

                if (!listFields.contains(field)) {

                    listFields.add(field)
                    listProperties.add(
                        "field|${field.name}\n${if (Modifier.isStatic(field.modifiers)) "static " else ""}${field.type.simpleName}"
                    )
                    listClasses.add(field.type)

                }

            }
            cls = cls.superclass
        }


        val listMethods: MutableList<Method> = ArrayList()
        cls = value
        while (cls != null) {
            for (method in cls.declaredMethods) {

                if (!listMethods.contains(method)) {

                    listMethods.add(method)
                    listProperties.add(
                        "method|${method.name}\n${if (Modifier.isStatic(method.modifiers)) "static " else ""}${
                        method.parameterTypes.map { it.simpleName }.joinToString()
                        } -> ${method.returnType.simpleName}"
                    )
                    listClasses.add(method.returnType)

                }

            }
            cls = cls.superclass
        }


        val dialog = DialogArrayList(context)
        dialog.setTitle("Выберите объект")
        dialog.listView.setOnlyChangeAll(true)
        dialog.setDataFiltered(listProperties, min(6, listProperties.size) * RealSizes.d50)
        // position indexes listClasses, which runs parallel to listProperties; the chosen label
        // and its type go to onSelect.
        dialog.listView.setOnItemClick { _, position, propertyName ->
            val propName = propertyName as String
            val type = listClasses[position]
            onSelect.invoke(propName, type)
            dialog.hide()
        }
        dialog.show()
    }

    /**
     * Returns without a dialog when no editor is focused. The offered menu lets the user insert
     * the member bare, prefixed by its class or by an object name, or drill into the member type's
     * own members.
     */
    fun showResultDialog(
        view: View,
        sourceClass: Class<*>,
        value: Class<*>,
        property: String
    ) {
        val editor = focusedEditor ?: return
        ClassScanner.addPriority(value.name)
        val dialog = DialogArrayList(context)
        dialog.setTitle("Select value")
        val list = ArrayList<String>()
        list.add("Вставить")
        list.add("Вставить с классом")
        list.add("Вставить с объектом")
        list.add("Его поля и методы")
        dialog.setData(list, RealSizes.d200 + RealSizes.d5)


        // The label's first line is split on '|': "method|toString\nString" gives isMethod true
        // and propertyName "toString".
        val sp = property.split("\n")[0].splitTokenizer('|')
        val isMethod = sp[0] == "method"
        val propertyName = sp[1]
        // A method is inserted with "()" and the selection is stepped back by one, so with the
        // cursor after the inserted text it lands between the parentheses. The keyboard is
        // reopened 400 ms later.
        fun insertText(add: String) {
            if (isMethod) {
                editor.text?.insert(editor.selectionStart, "$add$propertyName()")
                editor.setSelection(editor.selectionStart - 1)
            } else {
                editor.text?.insert(editor.selectionStart, "$add$propertyName")
            }
            postDelayed({ KeyboardHelper.Open(editor) }, 400)
        }
        dialog.listView.setOnItemClick { _, position, _ ->
            when (position) {
                0 -> insertText("")
                // For example, this inserts "java.lang.String.length()" for a String method.
                1 -> insertText("${sourceClass.name}.")
                2 -> {
                    // Asks for a name through DialogEditUrl, starting from "%s", and inserts it
                    // followed by a dot before the member.
                    DialogEditUrl(
                        context,
                        "%s",
                        callbackUrl = {

                            insertText("$it.")
                        }
                    ).show()
                }
                // Recurses with the member's type as the new source class, so chained picks can
                // walk several levels of members.
                3 ->
                    showPropertiesDialog(value) { propertyT, valueT ->
                        showResultDialog(view, value, valueT, propertyT)
                    }
            }
            dialog.hide()
        }
        dialog.show()
    }


    companion object {
        /**
         * Any Exception thrown during construction is logged and replaced by a UIScreenError, so
         * the caller always gets a View.
         */
        fun Create(context: Context, obj: JSONObject): View {
            return try {
                UIScreenParseScriptEditor(context, obj)
            } catch (e: Exception) {
                Logger.send(e)
                UIScreenError(context)
            }
        }
    }
}
