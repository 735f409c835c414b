/*
 * Loads a named resource into a LoaderImageView and rasterizes SVGs at the smaller side of the
 * padded content box, so isSetOnMeasure defers them until the view has a measured size.
 * processedName blocks repeat requests for the name in flight, and asynchronous results are kept
 * only while resourceName still matches. Every Set here first calls Clear, which nulls
 * resourceName, so showing a bitmap directly discards a pending resource load.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Bitmap
import com.session.core.utils.ResourceHelper
import com.garraria.EventsUtils
import com.garraria.image.LoaderImageView
import kotlin.math.min

open class ResourceImageView(context: Context): LoaderImageView(context), EventsUtils.EventHandler {

  override fun handle(id: Int, o: Any?) {
  }

  private var svgScaling = 1.0
  private var isSetOnMeasure:Boolean = false
  private var resourceName: String? = null
  private var processedName: String? = null

  var isCrop = false
  var svgColor: Int? = null



  private fun setResourceInternal() {
    val rName = resourceName
    if (rName != null && processedName != rName) {
      processedName = rName
      if (ResourceHelper.isSvg(rName)) {
        svgScaling = min(
          (measuredHeight - paddingBottom - paddingTop).toDouble(),
          (measuredWidth - paddingRight - paddingLeft).toDouble()
        )
      }
      val bitmap = ResourceHelper.getBitmapOrDownload(rName, svgScaling, svgColor) {
        // Once Set has run, resourceName is null, so any later callback for the same request fails
        // this check and is ignored.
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

  override fun Set(b: Bitmap, crop: Boolean) {
    Clear()
    super.Set(b, crop)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    EventsUtils.Bind(this)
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
      // Unlike ResourceImageLayout, attaching never triggers a load, so only onMeasure completes
      // this request.
      isSetOnMeasure = true
    }
  }



}
