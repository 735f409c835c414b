/*
 * A RelativeLayout that clips its children to its outline and sets a background built by
 * DrawableUtils.Round from white and AppConstKt.roundGridConst. After its children are drawn, it
 * passes the canvas to AppConstKt.drawGridRound, so that call paints on top of them.
 */
package com.session.market.ui.store.main.showcase

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.widget.RelativeLayout
import com.session.core.AppConstKt
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.garraria.DrawableUtils

class RoundGridLayout(context: Context) : RelativeLayout(context) {

  init {
    setClipToOutlineSafe(true)
    setBackgroundSafe(DrawableUtils.Round(Color.WHITE, AppConstKt.roundGridConst))
  }

  override fun dispatchDraw(canvas: Canvas) {
    super.dispatchDraw(canvas)
    AppConstKt.drawGridRound(canvas, this)
  }

}
