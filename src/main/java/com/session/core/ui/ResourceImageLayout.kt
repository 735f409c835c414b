/*
 * Shows a named resource as a bitmap in an ImageLayout and rasterizes SVGs at the smaller side of
 * the padded content box, so an SVG load waits until the view has a measured size. setResource
 * clears the view and stores the name, then either loads at once or sets isSetOnMeasure so that
 * the next onMeasure loads. Attaching also loads when no bitmap is shown and no measure is
 * pending. processedName blocks repeat requests for the name in flight and is reset once a bitmap
 * comes back.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import com.session.core.utils.ResourceHelper
import com.garraria.EventsUtils
import com.garraria.ui.ImageLayout
import kotlin.math.min

/**
 * Takes the event id of EventsUtils.EventHandler as non-null; a null id throws.
 */
open class ResourceImageLayout(context: Context, attrs: AttributeSet?): ImageLayout(context, attrs), EventsUtils.EventHandler {

  override fun handle(id: Int, o: Any?) {
  }

  constructor(context: Context): this(context, null)
  init {
    setClearClick(false)
  }

  private var svgScaling = 1.0
  private var isSetOnMeasure:Boolean = false
  private var resourceName: String? = null
  private var processedName: String? = null

  private var isCrop = false
  var svgColor: Int? = null



  private fun setResourceInternal() {
    val rName = resourceName
    if (rName != null && processedName != rName) {
      processedName = rName
      if (ResourceHelper.isSvg(rName)) {
        // E.g. a 120x100 measure with 10 padding on every side gives min(80, 100) = 80.
        svgScaling = min(
          (measuredHeight - paddingBottom - paddingTop).toDouble(),
          (measuredWidth - paddingRight - paddingLeft).toDouble()
        )
      }
      val bitmap = ResourceHelper.getBitmapOrDownload(rName, svgScaling, svgColor) {
        // A late result is dropped if setResource switched to another name in the meantime.
        if (rName == resourceName) {
          processedName = null
          it?.let {bitmap->
            Set(bitmap, isCrop)
            updateCallback?.invoke(bitmap)
          }
        }
      }
      bitmap?.let {
        processedName = null
        Set(it, isCrop)
      }
    }
  }

  var updateCallback: ((bitmap: Bitmap) -> Unit)? = null

  override fun Clear() {
    super.Clear()
    resourceName = null
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    EventsUtils.Bind(this)
    if(bitmap == null && !isSetOnMeasure) {
      setResourceInternal()
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    EventsUtils.Unbind(this)
  }

  override fun onMeasure(wMeasureSpec: Int, hMeasureSpec: Int) {
    super.onMeasure(wMeasureSpec, hMeasureSpec)
    if(isSetOnMeasure) {
      isSetOnMeasure = false
      setResourceInternal()
    }
  }

  fun setResource(name: String, isCrop: Boolean = true) {
    Clear()
    this.isCrop = isCrop
    resourceName = name
    if(!ResourceHelper.isSvg(name)) {
      setResourceInternal()
    } else if(measuredWidth > 0 && measuredHeight > 0) {
      setResourceInternal()
    } else {
      isSetOnMeasure = true
    }
  }

}
