/*
 * Renders one data item as a rounded card inside a RecyclerView. The card shows the item's
 * upper-cased name in a darkened top band and up to two value blocks below it, each with a unit, a
 * signed delta and a sub line. It also shows either an icon or a background image, and a
 * right-hand arrow when the item is clickable. setData reads the item's fields, builds the value
 * layouts, picks the icon mode and clears the cached title and geometry. onMeasure then builds the
 * title and widens the card to fit its content. onDraw rebuilds the geometry while the path is
 * null and paints the shared bitmap, band, title and values, in that order.
 */
package com.session.tasks.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.text.StaticLayout

import com.session.core.extensions.click
import com.session.core.extensions.getMaxLineWidth
import com.session.tasks.api.ApiUrls
import com.garraria.CharsStyler
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.image.ImageLoader

import kotlin.math.max

class UIItemCounterNew(context: Context) : com.session.core.ui.RippleContainer(context) {
    @JvmField
    var data: com.garraria.updater.DataResultDynamic.DataItemDynamic? = null
    /**
     * Arrow image, sized and right-aligned in onMeasure; setData makes it visible only for
     * clickable items.
     */
    var imageLayout: com.garraria.ui.ImageLayout
    /**
     * Acts as a flag: onDraw recomputes the rounded rects only while this is null. setData resets
     * it, so the rects keep the size of the first draw after each setData.
     */
    var largePath: android.graphics.Path? = null
    var rect: Rect = Rect()
    var rectRound: RectF = RectF()
    var rectRound2: RectF = RectF()
    /**
     * Inset half of d1 further than rectRound on each side.
     */
    var rectRoundStroke: RectF = RectF()
    var slTitle: StaticLayout? = null
    var slTotal: StaticLayout? = null
    var slPlace: StaticLayout? = null
    var slSub: StaticLayout? = null
    var imageIcon: com.garraria.painter.ImageDrawer
    var imageBackground: com.garraria.ui.ImageLayout
    /**
     * Left offset of the value blocks inside the card: xTitle without an icon, or xTitle + wIcon +
     * xTitle beside one.
     */
    var xText: Int = 0
    var padV: Int = 0
    var padH: Int = 0
    var padTextTop: Int = 0
    var padTextBetween: Int = 0
    var ph: Int = 0
    var pv: Int = 0
    /**
     * Both flags start true but setData resets them; hasBackground then gates the darkened band in
     * onDraw.
     */
    var hasIcon: Boolean = false
    var hasBackground: Boolean = false

    init {
        padV = RealSizes.d5
        padH = RealSizes.d5
        padTextTop = RealSizes.d10
        padTextBetween = RealSizes.d5
        ph = RealSizes.d2
        pv = RealSizes.d2
        hasIcon = true
        hasBackground = true

        // When AppInfo reports an OS version below 20, the view draws into a software layer.
        if (!hasRipple()) {
            this.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, android.graphics.Paint())
        }
        // A ViewGroup skips onDraw by default; this makes the card's own drawing run.
        this.setWillNotDraw(false)

        // The width here is only nominal, because onMeasure always passes an EXACTLY width spec to
        // super.
        layoutParams = androidx.recyclerview.widget.RecyclerView.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
        )

        imageBackground = com.garraria.ui.ImageLayout(context)
        addView(imageBackground, com.garraria.shorts.LPR.create().get())

        // 0x33ffffff is white with alpha 0x33.
        vd.setHighlightColor(0x33ffffff)



        imageIcon = com.garraria.painter.ImageDrawer(this)
        addDrawer(imageIcon)


        // The bitmap lives in the companion object, so the first card created loads it and all
        // later cards share it.
        if (bitmap == null)
            bitmap = com.garraria.image.ResourceBitmaps.get(com.session.tasks.TaskDrawableIds.glasss2)


        imageLayout = com.garraria.ui.ImageLayout(context)
        // Starts invisible; setData switches it to VISIBLE or GONE.
        imageLayout.setVisibility(android.view.View.INVISIBLE)
        imageLayout.is_clear_on_detach = false
        imageLayout.setOpaque(false)
        imageLayout.Set(com.session.tasks.TaskDrawableIds.ic_spinner_arrow_white, false)
        addView(imageLayout)

        // A click reports the item only when the view is clickable and data is set; if no
        // IReportHelper is registered, nothing happens.
        click(this) {
            if (isClickable && data != null) {
                com.garraria.modules.Helpers.get(com.session.core.interfaces.IReportHelper::class.java)?.reportClick(
                        context,
                        data!!
                )
            }
        }


        // Clips the card to a rounded rect inset by padH and padV, the same area as rectRound. The
        // outline radius is f3, while largePath uses d3.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            clipToOutline = true
            outlineProvider = object : android.view.ViewOutlineProvider() {
                override fun getOutline(view: android.view.View, outline: android.graphics.Outline) {
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        outline.setRoundRect(
                                padH,
                                padV,
                                view.width - padH,
                                view.height - padV,
                                RealSizes.f3
                        )
                    }
                }
            }
        }

    }


    private fun hasRipple(): Boolean {
        return com.garraria.AppInfo.getOsVersion() >= 20
    }


    override fun onDraw(canvas: android.graphics.Canvas) {
        // These are reset on every draw because the nTotal > 3 branch below lowers them. Without
        // the reset, a card would keep the smaller spacing after its data changes.
        padTextTop = RealSizes.d12
        padTextBetween = RealSizes.d5
        if (largePath == null) {


            // rectRound is the card area inside the horizontal and vertical padding; every later
            // position is measured from its left and top.
            rectRound.set(
                    padH.toFloat(),
                    padV.toFloat(), (measuredWidth - padH).toFloat(),
                    (measuredHeight - padV).toFloat()
            )

            rectRoundStroke.set(
                    (padH +  RealSizes.d1 / 2).toFloat(),
                    (padV + RealSizes.d1 / 2).toFloat(),
                    (measuredWidth - RealSizes.d1 / 2 - padH).toFloat(),
                    (measuredHeight - RealSizes.d1 / 2 - padV).toFloat()
            )

            rectRound2.set(
                    (padH + ph).toFloat(),
                    (padH + pv).toFloat(),
                    (measuredWidth - padH - ph).toFloat(),
                    (measuredHeight - padH - pv).toFloat()
            )

            largePath = android.graphics.Path()
            largePath!!.addRoundRect(
                    rectRound,
                    RealSizes.d3.toFloat(),
                    RealSizes.d3.toFloat(),
                    android.graphics.Path.Direction.CW
            )
        }

        // onDraw relies on onMeasure having built slTitle, which happens only once data is set.
        // firstLineHeight is the first line's height for a multi-line title, otherwise the whole
        // title height.
        var firstLineHeight = if (slTitle!!.lineCount > 1) slTitle!!.getLineTop(1) else slTitle!!.height

        // height of the title band at the top of the card
        var bandHeight = rectRound.height() * 5f / 16f;


        // nTotal counts the lines of both value blocks. A single line is pushed down f5, while
        // more than three lines tighten the paddings. yText is computed before padTextTop is
        // lowered, so in this draw only the smaller padTextBetween takes effect.
        val nTotal = (slTotal?.lineCount ?: 0) + (slPlace?.lineCount ?: 0)
        var yText = rectRound.top + bandHeight + padTextTop;
        if(nTotal == 1)
            yText += RealSizes.f5;
        else if(nTotal > 3){
            padTextTop = RealSizes.d5
            padTextBetween = RealSizes.d1
        }

        // The icon sits below the title's first line, at d32 + firstLineHeight plus d8 when slSub
        // exists or d2 otherwise.
        imageIcon.layout(wIcon, wIcon).margins(
                (xTitle + rectRound.left).toInt(),
                (rectRound.top + RealSizes.d32 +
                        firstLineHeight +
                        (if (slSub != null) RealSizes.d8 else RealSizes.d2)).toInt()
        )


        canvas.save();

        // From API 21 the outline clipping set in init applies; on older versions the rect clip
        // bounds the bitmap and drawers instead.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            canvas.clipRect(rectRound);
        }
        rect.set(rectRound.left.toInt(), rectRound.top.toInt(), rectRound.right.toInt(), rectRound.bottom.toInt())

        // The shared bitmap fills rectRound before super.onDraw paints the drawers, including
        // imageIcon, on top of it.
        com.garraria.ImageDrawer2.DrawImageXY(canvas, bitmap, rect, true, 150);

        super.onDraw(canvas)
        canvas.restore();
        // The band covers the top bandHeight of the card in translucent black (0x22000000).
        if (hasBackground) {
            rect.set(rectRound.left.toInt(), rectRound.top.toInt(), rectRound.right.toInt(), (rectRound.top + bandHeight).toInt())
            Paints.FillPaint.setColor(0x22000000)
            canvas.drawRect(rect, Paints.FillPaint)
        }

        if (slTitle != null) {
            canvas.save();
            // This centres a title line vertically in the title band. For example, bandHeight = 50
            // and lineHeight = 20 give an offset of 15. A multi-line title moves up d5, clamped so it
            // never rises above the card top.
            val lineHeight = slTitle!!.height / slTitle!!.lineCount
            val titleTop = (bandHeight - lineHeight) / 2
            canvas.translate(rectRound.left + xTitle, rectRound.top +
                    Math.max(
                            0f,
                            titleTop - if (slTitle!!.lineCount > 1) RealSizes.d5 else 0
                    )
            );

            slTitle!!.draw(canvas);

            canvas.restore();
        }

        if (slTotal != null) {
            canvas.save();
            // slTotal is drawn at yText, and yText then advances by its height plus
            // padTextBetween, so slPlace sits directly below it.
            canvas.translate(rectRound.left + xText, yText);
            slTotal!!.draw(canvas);
            canvas.restore();

            yText += (slTotal!!.height + padTextBetween).toFloat();
        }
        if (slPlace != null) {
            canvas.save();
            canvas.translate(rectRound.left + xText, yText);
            slPlace!!.draw(canvas);
            canvas.restore();
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth: Int
        // This holds the size of the height spec. The arrow's height is
        // therefore 5/16 of it (factorTitle 0.3125), the same ratio as the title band in onDraw.
        val heightSize = android.view.View.MeasureSpec.getSize(heightMeasureSpec)

        // This assumes the parent is a View. Example: a parent 1080 px wide gives 600 - d3. Before
        // the parent is measured its width is 0, the result is not positive, and the display width
        // is used instead.
        val parentView = parent as android.view.View
        maxWidth = (parentView.measuredWidth / 1.8 - RealSizes.d3).toInt()
                .let { if (it > 0) it else (ScreenUtils.getDisplayW() / 1.8 - RealSizes.d3).toInt() }

        // The title is built once per setData, from the upper-cased name (an empty string when
        // name is missing). Its width allowance leaves padH + xTitle on each side.
        if (slTitle == null && data != null)
            slTitle = com.garraria.ImageDrawer2.trimChars(
                    (data?.getString(
                            "",
                            "name"
                    ) ?: "").toUpperCase(), 2,
                    Paints.GetPaint(
                            "OpenSans-Bold.ttf",
                            14,
                            Color.WHITE
                    ), maxWidth - (padH + xTitle) * 2
            )

        // Content widths add the same side insets as the title. The value widths also add xText,
        // so an icon widens them.
        val widthTitle = (slTitle?.getMaxLineWidth() ?: 0f) + (padH + xTitle) * 2

        val widthTotal = xText + (slTotal?.getMaxLineWidth() ?: 0f) + padH + xTitle + padH
        val widthPlace = xText + (slPlace?.getMaxLineWidth() ?: 0f) + padH + xTitle + padH

        // maxWidth acts as a minimum, not a cap. For example, maxWidth 500, title 420 and total
        // 560 give a width of 560.
        val maxWidth2 = max(maxWidth, max(widthTitle, max(widthTotal, widthPlace)).toInt());

        // The arrow is d15 wide and as tall as the title band, pinned to the top right inside the
        // padding.
        imageLayout.lpr.width(RealSizes.d15)
                .height((factorTitle * heightSize).toInt())
                .right()
                .marginTop(padV)
                .marginRight(padH)
                .commit()

        super.onMeasure(
                android.view.View.MeasureSpec.makeMeasureSpec(
                        maxWidth2,
                        android.view.View.MeasureSpec.EXACTLY
                ), heightMeasureSpec
        )
    }

    /**
     * Call this before the next measure pass. Clearing largePath and slTitle makes onMeasure
     * rebuild the title and onDraw rebuild the geometry for the new item.
     */
    fun setData(d: com.garraria.updater.DataResultDynamic.DataItemDynamic) {
        data = d
        largePath = null
        slTitle = null
        data?.getString("", "type")

        // clickable when the item has a filter, children or a link
        var hasClick = data?.getInteger(null, "filterId") != null
        if (!hasClick) {
            val hasChilds = data?.getBoolean(false, "hasChilds")!!
            if (!hasChilds) {
                val hasChildsArray = data?.getLength(0, "childs")?.toInt()!!
                hasClick = hasChildsArray > 0 || data?.getString(null, "link") != null
            } else
                hasClick = true
        }


        isClickable = hasClick;
        imageLayout.setVisibility(if (isClickable) android.view.View.VISIBLE else android.view.View.GONE)


        // A numeric value is formatted with getPrice; otherwise the raw string is used, defaulting
        // to "". An empty string skips the block and sets slTotal to null.
        val sTotal = (data?.getDouble(null, "value")
        ?.let { value -> com.session.core.utils.FormatHelper.getPrice(value.toDouble()) }
        ?: (data?.getString("", "value")))

        if (sTotal?.length != 0) {

            val ss = CharsStyler.createWithSize(sTotal, 18)
            data?.getString(null, "unit")?.let { unit ->
                ss.append(" ")
                ss.appendWithSize(unit, 14)
            }
            // Only positive deltas get a sign prefix: 3 gives "+3", -2 gives "-2" and 0 gives "0".
            // Negative deltas use one colour, and zero or positive deltas use the other.
            data?.getInteger(null, "valueDelta")?.let { value ->
                val delta = value.toInt()
                ss.append("  ")
                ss.append((if (delta > 0) "+$delta" else "$delta"), 17,
                        if (delta < 0) -1206629 else -14811363
                )
            }
            // The sub text starts on its own line at size 12, so it adds to the block's line count
            // used by onDraw.
            data?.getString(null, "sub")?.let { sub ->
                ss.append("\n")
                ss.appendWithSize(sub, 12)
            }
            slTotal = Paints.GetSL(ss.get(), "OpenSans-Bold.ttf", 18, Color.WHITE)
        } else
            slTotal  = null


        // The second block repeats the first one's rules using value2, unit2, valueDelta2 and
        // sub2, and fills slPlace.
        val sPlace = (data?.getDouble(null, "value2")
        ?.let { com.session.core.utils.FormatHelper.getPrice(it.toDouble()) }
        ?: (data?.getString( "", "value2")))


        if (sPlace?.length != 0) {
            val ss = CharsStyler.createWithSize(sPlace, 18)
            data?.getString(null, "unit2")?.let { unit ->
                ss.append(" ")
                ss.appendWithSize(unit, 14)
            }
            data?.getInteger(null, "valueDelta2")?.let { value ->
                val delta = value.toInt()
                ss.append("  ")
                ss.append((if (delta > 0) "+$delta" else "$delta"), 17,
                        if (delta < 0) -1206629 else -14811363
                )
            }
            data?.getString(null, "sub2")?.let { sub ->
                ss.append("\n")
                ss.appendWithSize(sub, 12)
            }
            slPlace = Paints.GetSL(ss.get(), "OpenSans-Bold.ttf", 18, Color.WHITE)
        } else
            slPlace = null


        val string = data?.getString(null,
                "icon"
        )

        // There are three modes. With no icon, both images are cleared. With the two folder
        // subtypes, the URL loads as a background and the band is drawn. Any other subtype loads
        // it as the left icon and shifts the text right; for example, if d10 is 10 px and d30 is
        // 30 px, xText becomes 50.
        hasIcon = false
        hasBackground = false
        xText = xTitle
        if (string == null) {
            imageIcon.Clear()
            imageBackground.Clear()
        } else {
            if (d.subtype == "SubtypeReportFolder" || d.subtype == "SubtypeReportFolder2") {
                hasBackground = true
                imageIcon.Clear()

                // The image URL is DomainOnly() followed by the item's icon path.
                ImageLoader.Load(imageBackground, ApiUrls.DomainOnly() + string)
            } else {
                xText = xTitle + wIcon + xTitle
                hasIcon = true
                imageBackground.Clear()

                ImageLoader.Load(imageIcon, ApiUrls.DomainOnly() + string)
            }
        }


    }

    companion object {
        /**
         * One bitmap shared by all cards, set in the first constructor call.
         */
        var bitmap: Bitmap? = null

        /**
         * 0.3125 is 5/16, the same ratio onDraw uses for bandHeight.
         */
        val factorTitle: Float = 0.3125f

        /**
         * Left inset of the title and of the icon inside rectRound.
         */
        val xTitle: Int = RealSizes.d10

        /**
         * Side length of the square icon, also used in computing xText.
         */
        val wIcon: Int =  RealSizes.d30
    }
}
