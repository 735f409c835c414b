/*
 * Lets the user override the API domain: OK stores the field's text as the custom domain, sets the
 * test-domain flag, clears cached user data and restarts the app from the splash screen. The
 * editor is created in getContentView and read only when OK is pressed, so that method must have
 * run by then or the lateinit access throws.
 */
package com.session.parse.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.session.core.AppConst
import com.session.core.Core
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.notEmpty
import com.session.core.ui.UIEditor
import com.session.core.utils.CoreStarter
import com.garraria.RealSizes
import com.garraria.StringResources
import com.garraria.shorts.LPR
import java.util.Locale

class DialogCustomDomain(context: Context) : AbstractTitleDialogView(context) {

    init {
        setTitle("Домен")
        addTextButton(StringResources.getStr("ok").uppercase(Locale.ROOT)).click {
            hide()
            // notEmpty yields null for empty text, which would store null, but the text watcher on
            // the editor refills an emptied field before this is reached.
            Core.customDomain.save(editor.text.toString().notEmpty())
            Core.testDomain.save(true)
            Core.cleanUserCache(false, "db")
            CoreStarter.Splash(context)
        }
    }

    private lateinit var editor: UIEditor

    override fun getContentView(): View {
        val root = RelativeLayout(context)
        editor = UIEditor(context).apply {
            root.addView(this, LPR.create(AppConst.HeightEditor).margins(RealSizes.d16, 0, RealSizes.d16).get())
            setHintText("Домен")
            setupAccentColors()
            // An emptied field falls back to the default API address
            addTextWatcher {
                if (it.toString().notEmpty() == null) setText("http://api.service.example")
            }
        }
        // Prefills the stored domain with surrounding whitespace trimmed, or empty text when
        // nothing is stored.
        editor.setText(Core.customDomain.get()?.trim() ?: "")
        return root
    }

    override fun setDialogBundle(bundle: Bundle) {

    }

    override fun createDialogBundle(bundle: Bundle) {

    }

    /**
     * Cancelable, so the dialog can be closed without saving anything.
     */
    override fun isCancelable(): Boolean {
        return true
    }


}
