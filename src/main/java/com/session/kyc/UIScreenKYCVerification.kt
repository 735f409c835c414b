/*
 * Screen for KYC photos, with an instruction text block above an image selector that holds up to
 * nine images in a three-column grid. The selector's listener uploads each added image with
 * RegApi.postKYCImage and deletes removed ones with RegApi.deleteKYCImage, each under a progress
 * dialog. Results go back through the selector's callbacks. On creation, a RegApi.getKYCImages
 * request fills the selector with the photos already stored on the server.
 */
package com.session.kyc

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.Keep

import com.session.core.components.setRequest
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.extensions.setBackgroundResourceSafe
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.utils.PaintsSessia
import com.session.core.utils.imageselector.DataItemImageSelector
import com.session.core.utils.imageselector.ImageSelectorSettings
import com.session.core.utils.imageselector.UIImageSelector
import com.session.core.dialog.showProgress
import com.session.registration.api.RegApi
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.Request

@Keep
class UIScreenKYCVerification(context: Context) : BaseScreen(context) {
    /**
     * Square cells; the same value goes to the selector settings and to each preloaded item, so
     * both use the same shape.
     */
    private val cellAspect = 1.0
    private val imageSelector: UIImageSelector

    init {
        val settings = ImageSelectorSettings().apply {
            maxItems = 9
            maxGrid = 3
            withVideo = false
            cellAspect = this@UIScreenKYCVerification.cellAspect
            sideMargins = RealSizes.intSize14
            cropType = null
            uploadToServer = true
        }

        imageSelector = UIImageSelector(context, settings).apply {
            listener = object : UIImageSelector.IImageSelectorOnChangeListener {
                override fun onItemAdded(
                    thumbnail: String?,
                    path: String?,
                    callback: (Int?, Boolean) -> Unit
                ) {
                    showProgress(RegApi.postKYCImage, Args(path)) {
                        // Reports the id field of the upload response, or null if it is absent,
                        // together with success true.
                        callback(it.getInteger(null, "id"), true)
                    }.setOnError {
                        // On failure the selector gets a null id and false.
                        callback(null, false)
                        true
                    }
                }

                override fun onItemDeleted(itemId: Int?, callback: (Boolean) -> Unit) {
                    showProgress(RegApi.deleteKYCImage, Args(itemId)) {
                        callback(true)
                    }.setOnError {
                        callback(false)
                        true
                    }
                }
            }
        }

        setBackgroundColor(Color.WHITE)

        // Загружаем существующие фото
        setRequest(RegApi.getKYCImages, Request.EmptyArgs) {
            // Each entry of the response list becomes a selector item; entries without a photo
            // string are skipped by mapNotNull.
            val images = it.createList("id", "photos", null).mapNotNull { item ->
                val photoUrl = item.getString(null, "photo") ?: return@mapNotNull null
                DataItemImageSelector(null, cellAspect).apply {
                    url = photoUrl
                    // The entry's id is stored as the item's id, the same kind of value the upload
                    // callback reports.
                    itemId = item.id
                }
            }
            imageSelector.addImages(images)
        }

        val root = getUILinear(this)
        // The text block gets margins on its sides, while the selector gets only vertical ones,
        // because it applies its own side margins from the settings.
        val margin = RealSizes.intSize16

        // Информация о KYC
        root.addView(getTextFormView(context),
            LPL.createMW().margins(margin, margin, margin).get())

        // Селектор изображений
        root.addView(imageSelector, LPL.createMW()
            .margins(0, margin, 0, margin).get())
    }

    private fun getTextFormView(context: Context): LinearLayout {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        // Header
        layout.addView(TextView(context).apply {
            PaintsSessia.SetBlack(this, 15)
            // Split on %: the first and third parts are plain and the second is bold; a missing
            // part becomes empty.
            val message = getStr("kyc_info_message_before").split("%")
            text = CharsStyler.create()
                .append(message.getOrNull(0) ?: "")
                .appendBold(message.getOrNull(1) ?: "")
                .append(message.getOrNull(2) ?: "")
                .get()
        }, LPL.createMW().get())

        // Rows
        mapOf(
            "ic_photo_selfie_svg" to "kyc_info_message_photo",
            "ic_photo_dl_svg" to "kyc_info_message_passport",
            "ic_photo_selfie_w_passport_svg" to "kyc_info_message_passport_selfie",
            "ic_photo_selfie_w_card_svg" to "kyc_info_message_creditcard_selfie"
        ).forEach { (res, text) ->
            layout.addView(getRowView(context, res, text), LPL
                .create(RealSizes.intSize36).marginTop(RealSizes.intSize8).get())
            // No dashed divider after the last row; mapOf keeps insertion order, so the
            // credit-card selfie entry comes last.
            if (res != "ic_photo_selfie_w_card_svg") {
                layout.addView(View(context).apply {
                    // Forces software rendering for this divider before its dashed background
                    // drawable is set.
                    setLayerType(View.LAYER_TYPE_SOFTWARE, Paint())
                    setBackgroundResourceSafe(KycDrawableIds.dash_line_gray)
                }, LPL
                    .create(RealSizes.intSize2).marginTop(RealSizes.intSize8).get())
            }
        }

        // Footer
        layout.addView(TextView(context).apply {
            PaintsSessia.SetBlack(this, 15)
            // The warning text follows a blank line and is drawn in italics with a fixed color.
            text = CharsStyler.create()
                .append(getStr("kyc_info_message_after"))
                .append("\n\n")
                .appendWithColorAndStyle(
                    getStr("kyc_info_message_warning"), -0x5c5854, Typeface.ITALIC)
                .get()
        }, LPL.createMW().marginTop(RealSizes.intSize16).get())

        return layout
    }

    /**
     * Builds one instruction row: an icon centered vertically at the left, and its text centered
     * beside it with a left margin so it clears the icon.
     */
    private fun getRowView(context: Context, resName: String, textKey: String): RelativeLayout {
        return RelativeLayout(context).apply {
            addView(ResourceImageLayout(context).apply {
                setResource(resName, false)
            }, LPR.create(RealSizes.intSize25, RealSizes.intSize25).centerV().get())

            addView(TextView(context).apply {
                PaintsSessia.SetBlack(this, 14)
                text = getStr(textKey)
            }, LPR.createMW().marginLeft(RealSizes.intSize40).centerV().get())
        }
    }

    override fun getTitle(): CharSequence?
        = getStr("kyc_verification")

    /**
     * Matches the URL that the kyc module loader registers for this screen.
     */
    override fun getInAppUrl(): String
        = "/kyc"
}
