/*
 * Shows a titled dialog with one password field and an OK button. On press, the typed text is
 * compared with a decrypted stored value. A match saves the superDeveloper flag as true and sends
 * a settings-update event. getContentView builds the field and assigns editor, so it must run
 * before the button is pressed, because the listener reads editor.
 */
package com.session.parse.dialog

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.RelativeLayout
import com.session.core.AppConst
import com.session.core.Core
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.extensions.str
import com.session.core.sendEvent
import com.session.core.ui.UIEditor
import com.session.parse.PasswordResourceIds
import com.session.parse.SettingsHelper
import com.garraria.RealSizes
import com.garraria.StringResources
import com.garraria.setting.LegacyDecryptor
import com.garraria.shorts.LPR

class DialogSuperAdmin(context: Context) : AbstractTitleDialogView(context) {
    lateinit var editor: UIEditor

    init {
        setTitle("Еще")
        val text = StringResources.getStr("ok".str).uppercase()
        addTextButton(text).setOnClickListener {
            try {
                // The dialog hides after any comparison, matching or not. If reading editor or
                // decrypting throws, the trace is printed and the dialog stays open.
                if (editor.text.toString() == LegacyDecryptor.decrypt(PasswordResourceIds.admin_password.str)) {
                    Core.superDeveloper.save(true)
                    sendEvent(SettingsHelper.RequestUpdateSettings)
                }
                hide()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun createDialogBundle(bundle: Bundle) {}
    override fun setDialogBundle(bundle: Bundle) {}


    override fun getContentView(): View
        {

            val linearLayout = RelativeLayout(context)
            editor = UIEditor(context).apply {
                hintText = "Пароль"
                setupAccentColors()
                // Combining the password variation with the text class masks the typed characters.
                inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            }
            linearLayout.addView(
                editor, LPR.create(
                    AppConst.HeightEditor
                )
                    .margins(RealSizes.d16, 0, RealSizes.d16).get()
            )

            return linearLayout
        }
}
