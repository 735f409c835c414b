/*
 * Computes a cell height that fills the enclosing UIArrayRecycle minus w and a header space,
 * falling back to the screen height.
 */
package com.session.profile.ui.qr

import android.view.View
import com.session.core.interfaces.IDataItemScrollableHeaderSpace
import com.session.core.utils.ViewHelper
import com.garraria.ScreenUtils
import com.garraria.recycle.UIArrayRecycle

fun View.calculateHeightForExpandedCell(w: Int): Int{
    return (ViewHelper.SearchParent(UIArrayRecycle::class.java, this)?.let {recycle->
        val data = (recycle.adapter.getOrNull(1) as? IDataItemScrollableHeaderSpace)
        val space = data?.space ?: 0
        recycle.measuredHeight - w - space
    } ?: ScreenUtils.getH().toInt())
}
