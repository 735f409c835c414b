/*
 * Shows the confirmation form for a receipt found by its QR code, built from the lookup response
 * and the scanned code. The init block adds rows in a fixed order: spacer, store header,
 * attachment group, fixed total, cashback, a locked purchase date, file picker and comment editor.
 * On submit, createRequestArgs resends the same QR with confirmation set to 1, plus the photos and
 * post data.
 */
package com.session.add_receipt

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.interfaces.api
import com.session.core.utils.BitmapHelper
import com.session.core.utils.LinearLayoutUtils
import com.garraria.RealSizes
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import com.garraria.shorts.LPL
import com.garraria.updater.DataResultDynamic

@SuppressLint("ViewConstructor")
internal class UIScreenAddReceiptFormQR(
    context: Context,
    private val data: DataResultDynamic,
    private val qr: String
) : BaseUIScreenAddReceiptForm(context, data.getInteger(0, "order", "store", "id")) {
    private val storeName = data.getString("", "order", "store", "name")
    override val uiAttachGroup: UIItemAttachGroup

    init {
        // Without a logo URL in the response, a placeholder is drawn from the store name, which
        // itself defaults to an empty string.
        val logo = data.getString(null, "store_logo")
            ?.let {
                createImageUrl(
                    url = it,
                    settings = ImageQualitySettings.ONE_TILE_4x3_PRESET
                )
            }
            ?: BitmapHelper.getPlaceholder(storeName)

        val attachGroupData = ReceiptMedia(
            logo,
            null,
            data.getDynamic(null, "order")
        )

        // Must be assigned before it is added to linearLayout further down.
        uiAttachGroup = UIItemAttachGroup(context, attachGroupData)

        LinearLayoutUtils.addSpace(linearLayout, RealSizes.d8)
        linearLayout.addView(
            UIItemAddReceiptStore(context)
                .apply {
                    setData(0, data)
                }
        )

        linearLayout.addView(
            uiAttachGroup,
            LPL.createMW()
                .get()
        )

        appendFixedTotal(data)
        uiCashback.setData(0, data)
        appendCashbackText()
        // The spinner is added only when getDate returns a date for order_date, and it is disabled
        // so the date comes from the receipt, not the user.
        data.getDate(
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "order_date"
        )?.let {
            appendDateSpinner(
                prefix = null,
                date = it,
                enabled = false
            )
        }
        appendFilePicker()
        appendCommentEditor()
    }

    override val currencyCode: String?
        get() = data.getString(null, "store_currency", "code")

    override fun createRequestArgs(
        photo: List<DataResultDynamic>,
        dataDyn: DataResultDynamic?
    ): Array<Any?> {
        // confirmation = 1 marks the real submission, while the scan screen sends 0 with no photos
        // just to look the receipt up.
        return api.kicksApi.ArgsAddChequeQR(
            qr = qr,
            confirmation = 1,
            photos = photo,
            post = dataDyn
        )
    }
}
