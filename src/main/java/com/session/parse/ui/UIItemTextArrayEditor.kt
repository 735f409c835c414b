/*
 * Edits a JSON array of strings kept in obj under key, showing one multi-line UIEditor per element
 * in a vertical list, with a plus button that inserts an empty element at the top and a per-row
 * menu to delete that row or insert one after it. The array is created and stored in obj if it is
 * absent, and every insert or removal builds a fresh JSONArray and puts it back into obj. Editor
 * ids are kept equal to array positions, so each editor's text watcher writes to the right slot.
 * In script mode each row also shows a validation hint from InvokeHelper that can be tapped to
 * complete the last line.
 */
package com.session.parse.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.dialog.DialogArrayList
import com.session.core.extensions.click
import com.session.core.extensions.splitTokenizer
import com.session.core.ui.ResourceImageView
import com.session.core.ui.UIEditor
import com.session.core.utils.InvokeHelper
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONObject
import com.garraria.shorts.LPR

@SuppressLint("ResourceType")
class UIItemTextArrayEditor(context: Context, val key: String, val obj: JSONObject, val isScripts: Boolean, val listener: View.OnFocusChangeListener?) : RelativeLayout(context)
{
    val textKey: TextView
    var linear: LinearLayout
    /**
     * listEditor, the children of linear and the elements of array are kept in the same order and
     * the same count.
     */
    val listEditor    = ArrayList<UIEditor>()
    val listMinus     = ArrayList<View>()
    var array         : JSONArray
    val plus: ResourceImageView

    init
    {
        textKey = TextView(context).apply { PaintsSessia.SetBlack(this, 14); text = key; id = 1 }
        linear = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

        plus = ResourceImageView(context).apply {

            setResource("plusproduct_png",false)
            setPadding(RealSizes.d10, RealSizes.d10, RealSizes.d10, RealSizes.d10)
        }

        addView(textKey, LPR.create(LPR.MATCH.toInt(), LPR.WRAP.toInt()).margins(RealSizes.d16, RealSizes.d10).get())
        addView(plus, LPR.create(RealSizes.d40, RealSizes.d40).margins(RealSizes.d16, 0,0).right().get())
        addView(linear, LPR.create(LPR.MATCH.toInt(), LPR.WRAP.toInt()).margins(0, RealSizes.d32,0).get())

        array  = if (obj.has(key))  obj.getJSONArray(key) else { val new = JSONArray(); obj.put(key, new); new }

        // Each editor created here takes listEditor.size as its id and shows the element at that
        // index.
        array.length().apply { if(this>0) for(i in 0 until this) addEditor(); }

        plus.click { addEditor(0) }
    }

    fun addEditor(id: Int)
    {
        val array2 = JSONArray()
        // Copies the old elements and puts an empty string before position id, so addEditor(1) on
        // ["a","b"] gives ["a","","b"].
        if(array.length()>0) for(i in 0 until array.length()) { if(i == id) array2.put("");  array2.put(array.getString(i))}
        // Covers insertion at the end, including into an empty array, which the loop above cannot
        // reach.
        if(id == array.length()) array2.put("")

        this.array = array2
        this.obj.put(key, array2)

        // The new view is appended last and reads array at index listEditor.size, which exists
        // only because array already grew by one; updateEditors then shifts the texts so each view
        // shows its own element again.
        addEditor()
        updateEditors()
    }

    fun removeEditor(id_remove: Int)
    {
        var id = 0
        val array2 = JSONArray()
        // the remaining editors are renumbered so their ids match their array positions
        if(array.length()>0) for(i in 0 until array.length()) { if(i != id_remove)
        {
            array2.put(array.getString(i))
            // id counts only kept elements, so at id_remove it still equals i, which is why
            // removeAt(id) and removeViewAt(id) drop that row's editor and view.
            listEditor.get(id).id = id
            id++
        } else { listEditor.removeAt(id); linear.removeViewAt(id); }
        }

        this.array = array2
        this.obj.put(key, array2)
    }

    fun updateEditors()
    {
        // Each setText fires that editor's watcher, which writes the same string back into array
        // at the same index.
        if(array.length()>0) for(i in 0 until array.length()) {listEditor.get(i).id = i; listEditor.get(i).setText(array.getString(i)); }
    }

    private fun addEditor()
    {
        val uiEditor: UIEditor
        val relative: RelativeLayout = RelativeLayout(context)

        var textHelp: TextView? = null
        if(isScripts)
        {
            textHelp = TextView(context).apply {
                PaintsSessia.SetGray(this, 10)
                setPadding(RealSizes.d16, 0, RealSizes.d16, 0); id = 1000+listEditor.size}
            // Tapping a hint of at least three pieces replaces the editor's last line with the
            // hint's first piece, so text "a\nfo" with hint "foo\nx\ny" becomes "a\nfoo", with the
            // cursor placed at the end.
            textHelp.click {
                val text = textHelp.text.toString()
                val split = text.splitTokenizer('\n')
                if(text.isNotEmpty() && split.size >=3) {
                    // Child 1 is the editor because the hint was added to relative first.
                    val editor = relative.getChildAt(1) as? UIEditor
                    if(editor != null) {
                        val last_item = split[0]
                        val list = editor.text.toString().splitTokenizer('\n').toMutableList()
                        list[list.size-1] = last_item
                        editor.setText(list.joinToString("\n"))
                        editor.setSelection(editor.text.length)
                    }
                }
            }
            relative.addView(textHelp)
        }

        uiEditor = UIEditor(context).apply {
            id = listEditor.size
            setupAccentColors(); gravity = Gravity.LEFT or Gravity.TOP; setPadding(0, RealSizes.d5, 0, RealSizes.d10)
            isSingleLine = false; setTextColor(Color.BLACK)
            listener?.let { onFocusChangeListener = it }
            addTextChangedListener(object: TextWatcher{
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
                {
                    // id is the editor's own id, read on every change, so writes follow the
                    // renumbering done by removeEditor and updateEditors and go into the current
                    // array.
                    array.put(id, s.toString())

                    if(isScripts)
                    {
                        val text = s.toString()
                        val valid = InvokeHelper.validateBlock(text)

                        if(valid != null)
                        {
                            // A result starting with "ok  " is shown in blue, any other non-null
                            // result in red, and a null result clears the hint.
                            val isSuccess = valid.startsWith("ok  ")
                            textHelp?.text = valid
                            textHelp?.setTextColor(if(isSuccess) Color.BLUE else Color.RED)
                        }
                        if(valid == null) textHelp?.text = ""

                    }
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(editable: Editable?) {}

            })
            // Setting the text after the watcher is attached also runs validation, so script rows
            // show their hint as soon as they are created.
            setText(array.getString(id))
        }
        val menuButton = ResourceImageView(context).apply {
            setResource("ic_menu_selector_png",false)
            setPadding(RealSizes.d10, RealSizes.d10, RealSizes.d10, RealSizes.d10)
            click {
                DialogArrayList.Show(context, "Выберите операцию", listOf(
                    CharsStyler.simple("Удалить", 14, 0xFFD55745.toInt()),
                    CharsStyler.simple("Новая строка", 14, Color.BLACK)
                ), RealSizes.d100).apply {
                    // uiEditor.id is read at click time, so the menu acts on the row's current
                    // position rather than the one it had when created.
                    setOnItemClick { view, position, item -> if(position == 0) removeEditor(uiEditor.id) else addEditor(uiEditor.id+1); DialogArrayList.Search(view).hide() }
                }
            }
        }

        relative.apply {
            // The editor sits below the hint whose id is 1000 plus the same listEditor.size used
            // for it above.
            addView(uiEditor, LPR.create(LPR.MATCH.toInt(), LPR.WRAP.toInt()).margins(RealSizes.d16, 0,RealSizes.d40).below(listEditor.size+1000).get())
            addView(menuButton, LPR.create(RealSizes.d40, RealSizes.d40).margins(0, RealSizes.d10,0).right().get())
        }

        linear.addView(relative)
        listEditor.add(uiEditor)
    }
}
