/*
 * Attaches a TabMeasureCache to the page's tag, or reuses the one already there.
 */
package com.session.scrollheader

import com.session.core.interfaces.DataDynamicHeaderPage

fun DataDynamicHeaderPage.payload() = this.tag.let {
    if (it is TabMeasureCache) it else TabMeasureCache(
        this
    ).also { tag = it }
}
