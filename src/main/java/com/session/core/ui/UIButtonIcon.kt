/*
 * Renders a shell toolbar icon button that is 40 units wide and as tall as the nearest nav shell's
 * panel, or UIShell.panelHeight when there is none. setData loads the icon through the fading
 * bitmap getter and sets the counter bubble and click listener. When the data names a Boolean
 * setting, the view binds to events, so a change to that setting redraws a red dot that shows
 * while the value is true. The bind flag keeps Bind and Unbind paired across setData, attach and
 * detach.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Canvas
import android.view.View
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.getMeasureSpec
import com.session.core.interfaces.counters
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.IKeyboardCloserExcludeView
import com.session.core.ui.shell.nav.searchNavShell
import com.garraria.EventsUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.setting.SettingHelper

open class UIButtonIcon(context: Context) : View(context), IKeyboardCloserExcludeView, EventsUtils.EventHandler {

  private val getter = BitmapPaintGetter(this).setAnimation(150)
  private val drawableCounter = counters.createDrawableCounterBubble(this)
  private var storage: SettingHelper.Storage<Boolean>? = null
  var data: DataShellIcon? = null
    private set

  override fun handle(id: Int, o: Any?) {
    storage?.let {
      if (it.id == id) invalidate()
    }
  }

  fun clearData() {
    data = null
    setOnClickListener(null)
  }

  fun setData(data: DataShellIcon) {
    this.data = data
    // icon takes priority over iconStr; with neither, the getter is reset instead of loading.
    getter.run {
      (data.icon?.toString()?:data.iconStr).let {  res->
        if(res == null) reset()
        else setResource(res, data.svgScale, data.svgColorByShell ?: data.svgColor)
      }
    }
    // A storageId that fails toInt, or a Create that throws, leaves storage null, which turns off
    // both the dot and the event binding.
    storage = data.storageId?.let {
      try {
        SettingHelper.Storage.Create<Boolean>(it.toInt())
      } catch (e: Throwable) {
        null
      }
    }
    data.storageCounterId?.also {
      drawableCounter.setData(it)
    }?:run {
      drawableCounter.resetData()
    }
    setOnClickListener(data.listener)
    if (attached) invalidate()
    (storage == null).let {
      if (it && bind) {
        EventsUtils.Unbind(this)
        bind = false
      } else if (!it && !bind) {
        EventsUtils.Bind(this)
        bind = true
      }
    }
  }

  override fun isExcluded(): Boolean = true

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    attached = true
    if (storage != null && !bind) {
      EventsUtils.Bind(this)
      bind = true
    }
  }

  private var bind: Boolean = false
  private var attached: Boolean = false

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    if (bind) {
      EventsUtils.Unbind(this)
      bind = false
    }
    attached = false
  }

  override fun onMeasure(wMeasureSpec: Int, hMeasureSpec: Int) {
    val hi = searchNavShell(this)?.panelHeight ?: UIShell.panelHeight
    super.onMeasure(getMeasureSpec(RealSizes.d40), getMeasureSpec(hi))
  }

  override fun draw(canvas: Canvas) {
    super.draw(canvas)
    val bitmap = getter.getBitmap()
    val data = data?:return
    val iconSize = data.iconSize
    if (bitmap != null) {
      canvas.save()
      // E.g. a width of 40 and an iconSize of 24 put the icon at 8 plus xOffset.
      canvas.translate(
        (measuredWidth - iconSize) * .5f + data.xOffset,
        (measuredHeight - iconSize) * .5f + data.yOffset
      )
      ImageDrawer2.DrawImage(
        canvas,
        bitmap,
        Paints.Rect.apply {
          set(0, 0, iconSize, iconSize)
        },
        false, true,
        getter.getAnimationAlpha(), false
      )
      canvas.restore()
    }
    // Half of each icon margin insets the counter from the top right corner, e.g. an ofH of 8
    // leaves 4 to its right.
    val ofH = (measuredWidth - iconSize) / 2
    val ofV = (measuredHeight - iconSize) / 2
    if (drawableCounter.hasCounter) {
      drawableCounter.draw(
        canvas,
        measuredWidth - drawableCounter.getIntrinsicWidth() - ofH / 2, ofV / 2
      )
    }
    // Without storage nothing more is drawn, and the dot appears only while the stored value is
    // true.
    storage?:return
    if (storage!!.get() == true) {
      Paints.FillPaint.apply {
        setColor(0xFFD55745.toInt())
      }.let {
        // The dot is RealSizes.f7 square, and its left edge sits RealSizes.f40 minus
        // pointRightOffset from the view's left.
        val left = RealSizes.f40 - data.pointRightOffset
        val top = data.pointTopOffset.toFloat()
        canvas.drawOval(
          Paints.RectF.apply {
            set(left, top, left + RealSizes.f7, top + RealSizes.f7)
          },
          it
        )
      }
    }
  }
}
