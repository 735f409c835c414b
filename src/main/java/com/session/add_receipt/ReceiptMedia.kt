/*
 * Holds one receipt media item; it counts as a video exactly when previewUrl is set, with a
 * default 400 by 300 size.
 */
package com.session.add_receipt

import com.garraria.updater.DataResultDynamic

class ReceiptMedia(val url: String, var description: String? = null , val receiptData: DataResultDynamic? = null, var goodsId: Int? = null, var previewUrl: String? = null) {
    var width: Int = 400
    var height: Int = 300

    val isVideo
        get() = previewUrl != null
}
