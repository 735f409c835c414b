/*
 * Provides an amount input row with three parts: an optional currency symbol on the left, a
 * numeric editor, and a trailing text for placeholder decimal zeros and a right-side symbol. Each
 * keystroke passes through a key listener that limits characters and separators. A text watcher
 * then normalises the text, turns it into selectedSum, fires onPriceChanged and calls
 * calcCurrencyText to redraw the trailing text. setPrice, the currency property and setEnabled all
 * go through appendTotalEditor, which resolves the currency data and rewrites the editor text, so
 * the watcher runs again. The currency round scale drives each step: positive means decimal
 * places, and negative means implied trailing zeros.
 */
package com.session.core.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Spanned
import android.text.method.NumberKeyListener
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.getCurrencyIsLeftSymbol
import com.session.core.extensions.getCurrencyRoundScale
import com.session.core.extensions.getCurrencySymbol
import com.session.core.extensions.searchCurrency
import com.session.core.extensions.setBackgroundSafe
import com.session.core.ui.shell.IKeyboardCloserExcludeViewRelativeLayout
import com.session.core.utils.FormatHelper
import com.garraria.ArgumentHasher
import com.garraria.CharsStyler
import com.garraria.KeyboardHelper
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import kotlin.math.pow

@SuppressLint("ResourceType", "RtlHardcoded")
class UIPriceEditor : RelativeLayout {
    /**
     * Invoked with the new parsed amount only when it differs from selectedSum; for a negative
     * round scale the value already includes the implied power of ten.
     */
    var onPriceChanged: ((Double) -> Unit)? = null

    internal var dataCurrency: DataResultDynamic.DataItemDynamic? = null
    /**
     * Last parsed amount; starts at 0.0 and changes only through setSelectedSum.
     */
    private var selectedSum: Double

    private var currencySimbol: CharSequence? = null
    private val textEditorLeft: TextView
    private val editor: UIEditor

    private val textEditorCurrency: TextView

    constructor(context: Context) : super(context) {
        selectedSum = 0.0
        textEditorLeft = TextView(context).apply {
            // The ids 2 and 1 are referenced by rightOf below to chain symbol, editor and trailing
            // text.
            id = 2
            setPadding(0, 0, 0, 0)
            setSingleLine()
            Paints.SetText(this, "OpenSans-Regular.ttf", 24, -0x666667)
        }
        textEditorCurrency = TextView(context).apply {
            setPadding(0, 0, 0, 0)
            setSingleLine()
            Paints.SetText(this, "OpenSans-Regular.ttf", 24, -0x666667)
        }

        editor = UIEditor(context).apply {
            id = 1
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
            gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            Paints.SetText(this, "OpenSans-Regular.ttf", 26, android.graphics.Color.BLACK)
            minWidth = RealSizes.d20
            setSingleLine()
            setDisabledLine()
            gravity = Gravity.CENTER
            setBackgroundSafe(null)
            UIEditor.setCursorColor(this, UIEditor.EditTextCursor.Black)
            // This runs before the key listener and text watcher are attached, so the initial "0"
            // is not normalised and fires no price event.
            setText("0")
            setSelection(1)
            setNextAction()
        }
        editor.keyListener = object : NumberKeyListener() {
            override fun getAcceptedChars(): CharArray {
                return charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ',', '.', ' ')
            }

            override fun getInputType(): Int {
                return android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
            }

            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                // Accepts input only when one character or none is inserted and the current text,
                // group spaces included, has at most 14 characters; returning "" rejects it.
                if (source.length <= 1 && dest.length <= 14) {
                    if (source == "," || source == ".") {
                        // A separator is allowed only for currencies with decimal places and only
                        // once, and a comma is stored as '.', so the watcher only has to look for
                        // '.'.
                        if (dataCurrency.getCurrencyRoundScale() > 0) {
                            return if (!dest.contains(Regex("[,.]"))) {
                                "."
                            } else
                                ""
                        } else
                            return ""
                    } else
                        return super.filter(source, start, end, dest, dstart, dend)
                } else
                    return ""
            }
        }

        // Edits to s inside the watcher fire the watcher again; this flag makes those nested calls
        // return at once.
        var selfChange = false
        editor.addTextWatcher { s ->
            if (selfChange)
                return@addTextWatcher

            selfChange = true

            val currencyRoundScale = dataCurrency.getCurrencyRoundScale()
            // A '.' is invalid when the currency has no decimal places, so the whole text is
            // dropped.
            val hasErrorText = currencyRoundScale <= 0 &&
                    s.contains('.')
            if (hasErrorText) {
                s.clear()
            }

            // Strips group spaces; --pos cancels the following ++pos so the character shifted into
            // pos is checked too.
            var len = s.length
            var pos = 0
            while (pos < len) {
                if (s[pos] == ' ') {
                    s.replace(pos, pos + 1, "")
                    --pos
                    --len
                }
                ++pos
            }
            // Counts leading zeros but keeps one before a dot: "007" drops 2 to give "7", "00.5"
            // drops 1 to give "0.5", and "000" drops all 3.
            var skipNulls = 0
            for (ch in s) {
                if (ch == '0')
                    ++skipNulls
                else {
                    if (ch == '.')
                        --skipNulls
                    break
                }
            }
            if (skipNulls > 0) {
                s.replace(0, skipNulls, "")
            }

            // Restores "0" for empty text or a bare fraction, e.g. ".5" becomes "0.5".
            if (s.length == 0 || s.startsWith('.')) {
                s.replace(0, 0, "0")
            }

            val iDot = s.indexOf('.')
            if (iDot != -1 && currencyRoundScale > 0) {
                // Extra fraction digits beyond the scale, e.g. scale 2 with "1.234" gives 5-1-1-2
                // = 1, giving "1.23".
                val cutCount = s.length - iDot - 1 - currencyRoundScale
                if (cutCount > 0) {
                    s.replace(s.length - cutCount, s.length, "")
                }
            }
            // Insert a space between every group of three digits of the integer part
            var i = (if (iDot == -1) s.length else iDot) - 1
            var c = 0
            // Walks left from the last integer digit and inserts a space after every third:
            // "1234567" becomes "1 234 567"; inserting at i leaves smaller indexes unchanged.
            while (i > 0) {
                ++c
                if (c == 3) {
                    c = 0
                    s.insert(i, " ")
                }
                --i
            }

            var v: Double? = FormatHelper.parse(s.toString())

            if (currencyRoundScale < 0 && v != null) {
                // For scale -3, typing "5" yields 5 * 10^3 = 5000.
                v = v * 10.0.pow(-currencyRoundScale)
            }

            // Unparsable text resets the sum to 0.0 and empties the field.
            if (v == null) {
                setSelectedSum(0.0)
                s.clear()
            } else {
                setSelectedSum(v)
            }

            // Reset before calcCurrencyText, which only reads the editor text.
            selfChange = false

            calcCurrencyText()
        }

        // Keeps a collapsed caret from sitting right after a group space by moving it one place
        // left.
        editor.setOnSelectionChangedListener { selStart, selEnd ->
            if (selStart > 0 && selStart == selEnd) {
                if (editor.text[selStart - 1] == ' ') {
                    editor.setSelection(selStart - 1, selStart - 1)
                }
            }
        }

        editor.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            val it = v as UIEditor
            if (hasFocus) {
                if (it.text.toString() == "0") {
                }
            }
        }

        // Clicking the left symbol puts the caret at the start before opening the keyboard.
        textEditorLeft.click {
            if (editor.isEnabled) {
                editor.setSelection(0)
                KeyboardHelper.Open(editor)
            }
        }

        textEditorCurrency.click {
            if (editor.isEnabled) {
                KeyboardHelper.Open(editor)
            }
        }

        this.click {
            if (editor.isEnabled) {
                KeyboardHelper.Open(editor)
            }
        }

        background =
                DrawableLine(RealSizes.d5, RealSizes.d5, true, Color.argb(0x28, 0, 0, 0))

        // The three views sit in this inner layout, chained left to right with rightOf and
        // vertically centred.
        IKeyboardCloserExcludeViewRelativeLayout(context).apply {
            this@UIPriceEditor.addView(this, LPR.createWrap().get())

            this.addView(textEditorLeft, LPR.createWrap().centerV().get())
            this.addView(
                editor,
                LPR.createWrap().rightOf(textEditorLeft.id).centerV().get()
            )
            this.addView(
                textEditorCurrency,
                LPR.createWrap().rightOf(editor.id).centerV().get()
            )
        }
    }

    private var lastHash: Int? = null
    /**
     * Applies a value, enabled state and currency: resolves currency data and symbol, sets
     * focusability and padding, then rewrites the text.
     */
    private fun appendTotalEditor(value: Double, isEnabled: Boolean, currency: String?) {
        // Repeated calls with the same value, state and currency skip the rebuild and text reset,
        // unless the shown sum differs from the value.
        val hash = ArgumentHasher.Get(value, isEnabled, currency)
        if (lastHash == null || lastHash != hash || selectedSum != value) {
            lastHash = hash

            // A null currency leaves dataCurrency null; the extension calls below take that
            // nullable receiver.
            dataCurrency = if (currency == null) null else currency.searchCurrency()

            currencySimbol = dataCurrency?.getCurrencySymbol(24, -0x666667)

            editor.isFocusable = isEnabled
            editor.isEnabled = isEnabled

            // Left padding is added only when the symbol is on the left, separating it from the
            // digits.
            editor.setPadding(
                if (!dataCurrency.getCurrencyIsLeftSymbol()) 0 else RealSizes.d2,
                0,
                RealSizes.d2,
                0
            )

            // setText fires the text watcher, which reparses the text, updates selectedSum and may
            // fire onPriceChanged.
            setTextFromDouble(value)
        }
    }

    /**
     * Builds the trailing text: for scale 2, "12" gets ".00" and "12.5" gets 2-(4-2-1) = 1 zero.
     */
    internal fun calcCurrencyText() {
        val cbs = CharsStyler.create()
        val str = editor.text.toString()
        var addZero: Int = dataCurrency.getCurrencyRoundScale()
        if (addZero > 0) {
            val dotIndex = str.indexOf('.')
            if (dotIndex == -1) {
                cbs.append(".")
            } else {
                addZero -= str.length - dotIndex - 1
            }
            if (addZero > 0) {
                for (i in 0 until addZero) {
                    cbs.append("0")
                }
            }
        } else if (addZero < 0 && selectedSum > 0.0) {
            // For a negative scale, shows the implied zeros in grey after a nonzero amount, e.g.
            // scale -3 adds "000".
            cbs.append(0.until(-addZero).joinToString("") { "0" }, 26, -0x99999a)
        }

        // A left-side symbol goes in textEditorLeft; otherwise it follows the zeros after a space
        // and the left text is cleared.
        currencySimbol?.let {
            if (dataCurrency.getCurrencyIsLeftSymbol()) {
                textEditorLeft.text = it
            } else {
                cbs.append(" ")
                cbs.append(it)
                textEditorLeft.text = ""
            }
        }

        textEditorCurrency.text = cbs.get()
    }

    /**
     * Fires onPriceChanged only on an actual change, so repeated equal values stay silent.
     */
    internal fun setSelectedSum(value: Double) {
        val runEvent = selectedSum != value
        selectedSum = value
        if (runEvent) {
            onPriceChanged?.invoke(value)
        }
    }

    /**
     * The inverse of the watcher's scaling: for scale -3, 5000.0 / 10^3 shows as 5.
     */
    private fun setTextFromDouble(value: Double) {
        val currencyRoundScale: Int = dataCurrency.getCurrencyRoundScale()
        val builder = if (currencyRoundScale > 0) {
            FormatHelper.getPrice(value, currencyRoundScale)
        } else {
            var displayValue = value / 10.0.pow(-currencyRoundScale)
            FormatHelper.getPrice(displayValue.toLong())
        }
        editor.setText(builder)

        // Enabled editors get the caret at the end and take focus; disabled ones close the
        // keyboard and drop focus.
        if (editor.isEnabled) {
            editor.setSelection(editor.text.length)
            editor.requestFocus()
        } else {
            KeyboardHelper.Close(editor)
            editor.clearFocus()
        }
    }

    fun getPrice(): Double {
        return selectedSum
    }

    private var price: Double = 0.0
    /**
     * Applies the value with the view's current enabled state and currency.
     */
    fun setPrice(value: Double) {
        price = value
        appendTotalEditor(value, isEnabled, currency)
    }

    /**
     * Reapplies the current sum under the new currency, which can change its formatting and scale.
     */
    var currency: String? = null
        set(value) {
            field = value
            appendTotalEditor(getPrice(), isEnabled, value)
        }

    /**
     * Reapplies the current sum so the editor's focusability and focus follow the new state.
     */
    override fun setEnabled(isEnabled: Boolean) {
        super.setEnabled(isEnabled)
        appendTotalEditor(getPrice(), isEnabled, currency)
    }
}
