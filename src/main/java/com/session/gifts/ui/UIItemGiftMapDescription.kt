/*
 * Renders a gift delivery card: a static map fills the background, a white gradient covers its
 * left part behind the comment text, and a marker icon sits in the right quarter that the text
 * margin leaves free. setData fills the text and points getterMap at either a map URL or the
 * "no_map_webp" resource, and onDraw then paints whatever bitmap that getter currently holds, with
 * grey showing until one is ready. A tap on the row or its text opens the store map screen for the
 * item's store id and point. isValid lets callers drop items that have neither comment text nor
 * two non-zero coordinates.
 */
package com.session.gifts.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Shader
import android.widget.TextView

import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.colorWithAlpha
import com.session.core.extensions.displayWidth
import com.session.core.extensions.click
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.session.core.extensions.getWithLinks
import com.session.core.extensions.notEmpty
import com.session.core.extensions.noZero
import com.session.core.extensions.setWH
import com.session.core.interfaces.IMapsHelper
import com.session.core.utils.CoreStarter
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.double_
import com.garraria.updater.int_
import com.garraria.updater.string
import com.garraria.strings.LinkClickMethod

class UIItemGiftMapDescription (context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {
    private val textPickup : TextView
    private val getterMap = BitmapPaintGetter(this)
    /**
     * The marker is loaded once at construction, unlike the map, which setData changes for each
     * item.
     */
    private val getterMarker = BitmapPaintGetter(this).setResource("ic_map_marker_png", RealSizes.intSize40.toFloat(), null)
    /**
     * The gradient runs from opaque white at x=0, through alpha 200 at 70% of the display width,
     * to transparent at the display width. Its span comes from the display rather than the view,
     * so the map shows through toward the right edge, and MIRROR repeats it reversed past that
     * point.
     */
    private val gradientPaint = Paint().apply {
        isDither = true
        val Width = displayWidth.toFloat()
        shader = LinearGradient(0f, 0f, Width, 0f, intArrayOf(-1, (-1).colorWithAlpha(200), (-1).colorWithAlpha(0)), floatArrayOf(0f, 0.7f, 1f), Shader.TileMode.MIRROR)
    }


    init {
        textPickup = TextView(context).apply {
            PaintsSessia.SetBlack(this, 15)
            movementMethod = LinkClickMethod.getInstance { link, _ -> CoreStarter.openSome(context, link) }
            click { onClick() }
        }
        setWillNotDraw(false)
        // The right margin of displayWidth / 4 keeps the text out of the quarter where onDraw
        // places the marker.
        addView(textPickup, LPR.createMW().margins(RealSizes.intSize20, RealSizes.intSize10, displayWidth / 4, RealSizes.intSize10).centerV().get())
        // The TextView has its own click handler as well, because its link movement method takes
        // its touches and this handler would not see them.
        click { onClick() }
    }

    /**
     * Does nothing when the store id or either coordinate is missing, or when Helpers returns no
     * IMapsHelper.
     */
    private fun onClick() {
        val data = data
        val idStore = data.int_("gift", "store", "id") ?: return
        val lat = data.double_("delivery_cost", "point", "lat") ?: return
        val lng = data.double_("delivery_cost", "point", "lng") ?: return
        Helpers.get(IMapsHelper::class.java)?.toStoreMapNearScreen(context, idStore, lat to lng)
    }


    private val rectSrc = Rect()

    override fun onDraw(canvas: Canvas) {
        val bitmap = getterMap.bitmap

        if (bitmap != null) {
            rectSrc.set(0, 0, bitmap.width, bitmap.height)
            val drawRect = Paints.Rect.apply { set(0, 0, measuredWidth, measuredHeight) }
            // dst is obtained from ImageDrawer2 and given back with release at the end of this
            // block, so it must not be kept past it.
            ImageDrawer2.acquireRectDrawing(rectSrc, drawRect, true).also { dst ->
                // keep the image aligned to the right edge
                if (dst.right > measuredWidth) {
                    // For example, with dst.right at 1200 and a width of 1080, dst shifts left by
                    // 120.
                    dst.offset(measuredWidth - dst.right, 0)
                }
                ImageDrawer2.DrawImage(canvas, bitmap, dst, true)
                // The gradient is drawn after the image so that it whitens the map's left side
                // under the text.
                canvas.drawRect(drawRect, gradientPaint)
                ImageDrawer2.release(dst)
            }
        }
         if (bitmap == null) {
            // Light grey is shown while no bitmap exists, for instance before the map has loaded.
            canvas.drawColor(0xFFF2F2F2.toInt())
        }

        val markerBitmap = getterMarker.bitmap
        if (markerBitmap != null) {
            val mSize = RealSizes.intSize44
            val dstTop = (measuredHeight - mSize) / 2
            // Centres the marker in the right quarter: with a width of 1080 and mSize 120, dstX =
            // 1080 - (270 + 120) / 2 = 885, so the marker's centre at 945 is the middle of
            // 810..1080.
            val dstX = measuredWidth - (measuredWidth / 4 + mSize) / 2

            Paints.Rect.also {
                it.setWH(dstX, dstTop, mSize, mSize)
                ImageDrawer2.DrawImage(canvas, markerBitmap, it, false)
            }
        }

        super.onDraw(canvas)
    }


    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        val chars = CharsStyler.create()
        val text = data.string("delivery_cost", "comment")
                ?.notEmpty()
        // webLink only records whether a map URL was applied.
        var webLink : String? = null
        // getWithLinks colours links in the text, and the movement method set in init makes them
        // open.
        if (text != null) chars.append(text.getWithLinks(0xFF613BFE.toInt()))

        val result = chars.get()
        // An empty text hides the view, so it takes up no space in the row.
        if (result.isEmpty()) {
            textPickup.text = ""
            textPickup.gone()
        }
        else {
            textPickup.text = result
            textPickup.visible()
        }

        val lat = data.double_("delivery_cost", "point", "lat")
        val lng = data.double_("delivery_cost", "point", "lng")
        if (lat != null && lng != null) {
            val url = Helpers.get(IMapsHelper::class.java)?.getStaticMapUrlForShopCard(lat, lng, Point(640, 480))
            if (url != null) {
                getterMap.setUrl(url)
                webLink = url
            }
            // Falls back to the placeholder map when Helpers has no IMapsHelper or it returns no
            // URL.
            if (webLink == null) getterMap.setResource("no_map_webp")
        }
        else getterMap.setResource("no_map_webp")
    }

    companion object {
        /**
         * Unlike setData, this treats zero coordinates as missing, and && binds tighter than ||. A
         * comment alone passes, and lat 0 with lng 5 but no comment fails.
         */
        fun isValid(dataRaw: DataResultDynamic): Boolean {
            val text = dataRaw.string("delivery_cost", "comment")?.notEmpty()

            val lat = dataRaw.double_("delivery_cost", "point", "lat")?.noZero()
            val lng = dataRaw.double_("delivery_cost", "point", "lng")?.noZero()

            if (text != null || lat != null && lng != null) return true

            return false
        }

    }
}
