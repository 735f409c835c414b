/*
 * Draws a horizontal row of overlapping round avatars, each a white disc with the user's photo
 * clipped to a smaller circle inside it. setData rebuilds the list of BitmapPaintGetter objects
 * from people data, capped at maxCircleCount. onMeasure sets panelHeight from the height spec, and
 * the panelHeight setter derives the ring inset and the horizontal step from it. onDraw walks the
 * list in forward or reversed order so that the first avatar can end up on top. One cached clip
 * path serves every circle and is dropped whenever the height changes.
 */
package com.session.core_ui.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.view.View
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.session.core.interfaces.IUIPanelMultipleAvatars
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.updater.DataResultDynamic

/**
 * maxCircleCount - maximum number of avatars drawn
 * isFirstOnTop - true if the first avatar is drawn over the following ones
 */
class AvatarPanel(context: Context, override val maxCircleCount: Int, private val isFirstOnTop: Boolean) : IUIPanelMultipleAvatars(context) {
  private val listPeopleBitmaps = ArrayList<BitmapPaintGetter>()
  override var panelHeight: Int = 0
    set(value) {
      if (field != value) {
        field = value
        // For a 60px height this gives a 3px white ring and a 40px step between circles, so
        // neighbours overlap by 20px.
        circleDist = value / 20
        spreadOffsetX = value * 2 / 3
        // Clearing the path makes onDraw rebuild it at the new inner size.
        path = null
      }
    }
  override var panelWidth: Int = 0
  private var circleDist: Int = 0
  private var spreadOffsetX: Int = 0

  // Clip path of this panel, rebuilt when the panel height changes
  private var path: Path? = null

  private fun calculatePanelWidth() {
    // Width is one full circle plus one step per extra avatar: height 60 with 3 avatars gives 60 +
    // 40 * 2 = 140, and an empty list gives 0.
    panelWidth = if (listPeopleBitmaps.isNotEmpty()) panelHeight + spreadOffsetX * (listPeopleBitmaps.size - 1) else 0
  }

  override fun onDraw(canvas: Canvas) {
    if (listPeopleBitmaps.isNotEmpty() && panelHeight > 0) {
      val r = panelHeight / 2f
      val innerSize = panelHeight - circleDist - circleDist
      val innerR = innerSize / 2f
      Paints.FillPaint.color = 0xffffffff.toInt()
      listPeopleBitmaps.let {
        // The reversed order paints index 0 last so it overlaps the rest, while xLeft still comes
        // from the original index and positions stay the same.
        if (isFirstOnTop)
          it.withIndex().reversed()
        else it.withIndex()
      }.forEach {
        val i = it.index
        val bp = it.value
        val xLeft = spreadOffsetX * i
        val rect = Paints.RectF
        rect.set(xLeft.toFloat(), 0f, (xLeft + panelHeight).toFloat(), (0 + panelHeight).toFloat())
        // The white disc is drawn even when the bitmap is null, so an avatar without a photo shows
        // as a blank circle.
        canvas.drawRoundRect(rect, r, r, Paints.FillPaint)
        bp.bitmap?.let { bitmap ->
          val path = path ?: Path().also {
            rect.set(0f, 0f, innerSize.toFloat(), innerSize.toFloat())
            it.addRoundRect(rect, innerR, innerR, Path.Direction.CCW)
            path = it
          }
          canvas.run {
            // save/restore keeps the translate and the clip from leaking into the next avatar.
            save()
            translate((xLeft + circleDist).toFloat(), (0 + circleDist).toFloat())
            clipPath(path)
            val rect = Paints.Rect
            rect.set(0, 0, innerSize, innerSize)
            ImageDrawer2.DrawImage(this, bitmap, rect, true)
            restore()
          }
        }
      }
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    panelHeight = heightMeasureSpec.getMeasureSize()
    calculatePanelWidth()
    super.onMeasure(panelWidth.getMeasureSpec(), heightMeasureSpec)
  }

  override fun setData(people: List<DataResultDynamic>, itemView: View?) {
    val oldSize = listPeopleBitmaps.size
    // Old getters are destroyed before the list is cleared and refilled.
    listPeopleBitmaps.onEach { it.destroy() }.clear()
    people.take(maxCircleCount).forEach {
      // Each getter is bound to itemView when one is given, otherwise to this panel.
      val bitmapPaintGetter = BitmapPaintGetter(itemView ?: this)
      val photo = it.getString(null, "photo")
      // The display name falls back from "fio" to "name" to "surname", and may still be null.
      val fio = it.getString(null, "fio")
        ?: it.getString(null, "name")
        ?: it.getString(null, "surname")
      listPeopleBitmaps.add(bitmapPaintGetter.setUserPhoto(photo, fio))
    }
    if (oldSize != listPeopleBitmaps.size) {
      // With an itemView only the width field is recomputed: no layout is requested and no redraw
      // is triggered here.
      if (itemView != null) {
        calculatePanelWidth()
      } else requestLayout()
    }
    if (itemView == null)
      invalidate()
  }
}
