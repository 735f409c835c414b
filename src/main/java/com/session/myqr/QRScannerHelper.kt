/*
 * Scans a QR code with the registration scanner screen, works out what the code means, and then
 * either opens a link or shows a styled message dialog. scanQRAsync turns the screen's callbacks
 * into a suspended coroutine, so the caller awaits one string, or null when nothing was scanned.
 * scanForTerminalAsync awaits that string, shows progress, and reads "type" from the payload,
 * asking the server when the type is unknown. It then branches to a redirect or a popup. Progress
 * is hidden after a short pause on normal and logged-failure paths, and before rethrowing on
 * cancellation.
 */
package com.session.myqr

import android.content.Context
import com.session.core.BaseApp
import com.session.core.Urls
import com.session.core.api.getRequestProfile
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.getChildren
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.loadDrawableFromUrl
import com.session.core.extensions.sendAsync
import com.session.core.extensions.showProgress
import com.session.core.extensions.withColor
import com.session.core.toContent
import com.session.core.utils.Delayed
import com.session.myqr.api.RequestTerminalQRCode
import com.session.registration.ui.UIScreenRegQR
import com.garraria.Logger
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.updater.DataResultDynamic
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object QRScannerHelper {
    private fun openUrl(context: Context, url: String) { Urls.runAnyUrl(context, url) }
    /**
     * The deferred holds the scanned text, or null when the screen completes without a scan.
     */
    private fun scanQRAsync(context: Context, title: String?) = BaseApp.async {
        return@async suspendCoroutine<String?> { continuation ->
            var hasResult = false
            val qr = UIScreenRegQR(context, title) { qr, _, _ ->
                Delayed.Run(0) {
                    if (!hasResult) {
                        hasResult = true
                        continuation.resume(qr) // return QR code
                    } else Logger.send("ErrorQRScannerHelper", "double resume", qr)
                }
                return@UIScreenRegQR true
            }
            qr.performBackAfterScan = true // back after scan
            qr.onNoScanCompletion = {
                if (!hasResult) {
                    hasResult = true
                    continuation.resume(null) // null if nothing was scanned
                } else Logger.send("ErrorQRScannerHelper", "double resume", "")
            }
            // The coroutine stays suspended after the screen is shown, until one of the two
            // callbacks resumes it.
            toContent(qr)
        }
    }

    /**
     * Returns only the ButtonTextView children of the dialog's button layout, in layout order,
     * skipping any other views, so their colours can be changed.
     */
    fun AbstractTitleDialogView.getButtons(): List<AbstractTitleDialogView.ButtonTextView> {
        val buttons = buttonsLinearLayout
        return buttons.getChildren().filterIsInstance<AbstractTitleDialogView.ButtonTextView>()
    }

    suspend fun scanForTerminalAsync(context: Context, url: String?) {
        // A null result returns before showProgress, so no progress indicator appears when nothing
        // was scanned.
        val qr = scanQRAsync(context, url).await() ?: return

        showProgress()
        try {
            var data = DataResultDynamic(qr)                                                        // get QR local data
            var status = data.getString(null, "type")
            // For example, a payload with no "type" gives null and goes to the server; if the
            // response is not ok, status keeps its local value, neither branch below matches, and
            // only the progress is shown and hidden.
            if (status !in arrayOf("redirect", "popup", "runway2017")) {                            // unknown type: ask the server
                val response = RequestTerminalQRCode.sendAsync(qr).await()
                if (response.isOk) {
                    data = response.data
                    status = data.getString(null, "type")
                }
            }

            // These defaults apply to every popup and are overridden only by the runway2017 case.
            var textColor = -0x1                                                                    // default
            var buttonColor = -0x6D991C                                                             // default
            // runway2017 becomes a popup with swapped colours and the fixed image "runway2017",
            // with title and text removed; the dialog then shows only image and buttons, and
            // removeBottomSpace applies below.
            if (status == "runway2017") {                                                           // set runway2017 data
                status = "popup"
                textColor = -0x1000000
                buttonColor = -0x1
                data.setString("runway2017", "image")
                data.remove("title")
                data.remove("text")
            }

            if (status == "redirect") {
                // When "link" is absent, "/nothing" is passed to openUrl.
                val link = data.getString("/nothing", "link")!!
                openUrl(context, link)
            } else if (status == "popup") {
                val title = data.getString(null, "title")
                var text = data.getString(null, "text")
                if (text != null) {
                    val userName = getRequestProfile().cacheData?.username ?: ""
                    // Each "%s" is replaced by the cached profile username, or by an empty string
                    // when no profile is cached.
                    text = text.replace("%s", userName)                                             // set user name
                }
                val animationName = data.getString(null, "image")
                // The first button falls back to the localized "ok" string upper-cased in the
                // device locale; a button with no link opens nothing when pressed.
                val defaultButtonsName = getStr("ok").uppercase(Locale.getDefault())
                val button1 = data.getString(defaultButtonsName, "button_list", 0, "title")
                val button2Name = data.getString(null, "button_list", 1, "title")
                val button1Link = data.getString(null, "button_list", 0, "link")
                val button2Link = data.getString(null, "button_list", 1, "link")

                // The two-button dialog is chosen only when button_list has a title at index 1; a
                // link at index 1 without a title is ignored.
                val dialog = if (button2Name != null)
                    DialogMessage(context).apply {
                        setMessage(title, text, false, button1.withColor(textColor),
                        {
                            if (button1Link != null)
                                openUrl(context, button1Link)
                        }, button2Name.withColor(textColor),
                        {
                            if (button2Link != null)
                                openUrl(context, button2Link)
                        })
                        initCircleCornerMask()
                    } else
                    DialogMessage(context).apply {
                        setMessage(title, text, false, button1.withColor(textColor),
                        {
                            if (button1Link != null)
                                openUrl(context, button1Link)
                        })
                        initCircleCornerMask()
                    }

                dialog.getButtons().forEach() { it.setBackgroundColor(buttonColor) }

                if (text == null && title == null)
                    dialog.removeBottomSpace()
                dialog.setImageBitmap(null)                                                         // remove default image

                // A null name uses a bundled resource; a name containing "/" is treated as a URL
                // and shown only if loading returns non-null; any other name, such as
                // "runway2017", is looked up as a drawable.
                if (animationName == null) {                                                        // empty animation
                    dialog.setImageResource("baba_lucky_png", RealSizes.d160)
                } else {
                    dialog.setFillImage()
                    if (animationName.contains("/")) {
                        loadDrawableFromUrl(animationName).await()                                  // load image
                            ?.let { ImageLoader.Load(dialog.imageView, animationName) }             // show it in the dialog image view
                    } else {
                        try {
                            // getIdentifier returns 0 when no drawable has that name, and that 0
                            // is passed to setImage.
                            val id = context.resources.getIdentifier(animationName, "drawable", context.packageName)
                            dialog.setImage(id) // get resource id, if have
                        } catch (ignore: Throwable) {
                            ignore.printStackTrace()
                        }
                    }
                }
                dialog.show()
            }
        } catch (ignore: Throwable) {
            if (ignore is CancellationException) {
                hideProgress()
                throw ignore
            }
            ignore.printStackTrace()
            Logger.send("ErrorQRScannerHelper", "scan for terminal", ignore.toString())
        }
        delay(50)                               // short pause before hiding progress
        hideProgress()
    }
}
