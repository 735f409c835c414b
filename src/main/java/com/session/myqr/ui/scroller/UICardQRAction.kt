/*
 * Builds a fixed-size rounded card with an image, a centred title and a pill-shaped button whose
 * label can cycle through several texts. setData fills the views, colours the button as filled or
 * outlined and binds the data's callback to the button. A click anywhere on the card is forwarded
 * to the button. While the card is attached, it posts itself to the view's handler every 5
 * seconds, and run moves the TextSwitcher to the next label, wrapping back to the first.
 */
package com.session.myqr.ui.scroller

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextSwitcher
import android.widget.TextView

import com.session.core.AppConst
import com.session.core.AppConstKt
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.click
import com.session.core.extensions.getChildren
import com.session.core.extensions.getDisplayWidth
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR

@SuppressLint("ResourceType")
@SuppressWarnings("ViewConstructor")
class UICardQRAction(context:Context) : RelativeLayout(context), Runnable {
    private val imageView = BitmapPaintGetterView(context).apply { fixedProportion = 1.3333334f }
    private val titleView = TextView(context).apply {
        gravity = Gravity.CENTER
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 14, Color.BLACK)
    }
    private val buttonTextsView =
    TextSwitcher(context).apply {
        val lp = LPL.create().get()
        // A TextSwitcher swaps between exactly two children, so two label views are added with the
        // same layout params.
        repeat(2) { addView(TextView(context).apply { gravity = Gravity.CENTER }, lp) }
        inAnimation = AnimationUtils.makeInChildBottomAnimation(context)
        outAnimation = fadeOutAnimation(context)
    }
    private val buttonView = RelativeLayout(context).apply {
        addView(buttonTextsView,
            LPR.create().margins(RealSizes.d5, RealSizes.d3, RealSizes.d5, RealSizes.d3).get())
    }

    private fun fadeOutAnimation(context: Context): Animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out).apply { startTime = AnimationUtils.currentAnimationTimeMillis() }
    /**
     * Stays null until setData is called; run does nothing while it is null.
     */
    private var buttonTexts:ArrayList<CharSequence>? = null

    init {
        val cardFrame = object : RelativeLayout(context){
            init {
                setClipToOutlineSafe(true)
                setBackgroundSafe(DrawableUtils.Round(Color.WHITE, AppConstKt.roundGridConst))
                addView(imageView)
                addView(buttonView, LPR.create(buttonViewHeight).bottom().margins(RealSizes.d8, 0, RealSizes.d8, buttonViewBottomMargin).get())
                // The title fills the space between the image above and the button below.
                addView(titleView, LPR.create(titleViewHeight).below(imageView).above(buttonView).margins(RealSizes.d8, 0, RealSizes.d8).get())
            }
            override fun dispatchDraw(canvas: Canvas) {
                super.dispatchDraw(canvas)
                // The rounded grid overlay is drawn after the children, so it sits on top of the
                // image.
                AppConstKt.drawGridRound(canvas, this)
            }
        }
        // The frame is aligned right and centred vertically, so extra width or height given by the
        // parent becomes padding on the left and above and below.
        addView(cardFrame, LPR.create(cardWidth, cardHeight).right().centerV().get())
        // The card's own click reaches the callback through buttonView.performClick, using the
        // listener set in setData.
        click { buttonView.performClick() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A null list counts as 2, so rotation is scheduled even before setData runs. A single
        // label never schedules it. Rotation starts only here, so setData called later does not
        // start it.
        if ((buttonTexts?.size ?: 2) > 1) handler.postDelayed(this, 5000)
    }

    override fun onDetachedFromWindow() {
        // Pending rotation is removed so no label change is posted after the card leaves the
        // window.
        handler.removeCallbacks(this)
        super.onDetachedFromWindow()
    }

    override fun run() {
        buttonTexts?.also {
            if (it.size > 1) {
                // With labels [A, B], showing A gives index 0 and switches to B, and showing B
                // equals lastIndex and wraps to A. Text not in the list gives -1, which also lands
                // on it[0].
                val currentIndex = it.indexOf((buttonTextsView.currentView as TextView).text)
                if(currentIndex != it.lastIndex)
                    buttonTextsView.setText(it[currentIndex + 1])
                else
                    buttonTextsView.setText(it[0])
                // The card re-posts itself only while the list still has more than one label, so
                // the chain stops otherwise.
                handler.postDelayed(this, 5000)
            }
        }
    }

    fun setData(data: ScrollerCardData){
        buttonTexts = data.buttonTexts
        imageView.getter.setResource(data.imgUrl)
        titleView.text = data.title
        // An empty list keeps the previous label text and colours.
        if (!data.buttonTexts.isEmpty()) {
            getChildren(buttonTextsView).forEach {
                if (it is TextView)
                    // White text suits the filled blue button, and blue text suits the white
                    // outlined one.
                    Paints.SetText(it, 13, if (data.fillButton) Color.WHITE else 0xFF4DABFF.toInt())
            }
            // setCurrentText shows the first label without running the in/out animations.
            buttonTextsView.setCurrentText(data.buttonTexts[0])
        }
        buttonView.apply {
            // The outlined button is a white ripple under a blue stroke. The filled button is
            // solid blue under a translucent white ripple.
            if (!data.fillButton)
            setBackgroundSafe(DrawableUtils.Combine(DrawableUtils.Ripple(Color.WHITE, 0x444F47D7, buttonRound), DrawableUtils.RoundStroke(0xFF4DABFF.toInt(), RealSizes.f2, buttonRound.toFloat())))
            else
            setBackgroundSafe(DrawableUtils.Combine(DrawableUtils.Round(0xFF4DABFF.toInt(), buttonRound), DrawableUtils.Ripple(Color.TRANSPARENT, 0xAAFFFFFF.toInt(), buttonRound)))
        }.also {
            it.click { data.callback() }
        }
    }

    /**
     * These values are computed once, when the class loads. cardHeight is the 4:3 image height
     * plus two 44-unit rows (title and button) plus the bottom margin. For example, a card width
     * of 495 gives an image height of 495*3/4 = 371 after integer division.
     */
    companion object {
        /**
         * The width leaves three grid paddings for two cards in a row. For example, (1080 -
         * 3*30)/2 = 495.
         */
        internal val cardWidth = (getDisplayWidth() - AppConst.GridPadding1 * 3) / 2
        private val titleViewHeight = RealSizes.d44
        private val buttonViewHeight = titleViewHeight
        /**
         * Half the button height makes its ends fully round.
         */
        private val buttonRound = buttonViewHeight/2
        private val buttonViewBottomMargin = RealSizes.d8
        // 4:3 image + title + button + bottom margin
        internal val cardHeight = cardWidth * 3 / 4 + (buttonViewHeight + buttonViewHeight + buttonViewBottomMargin)
    }
}
