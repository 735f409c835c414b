/*
 * Reports whether the first item whose DataItemSmallDrawer spans y, measured from its textY,
 * accepts onClick; a null list gives false.
 */
package com.session.core.ui

fun tryClick(x: Float, y: Float, list: List<UIItemSmall.DataItemSmall>?) =
    list?.firstOrNull {
        val drawer = it.dataItemSmallDrawer as? DataItemSmallDrawer
        val d = y - it.textY
        if (drawer != null && d in 0f..drawer.measuredHeight.toFloat() && drawer.onClick(x, d)) true
        else false
    } != null
