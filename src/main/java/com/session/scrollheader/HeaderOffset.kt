/*
 * Header offset choices; the only kind here holds a bottom margin, zero by default.
 */
package com.session.scrollheader

sealed class HeaderOffset {
    class BottomMarginOffset(val bottomMargin: Int = 0) : HeaderOffset()
}
