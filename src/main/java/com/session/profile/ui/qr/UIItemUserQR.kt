/*
 * Draws one member's QR code as a list header that animates with the screen's scroll progress.
 * Attaching binds the view to scroll and keyboard events and finds a screen that supplies
 * computeKScroll. setData starts loading the QR bitmap and clears the cached label layout, which
 * onDraw rebuilds when it next needs it. Each onDraw bases its geometry on the part of the view
 * visible in its parent, then paints a shadowed white card, the fading label, the bitmap and
 * gradient corner marks.
 */
package com.session.profile.ui.qr

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.view.View
import com.session.core.AppConst
import com.session.core.AppType
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.restoreAlpha
import com.session.core.extensions.setAlphaSafety
import com.session.core.extensions.setShadowLayerSafe
import com.session.core.extensions.str
import com.session.core.interfaces.IScreenCanComputeKScroll
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.ViewHelper
import com.garraria.CharsStyler
import com.garraria.EventsUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.bind
import com.garraria.shorts.unbind
import com.garraria.updater.BaseSimpleViewItem

class UIItemUserQR(context: Context): BaseSimpleViewItem<DataItemUserQR>(context), EventsUtils.EventHandler {
    /**
     * A scroll only needs a redraw because onDraw reads window positions and scroll progress; a
     * keyboard change alters the list height that onMeasure reads, so it needs a new layout.
     */
    override fun handle(event: Int, data: Any?) {
        when(event){
            UISessionRequestRecycle.onScrollEvent-> invalidate()
            UIShell.eventKeyboardChange-> requestLayout()
        }
    }
    private val getter = BitmapPaintGetter(this)
    // reused buffer for window locations
    private val array = IntArray(2) { 0 }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        UISessionRequestRecycle.Bind(this)
        bind()
        // Takes the first BaseScreen holding an IScreenCanComputeKScroll component, or being one
        // itself; with none found, onDraw uses 0 as the scroll progress.
        screen = ViewHelper.SearchChildren(BaseScreen::class.java, null).firstNotNullOfOrNull { screen ->
            screen.components.firstNotNullOfOrNull { it as? IScreenCanComputeKScroll } ?: screen as? IScreenCanComputeKScroll
        }
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        UISessionRequestRecycle.Unbind(this)
        screen = null
        unbind()
    }
    /**
     * Cached label; null makes onDraw rebuild it, and setData sets it to null when the member
     * changes.
     */
    private  var slMemberId: StaticLayout? = null
    private  var screen: IScreenCanComputeKScroll? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // height of this view that is visible inside the parent
        (parent as View).getLocationInWindow(array)
        val parentTop = array[1]
        val parentBottom = (parent as View).measuredHeight + parentTop
        getLocationInWindow(array)
        val viewTop = array[1]
        // Example: the parent spans 100..1100 in the window and this view spans 50..1050, so h =
        // 1050 - 100 = 950.
        val h = parentBottom.coerceAtMost(measuredHeight + viewTop) - parentTop.coerceAtLeast(viewTop)

        // p is 1 with no scroll progress and falls as it rises; computeKScroll 0.3 gives p 0.7 and
        // a label alpha of 178.
        val p = (1f - (screen?.computeKScroll() ?: 0f))
        val p2 = ImageDrawer2.interpolator_accelerate_decelerate.getInterpolation(p)
        val minSideInset = RealSizes.d80
        val boxWidth = RealSizes.d400
        // Centres a d400 box but keeps at least d80 on each side.
        val sideInset = ((measuredWidth - boxWidth) /2).coerceAtLeast(minSideInset)
        // As p drops to 0 the code narrows by up to d40 on each side.
        val codeInset = (RealSizes.d40 * (1f - p)).toInt() + sideInset
        val textWidth = (measuredWidth - sideInset - sideInset)
        val codeWidth = measuredWidth - codeInset - codeInset
        // Text is laid out at full width and scaled by textScale, e.g. 320 / 400 = 0.8.
        val textScale = codeWidth.toFloat() / textWidth
        // In the client app on the user's own profile, the label is a localized string at size 17;
        // otherwise it is the member id in black at size 30.
        val sl = slMemberId ?: (if(AppType.current.isClient && data.isMy)
            Paints.GetSL("qr_page_lbl_text".str, measuredWidth - sideInset - sideInset, Layout.Alignment.ALIGN_CENTER, "OpenSans-SemiBold.ttf", 17, -7182620)
        else
            Paints.GetSL(CharsStyler.create().append(data.memberId).get(), measuredWidth - sideInset - sideInset, Layout.Alignment.ALIGN_CENTER, "OpenSans-SemiBold.ttf", 30, Color.BLACK))
            .also { slMemberId = it }
        val textHeight = sl.height
        val d10 = RealSizes.d10
        // Starts from the code centred in h and adds up to f100 more, weighted by 1 minus the
        // eased p.
        val top = (h - codeWidth) / 2 + RealSizes.f100 * (1f - ImageDrawer2.interpolator_accelerate.getInterpolation(p2))

        val shadowWidth = measuredWidth - codeInset - codeInset + minSideInset
        val shadowLeft = (measuredWidth - shadowWidth) / 2
        // The card is 1.45 times its width tall at p 1 and square at p 0; width 500 at p 1 gives
        // 725.
        val shadowHeight = (shadowWidth * (0.45f * p + 1f)).toInt()
        val shadowTop = (h - shadowHeight) / 2
        val rect = Paints.Rect
        rect.set(shadowLeft, shadowTop, shadowWidth + shadowLeft, shadowHeight + shadowTop)
        canvas.drawRect(rect, paintShadow)

        canvas.save()
        // Text sits above the code by its height plus two d10 gaps, all scaled by textScale.
        canvas.translate(codeInset.toFloat(), top - (textHeight + d10 + d10) * textScale)
        canvas.scale(textScale, textScale)
        // The label fades with p, and restoreAlpha undoes the change before the cached layout is
        // drawn again.
        sl.setAlphaSafety((255 * p).toInt())
        sl.draw(canvas)
        sl.restoreAlpha()
        canvas.restore()

        getter.getBitmap()?.let {
            val d20 = RealSizes.d20
            // The bitmap fills the inset columns from d20 below the top to d20 above the visible
            // height.
            rect.set(codeInset, d20, measuredWidth - codeInset, h - d20)
            ImageDrawer2.DrawImage(canvas, it, rect, false)
        }
        // The frame is f10 wider than the code and is centred by the translate below; each corner
        // mark is two f24 lines.
        val lineWidth = codeWidth + RealSizes.f10
        val len = RealSizes.f24

        // corner marks around the QR code
        canvas.save()
        canvas.translate((measuredWidth - lineWidth)/2f, (h - lineWidth)/2f)
        val strokePaint = Paints.StrokePaint
        strokePaint.color = AppConst.ColorNewGradient1
        strokePaint.strokeWidth = RealSizes.f3
        strokePaint.strokeCap = Paint.Cap.SQUARE
        canvas.drawLine(0f, 0f, 0f + len, 0f, strokePaint)
        canvas.drawLine(0f, 0f, 0f, 0f + len, strokePaint)
        canvas.drawLine(0f, lineWidth, 0f + len, lineWidth, strokePaint)
        canvas.drawLine(0f, lineWidth, 0f, lineWidth - len, strokePaint)
        // The right-hand corners use the second gradient color and the left-hand ones the first.
        strokePaint.color = AppConst.ColorNewGradient2
        canvas.drawLine(0f + lineWidth,0f, 0f + lineWidth - len, 0f, strokePaint)
        canvas.drawLine(0f + lineWidth,0f, 0f + lineWidth, len, strokePaint)
        canvas.drawLine(0f + lineWidth,lineWidth, 0f + lineWidth - len, lineWidth, strokePaint)
        canvas.drawLine(0f + lineWidth,lineWidth, 0f + lineWidth, lineWidth - len, strokePaint)
        canvas.restore()
    }

    companion object{
        /**
         * One paint is shared by every instance: a white fill with a soft f3 shadow layer.
         */
        private val paintShadow = Paint().apply {
            color = Color.WHITE
            setShadowLayerSafe(RealSizes.f3, 0f, 0f, Color.argb(40, 0, 0, 0))
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is ignored; the cell always asks to fill the enclosing list.
        super.onMeasure(widthMeasureSpec, calculateHeightForExpandedCell(0).getMeasureSpec())
    }

    override fun actualizeData(data: DataItemUserQR) {
        super.actualizeData(data)
        requestLayout()
    }
    /**
     * Starts QR loading for the new member and drops the cached label so it shows the new member.
     */
    override fun setData(data: DataItemUserQR) {
        getter.setQr(data.memberId)
        slMemberId = null
        requestLayout()
    }


}
