/*
 * A RelativeLayout that, once its children are drawn, hands the same canvas to
 * AppConstKt.drawGridRound to draw over them.
 */
package com.session.market.ui.tunnel.address

import android.content.Context
import android.graphics.Canvas
import android.widget.RelativeLayout
import com.session.core.AppConstKt

class RoundGridLayout(context: Context) : RelativeLayout(context) {
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        AppConstKt.drawGridRound(canvas, this)
    }
}
