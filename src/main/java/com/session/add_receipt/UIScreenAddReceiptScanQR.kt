/*
 * Scans a receipt QR code, looks it up on the server and opens the confirmation form on success.
 * The scan callback is passed to the superclass constructor, where no instance exists yet, so it
 * delegates to the companion's onRead, which finds the live screen in the activity. Errors show a
 * dialog and then resume scanning. A not-found result and the extra button both fall back to
 * adding the receipt by photo: directly for a known store, or through market selection.
 */
package com.session.add_receipt

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.getStr
import com.session.core.interfaces.addReceipt
import com.session.core.interfaces.api
import com.session.core.toContent
import com.session.core.utils.ResponceUtil
import com.session.core.utils.ViewHelper
import com.session.registration.ui.UIScreenRegQR
import com.garraria.updater.DataResultDynamic

@SuppressLint("ViewConstructor")
internal class UIScreenAddReceiptScanQR(
    context: Context,
    private val storeData: DataResultDynamic?
) : UIScreenRegQR(
    context = context,
    title = null,
    resultCallback = { qr, resume, context ->
        onRead(context, storeData, qr, resume)
        true
    }
) {
    companion object {
        private fun onRead(
            context: Context,
            storeData: DataResultDynamic?,
            qr: String,
            resume: () -> Unit
        ) {
            // If the screen is no longer in the activity, the read is dropped and the scanner is
            // not resumed.
            val self = ViewHelper.SearchInActivity(context, UIScreenAddReceiptScanQR::class.java)
                ?: return
            // Sends the QR with confirmation 0 and no photos, so this call only fetches the
            // receipt details that the form screen is built from.
            showProgress(
                request = api.kicksApi.addCheque,
                args = api.kicksApi.ArgsAddChequeQR(
                    qr, 0, null, null
                ),
                callback = { data -> toContent(UIScreenAddReceiptFormQR(context, data, qr)) }
            ).setOnError {
                // Receipt not found by its QR code: offer to add it by photo instead
                if (it.data.code_raw == 404) {
                    DialogMessage.show(
                        context,
                        getStr("warning"),
                        ResponceUtil.GetError(it),
                        true,
                        getStr("add_receipt_take_receipt_photo"),
                        { v ->
                            if (storeData != null) {
                                addReceipt.selectImage(
                                    screen = self,
                                    result = storeData
                                )
                            } else {
                                // Passing false keeps the market picker from routing back to this
                                // QR screen.
                                toContent(UIScreenAddReceiptSelectMarket(
                                    context = context,
                                    canNavigateToQrRoute = false
                                ))
                            }
                        }
                    )
                } else {
                    DialogMessage.show(
                        context,
                        getStr("warning"),
                        ResponceUtil.GetError(it)
                    )
                }
                // Runs for every error, so the scanner restarts once the dialog is shown.
                resume()
                true
            }
        }
    }

    init {
        // The scanner is resumed before leaving for the photo flow, which is the same fallback the
        // 404 dialog offers.
        addButton(
            textButton = getStr(key = "add_receipt_or_take_photo"),
            buttonAction = { resume, _ ->
                resume()
                if (storeData != null) {
                    addReceipt.selectImage(this, storeData)
                } else {
                    toContent(UIScreenAddReceiptSelectMarket(context, false))
                }
            }
        )
    }

    override fun getInAppUrl(): String = "/receipt/add/qr"
    override fun getTitle(): CharSequence = getStr(key = "business_loyal_wizard_qrcheck_title")
}
