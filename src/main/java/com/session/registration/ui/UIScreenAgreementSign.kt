/*
 * Shows an agreement screen with a logo, the document text and its link, and a checkbox row that
 * gates the OK button. The button starts disabled. Each tap on the checkbox row flips the checkbox
 * and copies its new state to the button. Tapping OK posts the document id to the agreements
 * endpoint under a progress indicator and then invokes the callback. The screen has no back
 * button, so agreeing is the only path this screen offers forward.
 */
package com.session.registration.ui

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.addLinks
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.UICheckBox
import com.session.core.ui.UICircleImage
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.utils.PaintsSessia
import com.session.registration.api.RegApi
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic

class UIScreenAgreementSign(context: Context, val dataDoc: DataResultDynamic, callback: () -> Unit) : BaseScreen(context) {
    private val linear: LinearLayout
    private val textView: TextView
    private val button: UIButtonMigration
    private val uiCheckbox: UICheckBox
    private val frameCheckbox: RelativeLayout

    /**
     * Uses 0 when the document has no "id". The same value is sent on agreement and placed in the
     * in-app URL, for example "/agreement/5".
     */
    private val idDoc: Int? = dataDoc.getInteger(0, "id")

    override fun hasBackButton(): Boolean {
        return false
    }

    override fun getTitle(): CharSequence? {
        return getStr("agreement_title")
    }

    override fun getInAppUrl(): String {
        return "/agreement/$idDoc"
    }

    init {
        linear = LinearLayout(context)

        linear.orientation = LinearLayout.VERTICAL

        textView = TextView(context).apply {
            PaintsSessia.SetBlack(this, 16)
            // Appends a line break and an HTML anchor built from "link" and "name" after the text.
            // addLinks then makes the result clickable.
            text =
                Html.fromHtml(
                    dataDoc.getString("","text") + "<br/><a href=\"${dataDoc.getString("","link")}\">${dataDoc.getString("","name")}</a>"
                )
            addLinks()
            gravity = Gravity.CENTER
        }

        button = getUIButton(this).apply {
            text = getStr("ok").uppercase()
            // Stays disabled until the checkbox row is tapped to a checked state.
            isEnabled = false
            click {
                // The callback runs only in the completion block of showProgress for the
                // agreements request.
                showProgress(RegApi.postAgreements, Args(idDoc)) {
                    callback()
                }
            }
        }

        uiCheckbox = UICheckBox(context)
        frameCheckbox = RelativeLayout(context).apply {
            val textView = TextView(context).apply {
                PaintsSessia.SetBlack(this, 14)
                text = getStr("agreement_checkbox_text")
            }
            addView(uiCheckbox, LPR
                .create(RealSizes.d20, RealSizes.d20)
                .marginLeft(RealSizes.d10)
                .centerV()
                .get())
            addView(textView, LPR
                .createWrap()
                .marginLeft(RealSizes.d40)
                .marginRight(RealSizes.d10)
                .centerV()
                .get())
            // The whole row is the click target, so tapping the label toggles the checkbox too.
            // The button is updated after the toggle and always mirrors the new checked state.
            click {
                uiCheckbox.setChecked(!uiCheckbox.isChecked, true)
                button.isEnabled = uiCheckbox.isChecked
            }
        }

        setBackgroundColor(Color.WHITE)
        addView(linear, LPR.createMW().centerV().get())

        val logoUrl = dataDoc.getString(null, "logo")
        // Only a null logo falls back to the bundled welcome image. A blank string is still passed
        // to the image loader.
        if (logoUrl == null) {
            linear.addView(
                ResourceImageLayout(context).apply {
                    setResource("baba_welcome_webp", false)
                },
                LPL.create(RealSizes.d170).get()
            )
        } else {
            linear.addView(
                UICircleImage(context).apply {
                    ImageLoader.Load(this, logoUrl)
                },
                LPL.create(RealSizes.d140, RealSizes.d140).gravity(Gravity.CENTER).get()
            )
        }
        linear.addView(textView, LPL
            .createMW()
            .margins(RealSizes.d20, RealSizes.d10, RealSizes.d20)
            .get())

        // The row width is wrap content and it is centered horizontally, with a fixed height of
        // d40.
        linear.addView(frameCheckbox, LPL
            .create(LPR.WRAP.toInt(), RealSizes.d40)
            .gravity(Gravity.CENTER)
            .margins(RealSizes.d20, RealSizes.d10, RealSizes.d20)
            .get())
    }
}
