/*
 * Draws one rating row as a white rounded card holding a trimmed name, an optional help icon and a
 * formatted total, and handles taps on that row. setData reads the flags and texts from the item
 * bundle, clears the cached name layout and requests layout. onMeasure then sizes the row from
 * those flags. onDraw places the total width first, then the name, then the icon, because the icon
 * sits right after the name. onTouchEvent stores the touch point that the click handler tests
 * against the icon bounds. Any other tap toggles the row's open flag in shared state, loads its
 * history once per id, and reloads the parent list.
 */
package com.session.rating_sessia.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.text.StaticLayout
import android.view.MotionEvent
import com.session.core.AppConst
import com.session.core.AppConstKt.drawGridRound
import com.session.core.AppConstKt.roundGridConst
import com.session.core.AppConstKt.roundGridConstF
import com.session.core.activity.BaseActivity
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.DialogWidth
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.drawCenterY
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.maxLineWidth
import com.session.core.extensions.sendAsync
import com.session.core.extensions.setNum
import com.session.core.extensions.wrap
import com.session.core.interfaces.api
import com.session.core.utils.FormatHelper
import com.session.core.utils.ViewHelper
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.recycle.UIRequestRecycle
import com.garraria.updater.BaseSimpleViewItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UIItemRatingTypeSum(context:Context): BaseSimpleViewItem<DataItemRatingTypeSum>(context) {
    companion object {
        private val padHorizontal = AppConst.GridPadding1
        /**
         * Distance of the total's right edge from the view's right edge.
         */
        private val rightPlace = padHorizontal + RealSizes.d16
        private val blockHeight = RealSizes.d54
    }

    /**
     * Null means the name layout must be rebuilt on the next draw; setData resets it so a new
     * width limit applies.
     */
    private var slName: StaticLayoutWrapper? = null
    private lateinit var slValue: StaticLayout
    private var widthSlName = 0
    private var widthSlValue = 0
    /**
     * Help-icon bounds, filled in onDraw and read by the click handler; it stays empty until a row
     * with a description has been drawn.
     */
    private var rectInfo:Rect = Rect()

    private var strDescription: String? = null

    private var isFirstItem = false
    private var isLastItem = false
    private var isOpen = false

    private val getterIcHelp = BitmapPaintGetter(this).setResource("rating_ic_help_svg", RealSizes.d30)

    // A tap on the help icon shows the description, any other tap toggles the history sublist
    init { click {
        if (strDescription != null && rectInfo.contains(lastTouchX, lastTouchY)) {
            DialogMessage.show(context, data.data.getString("","name"), strDescription).setWidthStyle(DialogWidth.Big)
            return@click
        }

        // Rows whose total is zero or less never open.
        if (data.data.getDouble(0.0,"total") <= 0) return@click
        val parent = ViewHelper.SearchParent(UIRequestRecycle::class.java,this@UIItemRatingTypeSum) ?: return@click

        val requestHistory = api.ratingSessiaApi.ratingHistory
        val state = data.state
        val mapState = state.mapState
        val mapHistories = state.mapHistories

        val thisIndex = parent.adapter.indexOf(data)
        val id = data.data.getInteger(0,"id")

        // Only rows within two positions of the last visible index scroll after opening.
        val isVisible = Math.abs(parent.lastVisibleIndex - thisIndex) <= 2
        if (mapState[id]) {
            mapState.put(id, false)

        } else {
            mapState.put(id, true)
            // History is requested only while no list is stored for this id, so reopening a row
            // reuses the stored list.
            if (mapHistories[id] == null) (context as BaseActivity).launch(Dispatchers.Main) {
                val req = sendAsync(requestHistory,id)
                val resp = req.await()
                // A failed response is still accepted if the request holds cached data for this
                // id; only the first five entries are kept.
                if (resp.isOk || requestHistory.hasCache(id)) {
                    val histories = requestHistory.getList(id).take(5)
                    mapHistories.put(id, histories)
                    parent.reloadAdapterForceAnimated()
                    if (isVisible) scrollToSublist(this@UIItemRatingTypeSum, parent)
                }
            } else {
                if (isVisible) scrollToSublist(this@UIItemRatingTypeSum, parent)
            }
        }
        // Runs for both open and close, before any history arrives; the coroutine reloads again
        // once the list is stored.
        parent.reloadAdapterForceAnimated()
    } }

    private fun scrollToSublist(view: UIItemRatingTypeSum, parent: UIRequestRecycle) { view.post {
        try {
            // Moves the first visible item up by d250 so the newly opened sublist comes into view;
            // any error is printed and ignored.
            parent.scrollToPositionWithOffset(parent.firstVisibleIndex, parent.topOffsetForFirstVisible - RealSizes.d250, true)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    } }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val halfRound = RealSizes.d16
        val innerHorizontal = padHorizontal + halfRound

        // The card starts at -roundGridConst so its top corners fall outside the view, and it
        // extends roundGridConst below unless this is the last closed row, so only that row shows
        // rounded bottom corners.
        Paints.RectF.setNum(padHorizontal, -roundGridConst, measuredWidth - padHorizontal - padHorizontal + padHorizontal, (blockHeight + if (isLastItem && isOpen.not()) 0 else roundGridConst).toFloat())
        Paints.FillPaint.color = -1

        canvas.drawRoundRect(Paints.RectF, roundGridConstF, roundGridConstF, Paints.FillPaint)
        drawGridRound(canvas, Paints.RectF)

        // The name's width limit is the space left after both insets, d40 and the total's width.
        slName = slName ?: ImageDrawer2.trimChars(data.data.getString("", "name"), 2, Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.BLACK), measuredWidth - rightPlace - innerHorizontal - RealSizes.d40 - widthSlValue).wrap().also {
            widthSlName = it.width
        }
        slName?.drawCenterY(canvas, innerHorizontal, blockHeight)

        if (strDescription != null) {
            val left = innerHorizontal + widthSlName + RealSizes.d5
            val top = (blockHeight - RealSizes.d30) / 2
            val innerRound = RealSizes.d5

            rectInfo.set(left, top, left + RealSizes.d30, top + RealSizes.d30)
            getterIcHelp.bitmap?.let {
                Paints.Rect.set(rectInfo.left + innerRound, rectInfo.top + innerRound, rectInfo.right - innerRound, rectInfo.bottom - innerRound)
                ImageDrawer2.DrawImage(canvas, it, Paints.Rect,false)
            }
        }

        // The total is right-aligned and vertically centred in the block.
        val left = measuredWidth - rightPlace - widthSlValue
        val top = (blockHeight - slValue.height) / 2
        canvas.save()
        canvas.translate(left.toFloat(), top.toFloat())
        slValue.draw(canvas)
        canvas.restore()


        // A one-unit divider, inset by halfRound, separates closed rows; it is not drawn under the
        // last row.
        if (isOpen.not() && isLastItem.not()) {
            Paints.Rect.set(padHorizontal + halfRound, measuredHeight - RealSizes.d1, measuredWidth - padHorizontal - halfRound, measuredHeight)
            Paints.FillPaint.color = 0xFFF2F2F2.toInt()
            canvas.drawRect(Paints.Rect, Paints.FillPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The last closed row gets GridPadding1 of extra height below the card.
        super.onMeasure(widthMeasureSpec, (blockHeight + (if (isLastItem && isOpen.not()) AppConst.GridPadding1 else 0)).getMeasureSpec())
    }

    private var lastTouchX = 0
    private var lastTouchY = 0

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The point is stored before super handles the event, so the click handler sees this
        // touch.
        lastTouchX = event.x.toInt()
        lastTouchY = event.y.toInt()
        return super.onTouchEvent(event)
    }

    override fun setData(data: DataItemRatingTypeSum) {
        val bundle = data.data
        // A missing flag defaults to true.
        isFirstItem = bundle.getBoolean(true,"isFirstItem")
        isLastItem = bundle.getBoolean(true,"isLastItem")
        isOpen = bundle.getBoolean(true,"isOpen")
        slName = null
        // slValue is built only here, so onDraw must not run before setData.
        slValue = Paints.GetSL(FormatHelper.getPrice(bundle.getDouble(0.0,"total")), "OpenSans-SemiBold.ttf", 16, -10404866)
        widthSlValue = slValue.maxLineWidth.toInt()
        strDescription = bundle.getString(null, "description")
        requestLayout()
    }
}
