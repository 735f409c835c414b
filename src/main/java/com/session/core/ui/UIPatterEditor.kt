/*
 * A text field that keeps its content shaped by a mask, where '_' and '#' mark slots for user
 * symbols and every other mask character is a fixed literal. Typed, deleted or pasted input is
 * routed into free slots and redrawn through setTextForSpannable, with the unfilled tail tinted
 * faint. The shared self flag must be raised around every programmatic edit so the TextWatcher
 * skips it. Each edit ends in performCallback, which reports whether enough symbols are filled. A
 * touch listener replaces normal tapping with caret placement and a long-press copy/paste/delete
 * menu.
 */
package com.session.core.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.ClipboardManager
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import com.session.core.dialog.DialogWidth
import com.session.core.extensions.copyToClipboard
import com.session.core.extensions.getStr
import com.session.core.extensions.showSelector
import com.session.core.utils.Delayed
import com.session.core.utils.PhoneUtils
import com.session.core.utils.VibratorHelper
import com.garraria.RealSizes
import kotlin.math.abs
import kotlin.math.max

/**
 * The touch listener returns true for every event, so the base class's own touch handling,
 * including tap-to-place-caret, never runs.
 */
@SuppressLint("ClickableViewAccessibility")
class UIPatterEditor(context: Context, defpattern : String = "", var callback : PhoneUtils.IPhoneTextCallback = PhoneUtils.IPhoneTextCallback{}) : UIEditor(context) {

    // Mask characters before the first '_'; empty when the mask starts with '_' or has none.
    private var patternPrefix = ""
    var pattern = ""
        private set
    // Decides which characters count as user input in every scan below; assigned only through
    // setSymbols so inputType and the keyboard addon stay in step.
    var symbols : PatternSymbols = PatternSymbols.Number
        private set
    // Filled-symbol count needed for a true callback; a negative value means every '_' slot must
    // be filled.
    var minSymbols = 3
    // Raised before programmatic edits; the watcher lowers it on the next afterTextChanged and
    // returns without handling that change.
    private var self = false

    init{
        setPattern(defpattern)
        // '#' slots are shown as spaces.
        super.setText(pattern.replace("#"," "))
        self = false
        this.setCursorVisible(true)
        setSymbols(symbols)
        this.addTextChangedListener(object : TextWatcher {
            lateinit var before : String
            override fun afterTextChanged(ed: Editable) {
                if(self){
                    self = false
                    return
                }

                var inputString: String = ed.toString()
                // Lengths are compared with the mask; when the edited text is exactly mask-length
                // (a same-size replacement), neither branch runs.
                if(pattern.length > inputString.length){
                    // A character was removed: clear the last entered symbol back to its pattern placeholder
                    var searchPosition = before.length
                    // Scans the pre-edit snapshot from the end and resets only the last allowed
                    // symbol to the mask character at that index, whatever character the user
                    // actually removed.
                    for (i in before.length-1 downTo  0){
                        val char = before[i]
                        if(symbols.symbols.contains(char))
                        {
                            searchPosition = i
                            before = StringBuilder(before).replace(
                                searchPosition,
                                searchPosition + 1,
                                pattern[searchPosition].toString()
                            ).toString()
                            break
                        }
                    }

                    // Rebuilds the whole text from the repaired snapshot, which restores the
                    // dropped character and moves the caret.
                    setTextForSpannable(before)

                    performCallback(getCleanText(before))
                }
                else if(pattern.length < inputString.length){
                    // Characters were inserted: move them into the free placeholders of the pattern
                    val rightToLeft = inputString.length - pattern.length

                    // The inserted run is taken to end at the caret: with 2 extra characters and
                    // the caret at 7, characters 5..6 are pulled out.
                    val cursorPosition = max(selectionStart,1)
                    val startPosition = cursorPosition - rightToLeft
                    val lastString = inputString.substring(startPosition,cursorPosition)

                    self = true
                    ed.delete(startPosition,cursorPosition)
                    self = false

                    // Each allowed inserted character goes into the first '_' or '#' position
                    // whose current character is not an allowed symbol; disallowed characters are
                    // dropped.
                    for (i in 0 until lastString.length) {
                        val char = lastString[i]
                        if(symbols.symbols.contains(char)) {
                            for (i in 0 until pattern.length) {
                                val currentPatternSymbol = pattern[i]
                                val toCheck = ed[i]
                                if (
                                    !symbols.symbols.contains(toCheck) &&
                                    (isPatternSymbol(currentPatternSymbol))
                                ) {
                                    self = true
                                    ed.replace(i, i+1, char.toString())
                                    self = false
                                    break
                                }
                            }
                        }
                    }
                    // Refreshes the snapshot so the next deletion repairs against the current
                    // text.
                    before = ed.toString()
                    setSelection()

                    performCallback(getCleanText(before))

                    // Old tints are removed before re-tinting from the caret to the end, so only
                    // the unfilled part stays faint.
                    val spans = ed.getSpans(0, ed.length, ForegroundColorSpan::class.java)
                    for (span in spans)
                    {
                        ed.removeSpan(span)
                    }
                    val color = this@UIPatterEditor.currentTextColor

                    val transparentColor = Color.argb(
                        alphaPattern,
                        Color.red(color),
                        Color.green(color),
                        Color.blue(color)
                    )
                    ed.setSpan(
                        ForegroundColorSpan(transparentColor),
                        selectionStart,
                        ed.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            // Snapshots only user edits; during programmatic edits the previous snapshot is kept.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if(!self) {
                    before = text.toString()
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Shared between events of one gesture: a pending long press is cancelled by lifting,
        // moving or any other action.
        var waitLongClick = false
        var sX = 0f
        var sY = 0f
        setOnTouchListener { view, motionEvent ->

            if(motionEvent.action == MotionEvent.ACTION_DOWN) {
                waitLongClick = true
                sX = motionEvent.x
                sY = motionEvent.y
                // Long press opens the paste / copy / delete menu
                Delayed.Run(300){
                    // Fires only if the finger stayed down and still after 300 ms.
                    if(waitLongClick) {
                        waitLongClick = false

                        val clipboard =
                            context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

                        val clip = clipboard?.text?.toString() ?: ""
                        var text = getPatternText()
                        // Text no longer than the prefix counts as nothing entered, so Copy is
                        // left out of the menu.
                        if(text.length <= patternPrefix.length) text = ""
                        val past = getStr("chat_message_menu_paste")
                        val copy = getStr("chat_message_menu_copy")
                        val delete = getStr("chat_message_menu_delete")

                        var items = arrayListOf<String>()
                        if(text.isNotEmpty())
                            items.add(copy)
                        items.add(past)
                        items.add(delete)


                        items.showSelector(
                            context,
                            getStr("chat_message_menu"),
                            false,
                            DialogWidth.Small
                        ){index->
                            when (items[index]) {
                                past -> {
                                    // Clipboard text starting with the prefix replaces everything;
                                    // otherwise, if empty '_' slots remain, it is appended to the
                                    // current text so existing symbols are kept before the pasted
                                    // ones.
                                    val result = if(patternPrefix.length > 0 && clip.startsWith(patternPrefix)){
                                        clip
                                    } else if(this.text.contains("_")){
                                        this.text.toString() + clip
                                    } else clip
                                    setPatternText(result)
                                }

                                copy -> {
                                    text.copyToClipboard(false)
                                }

                                delete -> {
                                    // Refills from the bare mask, which clears every slot when no
                                    // allowed symbols follow the prefix in it.
                                    setPatternText(pattern)
                                }

                                else -> null
                            }
                        }
                        VibratorHelper.vibrate()
                    }
                }
            }
            else if(motionEvent.action == MotionEvent.ACTION_UP){
                // Lifting places the caret after the last entered symbol and opens the soft
                // keyboard.
                waitLongClick = false
                setSelection()
                requestFocus()
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
            }
            else if(motionEvent.action == MotionEvent.ACTION_MOVE){
                // Moving more than RealSizes.floatSize5 on either axis turns the gesture into a
                // non-long-press.
                if(
                    abs(sX - motionEvent.x) > RealSizes.floatSize5 ||
                    abs(sY - motionEvent.y) > RealSizes.floatSize5
                ) {
                    waitLongClick = false
                }
            }
            else waitLongClick = false
            true
        }
        // Each focus change snaps the caret back to the input position.
        this.setOnFocusChangeListener { _,_ ->
            setSelection()
        }
    }

    // Skips the prefix when present, then keeps only allowed symbols, so literals and empty slots
    // are dropped.
    private fun getCleanText(text : String) : String {
        var start = 0
        if(text.startsWith(patternPrefix))
            start = patternPrefix.length

        val sb = StringBuilder()
        for(i in start until text.length){
            val t = text[i]
            if(symbols.symbols.contains(t))
                sb.append(t)
        }
        return sb.toString()
    }

    // The boolean passed on is "enough symbols": with minSymbols 3 and "12" it is false; with
    // minSymbols -1 and a mask of four '_', four symbols are needed.
    private fun performCallback(t : String){
        var r = true
        val len = t.length
        if(this.minSymbols < 0) {
            val c = this.pattern.count { it == '_' }
            r = len >= c
        }
        else
            r = len >= minSymbols
        callback.onChanged(r)
    }

    // Caret index just after the last allowed symbol, moved forward past mask literals. With
    // digits allowed and mask "(___) ___", "(123) ___" gives 4, then skips ')' and ' ' to 6.
    private fun searchCursorPosition(text : CharSequence) : Int{
        var searchPosition = 0
        for (i in text.length - 1 downTo 0) {
            val char = text[i]
            if (symbols.symbols.contains(char)) {
                searchPosition = i + 1
                while (searchPosition < pattern.length &&
                    !isPatternSymbol(pattern[searchPosition])
                ) {
                    searchPosition++
                }
                break
            }
        }
        return if (searchPosition < 0) 0 else searchPosition
    }

    // Same search as searchCursorPosition, applied to the current text and set as the caret.
    private fun setSelection(){
        val text = this.text?.toString() ?: ""

        var searchPosition = 0
        for (i in text.length - 1 downTo 0) {
            val char = text[i]
            if (symbols.symbols.contains(char)) {
                searchPosition = i + 1
                while (searchPosition < pattern.length && !isPatternSymbol(pattern[searchPosition]))
                    searchPosition++
                break
            }
        }

        setSelection(if (searchPosition < 0) 0 else searchPosition)
    }

    // Central redraw: swaps '#' for spaces, tints from the input position to the end at alpha 35
    // of 255, and places the caret there.
    private fun setTextForSpannable(text : String){
        // Raised so the setText below is ignored by the watcher.
        self = true
        val cursorPosition = searchCursorPosition(text)
        val spannable = SpannableStringBuilder(text.replace("#"," "))
        val color = this@UIPatterEditor.currentTextColor
        val transparentColor = Color.argb(
            alphaPattern,
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        )
        spannable.setSpan(ForegroundColorSpan(transparentColor),cursorPosition,spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        this.setText(spannable)
        this.setSelection(cursorPosition)
        self = false
    }

    // Returns the text up to the last allowed symbol before the first empty slot; "(12_) ___"
    // gives "(12", and text with no symbol before the first slot gives "".
    fun getPatternText(): String{
        val text = this.text.toString()
        var index = 0
        for(i in 0 until text.length){
            val t = text[i]
            if (symbols.symbols.contains(t))
                index = i + 1
            else if(isPatternSymbol(t)) break
        }
        if(index > 0)
            return text.substring(0,index)

        return ""
    }
    // The old prefix is stripped from the current text before the new one is computed, so existing
    // input is refilled into the new mask.
    fun setPattern(p : String){
        this.pattern = p
        val patternIndex = p.indexOfFirst { it == '_' }

        var text = this.text?.toString() ?: ""
        if(text.startsWith(this.patternPrefix))
            text = text.substring(this@UIPatterEditor.patternPrefix.length)

        // A '_' at index 0 also gives an empty prefix, the same as no '_' at all.
        if(patternIndex > 0)
            this.patternPrefix = this.pattern.substring(0,patternIndex)
        else patternPrefix = ""

        setPatternText(text)

    }

    // Fills slots left to right with the cleaned text: mask "__-__" and "123" give "12-3_";
    // symbols beyond the last slot are dropped.
    fun setPatternText(text : String){
        val clear = getCleanText(text)
        val patternLen = pattern.length
        val clLen = clear.length
        if(clLen == 0) {
            setTextForSpannable(pattern)
            performCallback(clear)
        }
        else{
            val stringBuilder = StringBuilder(pattern)
            var cursor = 0
            for(i in 0 until patternLen){
                if(cursor >= clLen) break
                val pChar = pattern[i]
                if(isPatternSymbol(pChar)) {
                    stringBuilder.setCharAt(i,clear[cursor])
                    cursor++
                }
            }
            val textHolder = stringBuilder.toString()
            setTextForSpannable(textHolder)
            performCallback(clear)
        }
    }
    // '#' is a slot like '_' but is displayed as a space and is not counted when minSymbols is
    // negative.
    private fun isPatternSymbol(c : Char) = c == '_' || c == '#'
    // Updates inputType and the keyboard addon; a null symbolsToKeyboard passes null to
    // setKeyboardAddon.
    fun setSymbols(value : PatternSymbols){
        inputType = value.input
        val keyboardAddon = value.symbolsToKeyboard?.let { symbols ->
            UIEditorKeyboardSymbols(context,this, symbols) }
        setKeyboardAddon(keyboardAddon)
        this.symbols = value
    }

    // Passing selStart as both ends collapses any range selection to a single caret.
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selStart)
    }

    companion object{
        private const val alphaPattern = 35
    }

}
