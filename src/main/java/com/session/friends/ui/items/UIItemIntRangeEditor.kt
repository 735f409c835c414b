/*
 * Edits an integer range in two numeric fields, keeping from strictly below to and both within
 * rangeMin..rangeMax. Typing in a field or leaving it writes the parsed number into the from or to
 * property. Their setters clamp it, push the other bound aside when the two would meet, and
 * rewrite the field texts through setEditors. isLocalChange keeps text written during that cycle
 * from re-entering the watchers. changeCallback gets the pair after each accepted keystroke and
 * each focus loss, so it may receive the same pair more than once.
 */
package com.session.friends.ui.items

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.getStr
import com.session.core.ui.UIEditor
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.searchNavShell
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.shorts.LPL

class UIItemIntRangeEditor(
    context: Context,
    private var rangeMin: Int = 0,
    private var rangeMax: Int = 100,
    private val changeCallback: (Int, Int) -> Unit
) : LinearLayout(context), EventsUtils.EventHandler {
    /**
     * Three digits keep typed values at 999 or below before clamping.
     */
    private val maxNumOfDigitsConst = 3
    private val editorFrom: UIEditor
    private val editorTo: UIEditor

    /**
     * The check compares the raw value before clamping. With from 20 and to 30, setting 50 stores
     * 50 and raises to to 51, and to's setter then leaves from alone because min(50, 50) already
     * equals it.
     */
    var from: Int = rangeMin
        set(value) {
            if (value != field) {
                field = value.coerceIn(rangeMin, rangeMax - 1)
                to = Math.max(field + 1, to)
                setEditors()
            }
        }

    /**
     * Mirrors from. With rangeMin 0, a committed 0 clamps to 1 and pulls from down to 0.
     */
    var to: Int = rangeMax
        set(value) {
            if (value != field) {
                field = value.coerceIn(rangeMin + 1, rangeMax)
                from = Math.min(field - 1, from)
                setEditors()
            }
        }

    // Guards the text watchers against reacting to their own edits
    private var isLocalChange = false

    init {
        editorFrom = UIEditor(context).apply {
            // The text is set before the watcher is attached, so the starting value does not fire
            // changeCallback.
            setText(rangeMin.toString())
            filters = arrayOf(InputFilter.LengthFilter(maxNumOfDigitsConst))
            setupTheme(UIEditor.Theme.TITLEHINTACCENT)
            inputType = InputType.TYPE_CLASS_NUMBER
            imeOptions = EditorInfo.IME_ACTION_DONE
            setHintText(getStr("from"))

            setNextAction { clearFocus() }

            setOnFocusChangeListener { _, it ->
                if (!it) {
                    // Empty or unparsable text becomes 0, which clamps to rangeMin. With rangeMax
                    // 100, a typed 150 is stored as 99, and the field shows 99 once it has lost
                    // focus.
                    from = text.toString().toIntOrNull() ?: 0
                    changeCallback(from, to)
                }
            }

            addTextWatcher {
                if (isLocalChange) return@addTextWatcher
                isLocalChange = true
                from = text.toString().toIntOrNull() ?: 0
                changeCallback(from, to)
                // Moves the cursor to the end in case setEditors replaced the text.
                setSelection(it.length)
                isLocalChange = false
            }
        }

        editorTo = UIEditor(context).apply {
            setText(rangeMax.toString())
            filters = arrayOf(InputFilter.LengthFilter(maxNumOfDigitsConst))
            setupTheme(UIEditor.Theme.TITLEHINTACCENT)
            inputType = InputType.TYPE_CLASS_NUMBER
            imeOptions = EditorInfo.IME_ACTION_DONE
            setHintText(getStr("to"))

            setNextAction {
                clearFocus()
            }

            setOnFocusChangeListener { v, it ->
                if (!it) {
                    // Commits a value the watcher may have skipped. Empty text becomes 0 and is
                    // raised to rangeMin + 1.
                    to = text.toString().toIntOrNull() ?: 0
                    changeCallback(from, to)
                }
            }

            addTextWatcher {
                if (isLocalChange) return@addTextWatcher
                // Partial text at or below from is committed on focus loss, so it does not drag
                // from down while the user is still typing.
                val typed = text.toString().toIntOrNull() ?: 0
                if (typed <= from) return@addTextWatcher
                isLocalChange = true
                to = typed
                changeCallback(from, to)
                isLocalChange = false
            }
        }
        addView(editorFrom, LPL.createMW().weight(1f).marginRight(RealSizes.d8).get())
        addView(editorTo, LPL.createMW().weight(1f).marginLeft(RealSizes.d8).get())
    }

    // A focused editor is left untouched while the keyboard is shown
    private fun setEditors() {
        if (editorFrom.isFocused) {
            // A missing nav shell counts as a hidden keyboard, so the text is rewritten.
            if (searchNavShell(this)?.isKeyBoardVisible() != true) {
                editorFrom.setText(from.toString())
            }
        } else editorFrom.setText(from.toString())
        if (editorTo.isFocused) {
            if (searchNavShell(this)?.isKeyBoardVisible() == true) {
            } else editorTo.setText(to.toString())
        } else editorTo.setText(to.toString())
    }

    override fun handle(event: Int, data: Any?) {
        when (event) {
            UIShell.eventKeyboardChange -> {
                // Any payload other than true clears focus on both fields, which runs their focus
                // listeners and commits their texts.
                if (data != true) {
                    editorFrom.clearFocus()
                    editorTo.clearFocus()
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Events reach handle only while the view is attached, because the binding is removed on
        // detach.
        EventsUtils.Bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventsUtils.Unbind(this)
    }
}
