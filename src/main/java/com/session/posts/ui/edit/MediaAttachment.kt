/*
 * Holds one attached media item by URL, with optional description, goods id and preview URL; a
 * preview URL marks it as video.
 */
package com.session.posts.ui.edit

import com.garraria.updater.DataResultDynamic

class MediaAttachment(
        val url: String,
        var description: String? = null,
        private var receiptData: DataResultDynamic? = null,
        var goodsId: Int? = null,
        var previewUrl: String? = null
) {
    public var width=400
    public var height=300
    val isVideo: Boolean get() = previewUrl != null
}
