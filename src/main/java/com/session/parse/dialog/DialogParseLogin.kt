/*
 * Collects a login and a password and passes both, exactly as typed, to callback when OK is
 * pressed. The dialog hides first, and if no callback is set the input is dropped. Nothing is
 * validated, so either string may be empty.
 */
package com.session.parse.dialog

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import com.session.core.AppConst
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.extensions.click
import com.session.core.extensions.getDp
import com.session.core.ui.UIEditor
import com.garraria.RealSizes
import com.garraria.shorts.LPL

class DialogParseLogin(ctx: Context) : AbstractTitleDialogView(ctx) {
    init {
        setTitle("Parse Login")
        addTextButton("OK").click {
            hide()
            callback?.invoke(editLogin.text.toString(), editPassword.text.toString())
        }
    }

    /**
     * Can be assigned at any time before OK is pressed, because the click lambda reads it only at
     * press time.
     */
    var callback: ((login: String, password: String) -> Unit)? = null
    lateinit var editLogin: UIEditor
    lateinit var editPassword: UIEditor

    override fun getContentView(): View {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        editLogin = UIEditor(context).apply {
            setupAccentColors()
            setHintText("Логин")
        }
        editPassword = UIEditor(context).apply {
            setupAccentColors()
            setHintText("Пароль")
            // Masks the password characters, while the login field keeps the default input type.
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        // Both fields share the same height and margins and are stacked vertically, login above
        // password.
        layout.addView(editLogin, LPL.create(AppConst.HeightEditor)
                .margins(getDp(16), RealSizes.d10, RealSizes.d16).get())
        layout.addView(editPassword, LPL.create(AppConst.HeightEditor)
                .margins(getDp(16), RealSizes.d10, RealSizes.d16).get())

        return layout
    }

    override fun setDialogBundle(bundle: Bundle?) {

    }

    override fun createDialogBundle(bundle: Bundle?) {

    }
}
