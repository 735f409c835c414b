/*
 * Sticker and smile sizes, defaulting to DrawableSmile's current values.
 */
package com.session.core.extensions

import com.session.core.utils.DrawableSmile

class DataStickersSizes(
    val stickerSize: Int = DrawableSmile.stickerSize,
    val smileSize: Int = DrawableSmile.smileSize
)
