/*
 * A labelled row that edits one key of a shared JSONObject by picking from a fixed list of values.
 * Clicking the spinner opens a DialogArrayList that shows each value, with its description from
 * descriptions when one exists at the same index. Picking a non-empty value calls onSelect, writes
 * the value into obj and shows obj's stored string. Picking a null or empty entry calls onSelect
 * with null, removes the key and shows an empty string.
 */
package com.session.parse.ui

import android.content.Context
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.dialog.DialogArrayList
import com.session.core.extensions.click
import com.session.core.ui.UISpinner
import com.session.core.utils.PaintsSessia
import com.garraria.RealSizes
import com.garraria.jsonobj.JSONObject
import com.garraria.shorts.LPR
import kotlin.math.min

class UIItemSelector(
    context: Context,
    val key: String,
    val obj: JSONObject,
    list: List<Any?>,
    onSelect: ((value: Any?) -> Unit)? = null
) :
    RelativeLayout(context) {

    /**
     * Matched to list by index. Extra or missing entries are ignored, so setting this to null
     * shows the values alone.
     */
    var descriptions: List<String>? = null

    val textKey = TextView(context).apply {
        PaintsSessia.SetBlack(this, 14)
        text = key
    }
    val editValue = UISpinner(context).apply spinner@{
        setupAccentColors()
        editor.layoutParams = LPR.createMW().get()
        editor.setSingleLine(false)
        // The spinner starts blank unless obj already holds the key.
        if (obj.has(key)) setText(obj.getString(key))
        gravity = Gravity.TOP or Gravity.LEFT
        editor.setPadding(0, RealSizes.d10, RealSizes.d10, RealSizes.d10)

        click {
            val dialog = DialogArrayList(context).apply {
                setTitle("Select value")
                val items = mutableListOf<String>()
                for (i in list.indices) {
                    items += "${list[i]}" + (descriptions?.getOrNull(i)?.let { "\n$it" } ?: "")
                }
                listView.onlyChangeAll = true
                // The dialog height is capped at six rows: a list of 10 gives 6 * d50, and a list
                // of 3 gives 3 * d50.
                setDataFiltered(items, min(6, list.size) * RealSizes.d50)
                listView.setOnItemClick { item, index, text ->
                    val selected = list[index]
                    // an empty entry clears the stored value
                    val value = if (selected != null && selected.toString().isNotEmpty()) {
                        // onSelect runs before put, so the callback still sees the previous value
                        // in obj.
                        onSelect?.let { it(list[index]) }
                        this@UIItemSelector.obj.put(this@UIItemSelector.key, list[index])
                        this@UIItemSelector.obj.getString(this@UIItemSelector.key)
                    } else {
                        onSelect?.let { it(null) }
                        this@UIItemSelector.obj.remove(this@UIItemSelector.key)
                        ""
                    }
                    this@spinner.setText(value)
                    hide()
                }
            }
            dialog.show()
        }
    }

    init {
        // The label has a fixed width of d100. The spinner's top margin of d32 places it below the
        // label.
        addView(
            textKey,
            LPR.create(RealSizes.d100, LPR.WRAP.toInt()).margins(RealSizes.d16, RealSizes.d10).get()
        )
        addView(
            editValue,
            LPR.createMW().margins(RealSizes.d16, RealSizes.d32, RealSizes.d16).get()
        )
    }

}
