/*
 * A full-height list row that plays a gift's video with overlaid controls. Children are added in
 * drawing order: the video, a dark gradient at the top and bottom, a back icon, the store bar, the
 * gift name and a swipe control. setData fills the children from a DataItemKicksSwipe, using its
 * index to read that gift from the shared result. Swiping the control opens the gift's request URL
 * with the optional delivery cost id. onMeasure gives the row the height of the list around it.
 */
package com.session.gifts.ui.swipe

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.session.core.extensions.click
import com.session.core.extensions.displayHeight
import com.session.core.extensions.measureSpec
import com.session.core.interfaces.exoPlayer
import com.session.core.runUrl
import com.session.core.ui.UIShell
import com.session.core.ui.shell.UIShellIconBack
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.ui.shell.nav.setIgnoreNavigation
import com.session.core.utils.ViewHelper
import com.garraria.Display
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.color
import com.garraria.updater.string

class UIItemKicksSwipe(context: Context):BaseViewItem<DataItemKicksSwipe>(context) {
    private val playerView = exoPlayer.createVideoPlayer(context)

    private val uiBack: UIShellIconBack
    private val uiStore: UIViewKickSwipeStore
    private val textGiftName = TextView(context).apply {
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 20, -1)
        gravity = Gravity.CENTER_VERTICAL
    }
    private val uiPull: GiftSwipeView

    override fun setData(data: DataItemKicksSwipe) {
        playerView.dataVideo = data.createVideoPlayerData()

        // Uses the gift's image colour behind the video, or dark grey when none is given.
        setBackgroundColor(data.data.color("store", "gifts", data.index, "image_color") ?: 0xff4c4c4c.toInt())

        uiStore.setData(data)

        textGiftName.text = data.data.string("store", "gifts", data.index, "name") ?: ""

        uiPull.setKickData(data.data, data.index)
    }

    private val paintGradient:Paint

    init {
        addView(playerView, LPR.create().get())

        paintGradient = Paint().apply {
            isAntiAlias = true

            // The gradient spans the display height, not the view height, so its stops follow the
            // screen size.
            val h = displayHeight.toFloat()

            val viewAndScaleColor = 0xcc000000.toInt()

            // Gives the fraction of the screen that is shaded. If f200 were 200 on a 2000 px
            // display, black at 0xcc fades to transparent by 10% and returns from 90%.
            val startGradientHeight = RealSizes.f200 / displayHeight

            shader = LinearGradient(0f, 0f, 0f, h,
                intArrayOf(viewAndScaleColor, 0, 0, viewAndScaleColor),
                floatArrayOf(0f, startGradientHeight, 1f-startGradientHeight, 1f), Shader.TileMode.CLAMP
            )
        }

        addView(object : View(context){
            override fun onDraw(canvas: Canvas) {
                // drawPaint fills the whole canvas with the shader, and CLAMP extends the edge
                // colours beyond the display height.
                canvas.drawPaint(paintGradient)
            }
        }, LPR.create().get())

        this.uiBack = UIShellIconBack(context).apply {
            click {
                searchNavShell()?.requestBack(false)
            }
        }
        // Centres the panel-height icon vertically inside the store bar below the top inset.
        addView(uiBack, LPR.createWrap().marginTop(Display.topPadding +
                (UIScreenKickSwipe.heightStoreConst - UIShell.panelHeight)/2)
            .get())

        this.uiStore = UIViewKickSwipeStore(context)
        // Starts the store bar after the back icon's width so the two don't overlap.
        addView(uiStore, LPR.create(LPR.WRAP,
            UIScreenKickSwipe.heightStoreConst).margins(UIShellIconBack.widthConst, Display.topPadding).get())

        addView(textGiftName, LPR.create(LPR.MATCH, RealSizes.d120 )
            .bottom().margins(RealSizes.d30, 0, RealSizes.d90, Display.bottomPadding).get())

        uiPull = GiftSwipeView(context){
            // Marks the enclosing screen to ignore navigation before the URL runs. It reads the
            // current data when the swipe fires.
            ViewHelper.SearchParent(BaseScreen::class.java, this@UIItemKicksSwipe)?.setIgnoreNavigation()

            // For example, kickId 12 with deliveryCostId 3 gives
            // "/kick/12/get?delivery_cost_id=3", and a null cost id gives "/kick/12/get".
            runUrl("/kick/${data.kickId}/get${data.deliveryCostId.let { id-> if (id != null) "?delivery_cost_id=$id" else "" } }")
        }

        addView(uiPull, LPR.createWrap().margins(0, 0, RealSizes.d8, RealSizes.d8 + Display.bottomPadding)
            .bottom().right().get())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Take the height of the list that holds this item
        val listView = parent?.parent as? View
        // The width spec passes through unchanged. Without a view two levels up, the height falls
        // back to 0.
        super.onMeasure(widthMeasureSpec, (listView?.measuredHeight ?: 0).measureSpec)
    }
}
