/*
 * Renders a tappable store-card row that lays styled pickup text over a static map image with a
 * marker on top. setData builds the text from the pickup comment and the delivery and pickup
 * prices, then loads the map bitmap from an IMapsHelper URL or from the "no_map_webp" resource.
 * onDraw paints that bitmap flush with the right edge under a white gradient, or a flat fill if no
 * bitmap is loaded, and then the marker. A tap on the row or on the text's non-link area calls
 * onClick, which opens the store map screen with the shop id and coordinates.
 */
package com.session.market.ui.store.card

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Shader
import android.widget.TextView
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.setWH
import com.session.core.extensions.appendBoldPriceText
import com.session.core.extensions.noZero
import com.session.core.extensions.colorWithAlpha
import com.session.core.extensions.getStr
import com.session.core.extensions.notEmpty
import com.session.core.extensions.getWithLinks
import com.session.core.extensions.click
import com.session.core.extensions.displayWidth
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.session.core.interfaces.IMapsHelper
import com.session.core.utils.CoreStarter
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.strings.LinkClickMethod
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType", "SetTextI18n")
class UIItemStoreCardMapDescription(context : Context) : BaseViewItem<DataItemStoreCardMapDescription>(context){

    private val textPickup = TextView(context).apply {
        PaintsSessia.SetBlack(this, 15)
        // The link handler's first argument goes straight to CoreStarter.openSome, so link taps
        // open externally instead of triggering the map navigation.
        movementMethod = LinkClickMethod.getInstance { u, _ -> CoreStarter.openSome(context, u) }
        click { onClick() }
    }

    private val getterMap = BitmapPaintGetter(this)
    /**
     * The marker bitmap is set once here; setData only changes getterMap.
     */
    private val getterMarker = BitmapPaintGetter(this).setResource("ic_map_marker_png", RealSizes.d40, null)

    private fun onClick(){

        val shopId = data.data.getInteger(null, "id")
        // pos is a (lat, lng) pair only when both values exist; if either is missing, null is
        // passed on with the shop id.
        val pos = data.data.getDouble(null, "pickup","lat")
            ?.let { lat -> data.data.getDouble(null, "pickup", "lng")?.let { lng -> lat to lng } }

        // If no IMapsHelper is registered, the tap does nothing.
        Helpers.get(IMapsHelper::class.java)?.toStoreMapNearScreen(context, shopId, pos)

    }

    init {

        // The right margin of a quarter of the display width keeps the text out of the marker
        // column that onDraw draws in the right quarter.
        addView(textPickup, LPR.createMW().margins(RealSizes.d20, RealSizes.d10, displayWidth / 4, RealSizes.d10).centerV().get())
        click {
            onClick()
        }
    }

    override fun setData(data: DataItemStoreCardMapDescription) {

        var mapUrl : String? = null
        val pickup = data.data.getString(null, "pickup", "comment")?.let { notEmpty(it) }
        val pickupChars = data.data.getDouble(null, "pickup_price")?.let { noZero(it) }
        val deliveryChars = data.data.getDouble(null, "delivery_price")?.let { noZero(it) }
        val currency = data.data.getString(null, "currency")
        val chars = CharsStyler.create()
        val count = data.data.getInteger(0, "pickup", "count")

        if(pickup!=null){
            chars.append(pickup.getWithLinks(0xFF613BFE.toInt()))
        }

        if(pickupChars!=null || deliveryChars!=null){

            // The blank-line gap is added only when comment text comes before the prices.
            if (pickup!=null) chars.append("\n\n")

            if(deliveryChars!=null){
                chars.appendBold(getStr("shop_card_delivery_from") + " ", 14, 0xFF613BFE.toInt())
                chars.appendBoldPriceText(deliveryChars, currency, 14, 0xFF613BFE.toInt())
            }

            if(pickupChars!=null){

                // The bullet separator appears only when both prices exist, giving "delivery from
                // X • pickup from Y".
                if(deliveryChars!=null){
                    chars.appendBold(" \u2022 ", 14, 0xFF000000.toInt())
                }

                chars.appendBold(getStr("shop_card_pickup_from") + " ", 14, 0xFF613BFE.toInt())
                chars.appendBoldPriceText(pickupChars, currency, 14, 0xFF613BFE.toInt())
            }
        }

        val chRes = chars.get()
        // With no comment and no prices the text view is hidden, so only the map shows.
        if(chRes.isEmpty()) {
            textPickup.text = ""
            gone(textPickup)
        } else {
            textPickup.text = chRes
            visible(textPickup)
        }

        val lat = data.data.getDouble(null, "pickup","lat")
        val lng = data.data.getDouble(null, "pickup","lng")

        // If the helper is absent or returns no 640x480 URL, the placeholder resource is used.
        if(lat!=null && lng!=null){
            Helpers.get(IMapsHelper::class.java)?.getStaticMapUrlForShopCard(lat, lng, Point(640, 480))?.let {
                getterMap.setUrl(it)
                mapUrl = it
            }
            if(mapUrl==null){
                getterMap.setResource("no_map_webp")
            }
        } else {
            getterMap.setResource("no_map_webp")
        }
    }

    init {
        // Without this, a ViewGroup skips onDraw and neither the map nor the marker would appear.
        setWillNotDraw(false)
    }

    private val gradientPaint = Paint().apply {
        isDither = true
        // The gradient runs across the display width, from opaque white through alpha 200 at 70%
        // to fully transparent, so the text side stays readable over the map.
        shader = LinearGradient(
            0f, 0f,
            displayWidth.toFloat(), 0f,
            intArrayOf(0xFFFFFFFF.toInt(), 0xFFFFFFFF.toInt().colorWithAlpha(200), 0xFFFFFFFF.toInt().colorWithAlpha(0)),
            floatArrayOf(0f, 0.7f, 1f),
            Shader.TileMode.MIRROR
        )
    }

    /**
     * Reused across frames so drawing doesn't allocate a new Rect.
     */
    private val rectSrc = Rect()
    override fun onDraw(canvas: Canvas) {
        val bm = getterMap.bitmap
        bm?.let {
            rectSrc.set(0, 0, bm.width, bm.height)
            // Paints.Rect is shared scratch space; it is overwritten again for the marker below.
            val viewRect = Paints.Rect
            viewRect.set(0, 0, measuredWidth, measuredHeight)
            val rect = ImageDrawer2.acquireRectDrawing(rectSrc, viewRect, true)
            // keep the map image aligned to the right edge
            if(rect.right > measuredWidth) rect.offset(measuredWidth - rect.right, 0)
            ImageDrawer2.DrawImage(canvas, bm, rect, true)
            canvas.drawRect(viewRect, gradientPaint)
            // The rect from acquireRectDrawing must be released after drawing.
            ImageDrawer2.release(rect)
        }
        if(bm == null) canvas.drawColor(-855310)
        getterMarker.bitmap?.also {
            // marker centered in the right quarter of the view
            val size = RealSizes.d44
            val top = (measuredHeight - size) / 2
            // For width 1080 and size 132, left = 1080 - (270 + 132) / 2 = 879, so the marker
            // spans 879..1011, centred at 945.
            val left = measuredWidth - (measuredWidth / 4 + size) / 2
            Paints.Rect.setWH(left, top, size, size)
            ImageDrawer2.DrawImage(canvas, it, Paints.Rect, false)
        }
        // Children draw after onDraw, so the text stays above the map and gradient.
        super.onDraw(canvas)
    }

}
