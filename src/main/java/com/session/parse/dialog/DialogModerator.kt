/*
 * Unlocks developer mode behind a password: pressing OK, or the editor's next action, compares the
 * typed text with the moderator_password string and, on a match, saves Core.developer as true. The
 * dialog hides whether or not the password matched.
 */
package com.session.parse.dialog

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.Core
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.dialog.DialogWidth
import com.session.core.extensions.getStr
import com.session.core.ui.UIEditor
import com.session.parse.PasswordResourceIds
import com.garraria.RealSizes
import com.garraria.shorts.LPR

class DialogModerator(context: Context) : AbstractTitleDialogView(context) {

    private val button: TextView

    init {
        setTitle("А волшебное слово?")
        setWidthStyle(DialogWidth.Medium)
        button = addTextButton("OK")
        button.setOnClickListener {
            try {
                // An exception while reading the text or the resource is printed, and hide is
                // skipped, so the dialog stays open.
                if (editor.text.toString() == PasswordResourceIds.moderator_password.getStr()) Core.developer.save(true)
                hide()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    lateinit var editor: UIEditor

    override fun getContentView(): View {
        val root = RelativeLayout(context)
        editor = UIEditor(context).apply {
            setHintText("Пароль")
            setupAccentColors()
            setNextAction { button.performClick() }
            // The password variation masks the typed characters.
            inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        }
        root.addView(editor, LPR.create(AppConst.HeightEditor).margins(RealSizes.d16, 0, RealSizes.d16).get())
        return root
    }

    override fun setDialogBundle(bundle: Bundle) {

    }

    override fun createDialogBundle(bundle: Bundle) {

    }

    /**
     * Not cancelable, so pressing OK is the only way this code offers to close it.
     */
    override fun isCancelable(): Boolean {
        return false
    }

}
