/*
 * Adds two UIEditor helpers: a remote suggestion dropdown and a drawn blinking cursor.
 * setSuggester installs a Filterable adapter whose filter skips the usual result path. Instead it
 * launches a delayed coroutine that sends the request, swaps the shared suggestions list and calls
 * notifyDataSetChanged. A token field lets only the newest input publish. drawCursor paints a thin
 * bar at the caret from the text layout, and the UIEditor overload passes its cursorColor.
 */
@file:JvmName("UIEditorKeyboardAddonKt")

package com.session.core.ui

import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.session.core.BaseApp
import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.getCurrentTime
import com.session.core.extensions.getRandomInt
import com.session.core.extensions.sendAsync
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.list
import com.garraria.updater.string
import kotlinx.coroutines.delay

fun UIEditor.setSuggester(request: SimpleRequestDynamic, itemsName: String = "items", labelName: String = "name", getArgs: (String) -> Array<Any> = { arrayOf<Any>(it) }) {
    // Kept in a local var captured by both the click listener and the adapter, so a reassignment
    // from the coroutine is seen by both.
    var suggestions = ArrayList<DataResultDynamic.DataItemDynamic>()
    setOnItemClickListener { _, _, position, _ ->
        val item = suggestions[position]
        val label = item.string(labelName)
        setText(label ?: "")
        setSelection(text.length)
    }

    val adapter = object : BaseAdapter(), Filterable {
        // Id of the latest filtering pass; a coroutine that finds a different value drops its
        // work.
        private var token: Int = 0

        override fun getCount() = suggestions.size
        override fun getItem(position: Int) = suggestions[position]
        override fun getItemId(position: Int) = suggestions[position].id.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val textView = (convertView as? TextView) ?: TextView(parent.context).apply {
                val padding = RealSizes.intSize16
                setPadding(padding, RealSizes.intSize5, padding, RealSizes.intSize5)
                Paints.SetText(this, 14, Color.BLACK)
            }

            val item = suggestions[position]
            val label = item.string(labelName)
            textView.text = label ?: ""
            return textView
        }

        override fun getFilter(): Filter {
            return object : Filter() {
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    val results = FilterResults()
                    val currentToken = getRandomInt()
                    token = currentToken
                    // Null or blank input starts no request and leaves the current suggestions
                    // shown.
                    if (!constraint.isNullOrBlank()) {
                        BaseApp.launch {
                            // Debounce: typing again within one second replaces token, so the
                            // check below ends this coroutine before any request is sent.
                            delay(1000)

                            // a newer input has started its own request
                            if (token != currentToken) return@launch

                            val dataResult = request.sendAsync(*getArgs(constraint.toString())).await().data
                            if (token != currentToken) return@launch

                            if (dataResult.isHttpOk) {
                                // A missing list keeps the old suggestions; a present one replaces
                                // them whole.
                                suggestions = dataResult.list(itemsName) ?: return@launch
                                notifyDataSetChanged()
                            }
                        }
                    }
                    // Always returned empty, and publishResults does nothing, because the
                    // coroutine updates the list instead.
                    return results
                }

                override fun publishResults(constraint: CharSequence?, filterResults: FilterResults?) {}
            }
        }
    }
    setAdapter(adapter)
}
fun EditText.drawCursor(canvas: Canvas, color: Int) {
    // blinking: visible every other 500 ms
    if (getCurrentTime() / 500 % 2 == 0L && selectionStart == selectionEnd && isFocused && isEnabled) {
        val layout = layout ?: return
        val offset = layout.getLineForOffset(selectionStart)
        val lineTop = layout.getLineTop(offset)
        val lineBottom = layout.getLineBottom(offset)
        val x = layout.getPrimaryHorizontal(selectionStart).toInt() + paddingLeft
        val y = lineTop + paddingTop + layout.topPadding
        // Bottom edge reaches past lineBottom by a tenth of the line height, e.g. lineTop 0 and
        // lineBottom 40 give 44 plus paddingTop and layout.topPadding.
        val height = lineBottom + ((lineBottom - lineTop) * 0.1).toInt() + paddingTop + layout.topPadding
        // Shared Paints.Rect and Paints.FillPaint are reused, so the fill colour is overwritten on
        // each call.
        val rect = Paints.Rect
        rect.set(x, y, x + RealSizes.intSize1, height)
        val paint = Paints.FillPaint
        paint.color = color
        canvas.drawRect(rect, paint)
    }
}
fun UIEditor.drawCursor(canvas: Canvas) {
    return drawCursor(canvas, cursorColor)
}
