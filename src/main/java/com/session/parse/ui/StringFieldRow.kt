/*
 * Shows a label and a multi-line text editor bound to one key of a JSON object, mirroring each
 * edit into that object as a string. The editor starts from the object's current value, and the
 * caller may pass a focus listener for the editor, otherwise a no-op one is installed.
 */
package com.session.parse.ui

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.ui.UIEditor
import com.session.core.utils.PaintsSessia
import com.garraria.RealSizes
import com.garraria.jsonobj.JSONObject
import com.garraria.shorts.LPR

class StringFieldRow(context: Context, val key: String, val obj: JSONObject, val listener: View.OnFocusChangeListener?) : RelativeLayout(context) {
    val textKey: TextView = TextView(context).apply {
        PaintsSessia.SetBlack(this, 14)
        text = key
    }
    val editValue: UIEditor
    init {
        val editor = UIEditor(context)
        editor.setupAccentColors()
        // Without the key the editor starts empty; getString is only reached when has(key) is
        // true.
        if (obj.has(key)) {
            editor.setText(obj.getString(key))
        }
        editor.gravity = Gravity.TOP or Gravity.LEFT
        editor.setPadding(0, RealSizes.d10, 0, RealSizes.d10)
        editor.isSingleLine = false
        editor.setTextColor(Color.BLACK)
        // A null listener is swapped for a no-op, so the editor always carries a focus listener.
        editor.onFocusChangeListener = listener ?: View.OnFocusChangeListener { v, hasFocus -> }
        editValue = editor
        // The label is a fixed d100 wide while the editor spans the full width, pushed below the
        // label by its d32 top margin.
        addView(textKey, LPR.create(RealSizes.d100, LPR.WRAP.toInt()).margins(RealSizes.d16, RealSizes.d10).get())
        addView(editValue, LPR.create(LPR.MATCH.toInt(), LPR.WRAP.toInt()).margins(RealSizes.d16, RealSizes.d32, RealSizes.d16).get())

        editValue.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the field deletes the key instead of storing an empty string; any other
                // text, even a single space, is stored exactly as typed.
                if (s != null && s.length == 0) {
                    obj.remove(key)
                } else {
                    obj.put(key, s.toString())
                }
            }
        })
    }
}
