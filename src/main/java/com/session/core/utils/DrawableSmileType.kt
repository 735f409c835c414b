/*
 * The three kinds of DrawableSmile: Image sizes from its bitmap, and Sticker and Smile stay
 * square.
 */
package com.session.core.utils

enum class DrawableSmileType {
    Image,
    Sticker,
    Smile
}
