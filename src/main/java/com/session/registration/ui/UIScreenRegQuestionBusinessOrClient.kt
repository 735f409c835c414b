/*
 * Registration screen that asks the user to choose between two paths: the business button runs the
 * callback passed in by the caller, while the client button opens a dialog that offers to open or
 * install the app named by AppType.KICKBACKS. The constructor builds and adds every view, then
 * starts the locale request through setRequest. Only when that request completes does
 * setupInterface assign the texts. onLayout then moves the image and the info text after the
 * parent has placed them.
 */
package com.session.registration.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.session.core.AppType
import com.session.core.BaseApp
import com.session.core.UIButtonGradientSmall
import com.session.core.api.RequestLocales
import com.session.core.components.setRequest
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.DialogWidth
import com.session.core.extensions.str
import com.session.core.extensions.click
import com.session.core.extensions.setPaddings
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.PaintsSessia
import com.garraria.Paints
import com.garraria.chars
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR

@SuppressLint("ResourceType", "DefaultLocale", "ViewConstructor")
class UIScreenRegQuestionBusinessOrClient(context: Context, onBusiness: () -> Unit) : BaseScreen(context) {
    /**
     * Vertical container pinned to the bottom that holds both buttons with their description
     * lines; its top edge is the lower limit of the free space measured in onLayout.
     */
    private val linear = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    /**
     * The handler passes this screen to the companion function so that it can reach the private
     * appInstalledOrNot check.
     */
    private var buttonClient = UIButtonGradientSmall(context).apply { setOnClickListener { buttonClientClick(context, this@UIScreenRegQuestionBusinessOrClient) } }
    private var buttonBusiness = UIButtonGradientSmall(context).apply { click { onBusiness() } }.apply { setStrokeColor() }
    private var textHello = TextView(this.context).apply { Paints.SetText(this, "OpenSans-Regular.ttf", 22, 0xff5e3d96.toInt()) }.apply { gravity = Gravity.CENTER }
    private var textInfo = TextView(context).apply { PaintsSessia.SetBlack(this, 17) }.apply { gravity = Gravity.CENTER }
    private var textBusiness = TextView(context).apply { PaintsSessia.SetBlack(this, 14) }.apply { gravity = Gravity.CENTER }
    private var textClient = TextView(context).apply { PaintsSessia.SetBlack(this, 14) }.apply { gravity = Gravity.CENTER }
    private val imageBaba = ResourceImageLayout(context).apply { setResource("baba_welcome_webp", false) }

    /**
     * Returns true when getPackageInfo finds the package. A NameNotFoundException is printed and
     * turns into false, so a missing package gives false rather than an exception.
     */
    private fun appInstalledOrNot(packageName: String): Boolean {
        val pm = context.packageManager
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * The greeting, image and info text are only given horizontal placement here; their vertical
     * spots come from onLayout.
     */
    init {
        setBackgroundColor(Color.WHITE)
        addView(textHello, LPR.createMW().margins(RealSizes.d30, RealSizes.d35, RealSizes.d30).get())
        addView(imageBaba, LPR.create(RealSizes.d200, RealSizes.d200).centerH().get())
        addView(textInfo, LPR.createMW().margins(RealSizes.d30, 0, RealSizes.d30).get())

        addView(linear, LPR.createMW().bottom().get())
        linear.addView(buttonBusiness, LPL.createMW().margins(RealSizes.d16, 0, RealSizes.d16, 0).get())
        linear.addView(textBusiness, LPL.createMW().margins(RealSizes.d16, RealSizes.d5, RealSizes.d16, RealSizes.d12).get())
        linear.addView(buttonClient, LPL.createMW().margins(RealSizes.d16, 0, RealSizes.d16, 0).get())
        linear.addView(textClient, LPL.createMW().margins(RealSizes.d16, RealSizes.d5, RealSizes.d16, RealSizes.d16).get())

        // The language is reset before setupInterface runs, so the .str lookups there read the
        // locale that was just fetched.
        setRequest(RequestLocales, RequestLocales.getCacheOrRequestParams()) {
            BaseApp.getCurrent().resetLanguage()
            setupInterface()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupInterface() {
        // The safe call skips the title update when searchNavShell returns null.
        searchNavShell()?.setupTitle()
        textInfo.text = "reg_business_debildialog_info".str
        textHello.text = "reg_business_debildialog_hello".str

        textBusiness.text = "reg_business_debildialog_button1_desc".str
        textClient.text = "reg_business_debildialog_button2_desc".str

        buttonBusiness.text = "reg_business_debildialog_button1".str
        buttonClient.text = "reg_business_debildialog_button2".str
    }

    override fun getInAppUrl(): String {
        return "/login/question/business_or_client"
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return null
    }

    override fun getTitle(): CharSequence {
        return "registration".str
    }

    /**
     * Example: with textHello.bottom 100, linear.top 900, image height 200, RealSizes.d10 as 10
     * and info height 90, diff is 800 and offset is (800 - 300) / 2 = 250. The image moves by 350
     * and the info text by 560, which leaves a 10 gap under the image. If the content is taller
     * than diff, offset goes negative and the block rises into the greeting.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Centre the image and the info text in the space between the greeting and the buttons
        val diff = linear.top - textHello.bottom
        val offset = (diff - (imageBaba.measuredHeight + RealSizes.d10 + textInfo.measuredHeight)) / 2
        imageBaba.offsetTopAndBottom(offset + textHello.bottom)
        textInfo.offsetTopAndBottom(imageBaba.measuredHeight + RealSizes.d10 + offset + textHello.bottom)
    }

    companion object {
        /**
         * ctx is cast to Activity, so the screen must be built with an Activity context or the
         * cast throws ClassCastException. Both branches set up the same purple dialog with a white
         * logo and only one button. They differ only in the message key and in what that button
         * does.
         */
        private fun buttonClientClick(ctx: Context, screen: UIScreenRegQuestionBusinessOrClient) {
            val packageName = AppType.KICKBACKS.packageName
            val activity = ctx as Activity
            if (screen.appInstalledOrNot(packageName)) {
                val dialog = DialogMessage.show(ctx, "", chars().color(Color.WHITE).text("reg_business_kickbacks_installed_message".str))
                dialog.setCancelable(true)
                dialog.setBackgroundDialogColor(0xff6345f5.toInt())
                dialog.imageView.svgColor = Color.WHITE
                dialog.imageView.setPaddings(RealSizes.d30)
                dialog.setImageResource("kickback_violet_logo_svg")
                dialog.setWidthStyle(DialogWidth.Medium)
                dialog.removeButtons()
                val button = dialog.addTextButton("open".str.uppercase(), Color.WHITE, true)
                // This button starts the launch intent for the installed package and then hides
                // the dialog.
                button.click {
                    val manager = activity.packageManager
                    val intent = manager.getLaunchIntentForPackage(packageName)
                    activity.startActivity(intent)
                    dialog.hide()
                }
            } else {
                val dialog = DialogMessage.show(ctx, "", chars().color(Color.WHITE).text("reg_business_kickbacks_install_message".str))
                dialog.setCancelable(true)
                dialog.setBackgroundDialogColor(0xff6345f5.toInt())
                dialog.imageView.svgColor = Color.WHITE
                dialog.imageView.setPaddings(RealSizes.d30)
                dialog.setImageResource("kickback_violet_logo_svg")
                dialog.setWidthStyle(DialogWidth.Medium)
                dialog.removeButtons()
                val button = dialog.addTextButton("install".str.uppercase(), Color.WHITE, true)
                button.click {
                    // The market: link is tried first. If no app handles it, startActivity throws
                    // and the catch opens the Play Store web page for the same package id. The
                    // dialog is hidden in either case.
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                    } catch (anfe: java.lang.Exception) {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                    }
                    dialog.hide()
                }
            }
        }
    }
}
