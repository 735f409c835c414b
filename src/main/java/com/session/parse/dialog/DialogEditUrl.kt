/*
 * Walks the user through filling a url template: each %d or %s placeholder is replaced in turn by
 * the text typed into the editor, and the finished url is either opened or handed to callbackUrl.
 * The label above the editor shows the url as it currently stands, optionally with the
 * placeholders stripped. setCurrentUrlText runs in init, so text must already have been assigned
 * by getContentView at that point. Once attached, the dialog presses its own button to choose the
 * input type for the first placeholder.
 */
package com.session.parse.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.Urls
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.extensions.click
import com.session.core.extensions.notEmpty
import com.session.core.ui.UIEditor
import com.session.core.utils.PaintsSessia
import com.garraria.KeyboardHelper
import com.garraria.RealSizes
import com.garraria.shorts.LPR

@SuppressLint("ViewConstructor")
class DialogEditUrl(context: Context,
          private var url: String,
          title: String? = null,
          private val removeSpecialSymbols: Boolean = false,
          private val callbackUrl: ((String) -> Unit)? = null) : AbstractTitleDialogView(context) {

    private val button: TextView
    private lateinit var editText: UIEditor
    private lateinit var text: TextView

    init {
        button = addTextButton("ДАЛЕЕ")
        setCurrentUrlText()
        setTitle(title ?: "InAppUrl Editor")
        // Each press fills the next %d / %s placeholder; once none are left the url is opened
        button.click {
            editText.text.toString().notEmpty()?.also { input ->
                url = url.replaceFirst(Regex("%[ds]"), Regex.escapeReplacement(input))
            }
            editText.setText("")
            setCurrentUrlText()
            val d = url.indexOf("%d")
            val s = url.indexOf("%s")
            // Whichever placeholder comes first decides the keyboard, matching the one
            // replaceFirst will fill on the next press.
            when {
                (d >= 0 && s >= 0) -> {
                    if (d > s) editText.inputType = InputType.TYPE_CLASS_TEXT
                    else editText.inputType = InputType.TYPE_CLASS_NUMBER

                }
                d >= 0 -> editText.inputType = InputType.TYPE_CLASS_NUMBER
                s >= 0 -> editText.inputType = InputType.TYPE_CLASS_TEXT
                else -> {
                    when (callbackUrl) {
                        null -> Urls.runAnyUrl(context, url)
                        else -> callbackUrl?.invoke(url)

                    }
                    hide()
                }
            }
        }
    }

    private fun setCurrentUrlText() {
        text.text = if (removeSpecialSymbols) url.replace("%s", "").replace("%d", "") else url
    }

    override fun createDialogBundle(bundle: Bundle?) {

    }

    override fun setDialogBundle(bundle: Bundle?) {
    }

    override fun getContentView(): View {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        text = TextView(context)
        text.gravity = Gravity.CENTER_HORIZONTAL
        PaintsSessia.SetBlack(text, 14)
        editText = UIEditor(context).also {
            it.setupGrayFormColors()
            it.setSingleLine(false)
            // The keyboard action triggers the same step as pressing the button.
            it.setNextAction(false) { button.performClick() }
            it.gravity = Gravity.CENTER_HORIZONTAL
        }

        layout.addView(text, LPR.createMW().margins(RealSizes.d16, RealSizes.d5, RealSizes.d16).get())
        layout.addView(editText, LPR.create(AppConst.HeightEditor)
                .margins(RealSizes.d16, RealSizes.d10, RealSizes.d16, RealSizes.d10).get())

        return layout
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This automatic press runs with an empty field, so nothing is substituted; it only sets
        // the input type, or dispatches right away when the url has no placeholders.
        postDelayed({ button.performClick(); KeyboardHelper.Open(editText) }, 350)
    }



}
