/*
 * Shows a row of buyer avatars for an order, followed by a text line made of an optional "+ N"
 * counter and a localized label, and opens the order's buyers page when tapped. setData clears the
 * cached text layout, stores the order id and loads the buyers list, either straight from the
 * request cache or by sending the request. While no data is available the avatar panel height is
 * 0, which makes the row take no height and draw nothing. Once data arrives, updateBuyersRow fills
 * the panel and the counter and calls invalidateSize. draw builds the text layout lazily from
 * counterStr and the measured width.
 */
package com.session.posts.ui

import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import android.text.StaticLayout
import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.interfaces.coreUi
import com.session.core.runUrl
import com.session.core.ui.DataItemSmallDrawer
import com.session.core.ui.UIItemSmall
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

class SmallDrawerPostBuyers(parent: UIItemSmall) : DataItemSmallDrawer(parent) {
    private val panelMultipleAvatars= coreUi.createUIPanelMultipleAvatars(parent.context, 0, false)
    private val marginLeft = RealSizes.floatSize16
    private val marginTop = RealSizes.floatSize12
    private val marginBottom = RealSizes.intSize2
    private val marginMiddle = marginTop
    private val panelMultipleAvatarsHeight = RealSizes.intSize35
    /**
     * Holds a prefix such as "+ 7  ", or is empty; it is read only when slText is built.
     */
    private var counterStr = ""
    /**
     * Stays null until setData runs, and while null onClick returns false.
     */
    private var orderId: Int?=null
    /**
     * Cached text layout, rebuilt on the first draw after setData.
     */
    private var slText: StaticLayout? = null

    private fun setBuyersRow(orderId: Int) {
        val request= api.marketApi.getCustomersByOrder
        val args= api.marketApi.ArgsGetCustomersByOrder(
            id=orderId
        )
        // With cached data the row is filled synchronously; otherwise the panel is hidden until a
        // response arrives.
        if(!request.hasCache(*args)){
            val that=this
            request.SendWithCallback(object : Request.ResponseCallback<DataResultDynamic> {
                override fun onSuccess(response: Request.Response<DataResultDynamic>?) {
                    // Ignores the response if setData was called with a different order in the
                    // meantime.
                    if(that.orderId==orderId) updateBuyersRow(request, args, that)
                }

                // On error the panel keeps the height of 0 set below, so the row stays hidden.
                override fun onError(response: Request.Response<DataResultDynamic>?) {}
            }, *args)
            panelMultipleAvatars.panelHeight=0
            invalidateSize()
        }else{
            updateBuyersRow(request, args, this)
        }
    }
    private fun updateBuyersRow(request: SimpleRequestDynamic, args: Array<Any?>, that: SmallDrawerPostBuyers) {
        // Entries that are not DataResultDynamic are dropped.
        val list=request.getList(*args).mapNotNull { (it as? DataResultDynamic) }
        if(list.isEmpty()){
            that.panelMultipleAvatars.panelHeight=0
        }else{
            val extra=request.getCacheData(*args)
            var countStr=""
            if(extra!=null) {
                val count=extra.getInteger(null, "count")
                if(count!=null) {
                    // buyers beyond the avatars that fit in the panel
                    val remainsCount = count.toInt() - list.size.coerceAtMost(
                        that.panelMultipleAvatars.maxCircleCount
                    )
                    if (remainsCount > 0) {
                        countStr = "+ $remainsCount  "
                    }
                }
            }
            that.counterStr=countStr
            that.panelMultipleAvatars.panelHeight=that.panelMultipleAvatarsHeight
            that.panelMultipleAvatars.setData(list, that.parent)
        }
        that.invalidateSize()
    }

    override fun calculateHeight(width: Int): Int {
        if(panelMultipleAvatars.panelHeight>0)
            // Returning 0 collapses the row when there are no buyers or the load is still pending.
            return marginTop.toInt()+panelMultipleAvatars.panelHeight+marginBottom
        return 0
    }
    override fun draw(canvas: Canvas, data: UIItemSmall.DataItemSmall) {
        if(panelMultipleAvatars.panelHeight>0) {
            canvas.save()
            canvas.translate(marginLeft, marginTop)
            panelMultipleAvatars.draw(canvas)
            var slText=this.slText
            if(slText==null) {
                slText = ImageDrawer2.createWorkingLayout(
                    counterStr + getStr("shop_card_n_made_order").capitalize(),
                    Layout.Alignment.ALIGN_NORMAL,
                    Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.BLACK),
                    this.measuredWidth - panelMultipleAvatars.panelWidth - marginLeft.toInt() * 2 - marginMiddle.toInt()
                )
                this.slText=slText
            }
            // Moves past the avatars and the gap, then centers the text vertically within the
            // avatar panel height.
            canvas.translate(
                panelMultipleAvatars.panelWidth + marginMiddle,
                (panelMultipleAvatarsHeight - slText!!.height) / 2f
            )
            slText.draw(canvas)
            canvas.restore()
        }
    }
    override fun onClick(x: Float, y: Float): Boolean {
        // Only the vertical band of the avatars counts as a tap; x is ignored.
        if(y in marginTop..(marginTop+panelMultipleAvatarsHeight)) {
            orderId?.let {
                runUrl("/buyers/order/$it")
                return true
            }
        }
        return false
    }
    fun setData(orderId: Int) {
        // Clearing the layout makes the next draw use the new counter text.
        slText=null
        this.orderId=orderId
        setBuyersRow(orderId)
    }
}
