/*
 * Builds one form row from dynamic field data, stacking a title, an input editor and a description
 * in a RelativeLayout. The editor type depends on the data: a mask gives a pattern editor that
 * reports completion itself, and no mask gives a free editor checked by an optional regexp. On
 * every change the row stores the completion state and passes it to onChanged. The owner then
 * reads getInputText and isCompleted.
 */
package com.session.payout.ui.adddestination

import android.annotation.SuppressLint
import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.extensions.addTextWatcher
import com.session.core.ui.PatternSymbols
import com.session.core.ui.UIEditor
import com.session.core.ui.UIPatterEditor
import com.session.core.utils.PaintsSessia
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic

@SuppressLint("ResourceType")
internal class UIPanelAddDestinationFormRow (
    context : Context,
    val data : DataResultDynamic
) : RelativeLayout(context) {
    private val textRowTitle : TextView
    private val editorRow : UIEditor
    private val textRowDescription : TextView

    /**
     * Read on each change rather than captured, so it can be assigned after construction and still
     * receive every later edit.
     */
    var onChanged : ((Boolean) -> Unit)? = null

    /**
     * True once the input satisfies the regexp or mask. A free editor without a regexp starts and
     * stays true.
     */
    private var isCompleted = false

    init {
        textRowTitle = TextView(context).apply {
            id = 1
            Paints.SetText(this, "OpenSans-SemiBold.ttf", 16, -0x9ec402)
        }

        // With a mask the row uses a pattern editor, otherwise a free editor checked by the optional regexp
        val mask = data.getString(null, "mask")
        editorRow = if (mask == null) {
            UIEditor(context).apply {
                id = 2
                isSingleLine = false
                setupTheme(UIEditor.Theme.GRAYFORM)
                // Example: with regexp \d{4}, the input 123 gives false and shows the error line,
                // while 1234 gives true and clears it.
                addTextWatcher { editable ->
                    isCompleted = data.getString(null, "regexp")
                        ?.let { Regex(it).matches(editable.toString()) } ?: true
                    setHasErrorLine(!isCompleted())
                    onChanged?.invoke(isCompleted())
                }
                // With a regexp the row starts incomplete, because an empty field has not been
                // checked yet.
                isCompleted = data.getString(null, "regexp") == null
            }
        } else {
            UIPatterEditor(context, mask) {
                isCompleted = it
                onChanged?.invoke(isCompleted())
            }.apply {
                id = 2
                minSymbols = -1
                // A missing maskCharType defaults to digits, and any unrecognised value also falls
                // back to Number.
                setSymbols(when (data.getString("digits", "maskCharType")) {
                    "all" -> PatternSymbols.All
                    "hex" -> PatternSymbols.Hex
                    else -> PatternSymbols.Number
                })
                // A masked row starts incomplete until the pattern editor reports otherwise.
                isCompleted = false

                isSingleLine = false
                setupTheme(UIEditor.Theme.GRAYFORM)
            }
        }

        textRowDescription = TextView(context).apply {
            id = 3
            PaintsSessia.SetBlack(this, 14)
        }

        // The ids 1 and 2 set above are what the below() rules refer to, so each child must keep a
        // distinct id.
        addView(textRowTitle, LPR.createMW().margins(RealSizes.d16, RealSizes.d16, RealSizes.d16,  0).get())
        addView(editorRow, LPR.createMW().below(textRowTitle.id).margins(RealSizes.d16, RealSizes.d4, RealSizes.d16,  0).get())
        addView(textRowDescription, LPR.createMW().below(editorRow.id).margins(RealSizes.d16, 0, RealSizes.d16,  0).get())

        textRowTitle.text = data.getString("", "title")
        editorRow.setHintText(data.getString("", "hint"))
        textRowDescription.text = data.getString("", "description")

        editorRow.setText("")
    }

    fun getInputText(): String = editorRow.getText().toString()
    fun isCompleted() : Boolean = isCompleted
}
