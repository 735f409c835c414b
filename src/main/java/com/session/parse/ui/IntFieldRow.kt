/*
 * Shows a label and a numeric editor bound to one key of a JSON object, writing each edit straight
 * back into that object. The editor starts from the object's current value for the key, and every
 * text change replaces the stored value with the parsed integer or leaves the key absent.
 */
package com.session.parse.ui

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.ui.UIEditor
import com.session.core.utils.PaintsSessia
import com.garraria.RealSizes
import com.garraria.jsonobj.JSONObject
import com.garraria.shorts.LPR

class IntFieldRow(context: Context, val key: String, val obj: JSONObject) : RelativeLayout(context) {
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
        editor.inputType = InputType.TYPE_CLASS_NUMBER
        editValue = editor
        addView(textKey, LPR.create(LPR.MATCH.toInt(), LPR.WRAP.toInt()).margins(RealSizes.d16, RealSizes.d10).get())
        // The d32 top margin keeps the editor below the label, since both views sit in the same
        // RelativeLayout.
        addView(editValue, LPR.create(LPR.MATCH.toInt(), LPR.WRAP.toInt()).margins(RealSizes.d16, RealSizes.d32, RealSizes.d16).get())

        editValue.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The key is removed before parsing so that text failing toInt, such as empty,
                // "-", "12a" or a value past Int range, leaves no stale number behind; "42" stores
                // the Int 42.
                obj.remove(key)
                try {
                    obj.put(key, s.toString().toInt())
                } catch (ex: Throwable) {
                    // not a number: the key stays removed
                }
            }
        })
    }
}
