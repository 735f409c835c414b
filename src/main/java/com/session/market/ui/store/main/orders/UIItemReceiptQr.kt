/*
 * Shows a QR code of the bound text, at the bound size, on a receipt background. setData resizes
 * the image, then encodes the bitmap on the IO dispatcher through the IZxingHelper from Helpers.
 * The bitmap is set on the main thread.
 */
package com.session.market.ui.store.main.orders

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.Keep
import com.session.core.extensions.setBackgroundResourceSafe
import com.session.core.interfaces.IZxingHelper
import com.session.market.MarketDrawableIds
import com.session.market.data.DataItemReceiptQr
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.updater.BaseViewItem
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

@Keep
class UIItemReceiptQr(context: Context) : BaseViewItem<DataItemReceiptQr>(context) {

    private var qrJob: Job? = null

    private var imageQR = ImageLayout(context).apply {
        setOpaque(false)
        is_clear_on_detach = false
    }

    init {
        setBackgroundResourceSafe(MarketDrawableIds.receipt_bkg_center)

        addView(imageQR, LPR
            .create()
            .center()
            .get()
        )
    }

    private fun encodeAsBitmap(string: String, size: Int): Deferred<Bitmap?> {
        return GlobalScope.async(Dispatchers.IO) {
            // The result is null when Helpers has no IZxingHelper or when the encoder returns no
            // bitmap.
            Helpers.get(IZxingHelper::class.java)?.encodeAsBitmap(string, size)
        }
    }

    override fun setData(data: DataItemReceiptQr) {
        imageQR.layoutParams.width = data.size
        imageQR.layoutParams.height = data.size

        // Cancelling the previous job stops it at await, so an older encoding cannot replace a
        // newer code. The inner async is started in GlobalScope, so cancelling does not stop it.
        qrJob?.cancel()
        qrJob = GlobalScope.launch(Dispatchers.Main) {
            val bmp = encodeAsBitmap(data.text, data.size).await()

            if (bmp != null)
                // A null bitmap clears the image, so the previously shown code does not stay on
                // screen.
                imageQR.Set(bmp, true)
             else
                imageQR.Clear()

        }
    }

}
