/*
 * Forces the height to exactly three quarters of the offered width, so a 400 px width measures
 * 400x300.
 */
package com.session.core.ui

import android.content.Context

open class ResourceImageLayout4x3(context: Context): ResourceImageLayout(context) {

  override fun onMeasure(wMeasureSpec: Int, hMeasureSpec: Int) {
    super.onMeasure(wMeasureSpec,
      MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(wMeasureSpec) * 3 / 4, MeasureSpec.EXACTLY))
  }
}
