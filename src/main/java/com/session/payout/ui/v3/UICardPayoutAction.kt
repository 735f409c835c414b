/*
 * A fixed-size promo card: a rounded white frame holding a 4:3 image, a centered title and a pill
 * button whose label can rotate through several texts. setData fills these views, styles the
 * button and binds its callback. Attaching to a window starts a 5-second handler loop through
 * run(), and detaching removes it. Tapping anywhere on the card is forwarded to the button, and
 * the size comes from the companion constants rather than from the parent.
 */
package com.session.payout.ui.v3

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
import com.session.core.extensions.click
import com.session.core.extensions.getChildren
import com.session.core.extensions.getDisplayWidth
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.ui.ResourceImageLayout4x3
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR

@SuppressLint("ResourceType")
class UICardPayoutAction(context: Context) : RelativeLayout(context), Runnable {

    private val imageView = ResourceImageLayout4x3(context)
    private val titleView = TextView(context).apply {
        gravity = Gravity.CENTER
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 14, Color.BLACK)
    }

    /**
     * The switcher alternates between its two TextViews: the new label slides in from the bottom
     * while the old one fades out.
     */
    private val buttonTextsView = TextSwitcher(context).apply {
        val lps = LPL.create().gravity(Gravity.CENTER).get()
        repeat(2) {
            addView(TextView(context).also { it.gravity = Gravity.CENTER }, lps)
        }
        inAnimation = AnimationUtils.makeInChildBottomAnimation(context)
        outAnimation = fadeOutAnimation(context)
    }

    private val buttonView = RelativeLayout(context).apply {
        addView(
            buttonTextsView,
            LPR.create().margins(RealSizes.d2, RealSizes.d0, RealSizes.d2, RealSizes.d0).center().get()
        )
    }

    private val cardFrame = CardFrame(context)
    /**
     * Stays null until setData runs. onAttachedToWindow and run both read it to decide whether the
     * rotation loop continues.
     */
    private var buttonTexts : ArrayList<CharSequence>? = null

    init {
        addView(cardFrame, LPR.create(cardWidth, cardHeight).right().centerV().get())
        // A click anywhere on the card is forwarded to buttonView, so the callback bound in
        // setData fires from either place.
        click { buttonView.performClick() }
    }

    private fun fadeOutAnimation(context: Context): Animation {
        return AnimationUtils.loadAnimation(context, android.R.anim.fade_out).also {
            it.startTime = AnimationUtils.currentAnimationTimeMillis()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Null texts count as 2, so a card attached before setData still schedules run(). run()
        // then does nothing and does not repost; a single label never schedules it.
        if ((buttonTexts?.size ?: 2) > 1) handler.postDelayed(this, 5000)
    }

    override fun onDetachedFromWindow() {
        // Pending runs are removed before detaching so that no label switch fires on a detached
        // view.
        handler.removeCallbacks(this)
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Parent specs are ignored. The view is cardWidth plus one GridPadding1 wide and
        // cardHeight plus two tall, and the frame sits right and vertically centered, which leaves
        // padding on the left, top and bottom.
        super.onMeasure(getMeasureSpec(cardWidth + AppConst.GridPadding1), getMeasureSpec(cardHeight + AppConst.GridPadding1 * 2))
    }

    // Switches the button label to the next text every 5 seconds
    override fun run() {
        buttonTexts?.let {
            if (it.size > 1) {
                val tv = buttonTextsView.currentView as TextView
                // A shown text missing from the list gives -1, so index + 1 falls back to the
                // first entry.
                val index = it.indexOf(tv.text)
                // Advances with wrap-around: with texts [A, B, C] and C shown, index 2 is the
                // lastIndex, so A comes next.
                if (index != it.lastIndex) buttonTextsView.setText(it[index + 1]) else buttonTextsView.setText(it[0])
                // Reposts only while more than one text exists, which keeps the 5-second cycle
                // going.
                handler.postDelayed(this, 5000)
            }
        }
    }

    private inner class CardFrame(context: Context) : RelativeLayout(context) {
        init {
            setClipToOutlineSafe(this, true)
            // -1 is opaque white as an ARGB int, and clipping to the outline rounds the children's
            // corners.
            setBackgroundSafe(this, DrawableUtils.Round(-1, AppConstKt.roundGridConst))
            addView(imageView)
            addView(buttonView, LPR.create(buttonViewHeight).bottom().margins(RealSizes.d8, 0, RealSizes.d8, buttonViewBottomMargin).get())
            // The title fills the fixed-height band between the image and the bottom-pinned
            // button.
            addView(titleView, LPR.create(titleViewHeight).below(imageView).above(buttonView).margins(RealSizes.d8, 0, RealSizes.d8).get())
        }

        override fun dispatchDraw(canvas: Canvas) {
            super.dispatchDraw(canvas)
            // Drawn after the children so it paints over them.
            AppConstKt.drawGridRound(canvas, this)
        }
    }

    fun setData(data: PromoCardData) {
        buttonTexts = data.buttonTexts
        imageView.setResource(data.imgUrl, true)
        titleView.text = data.title
        // An empty list leaves the labels with their previous style and text.
        if (data.buttonTexts.isNotEmpty()) {
            buttonTextsView.getChildren().forEach { v ->
                if (v is TextView) {
                    Paints.SetText(v, 13, if (data.fillButton) Color.WHITE else 0xff4DABFF.toInt())
                }
            }
            // setCurrentText changes the label without running the in/out animations.
            buttonTextsView.setCurrentText(data.buttonTexts[0])
        }

        val button = buttonView
        // The outline style pairs a white ripple with a blue stroke and blue label text; the
        // filled style pairs a blue fill with a translucent white ripple and white text.
        if (!data.fillButton)
            setBackgroundSafe(button, DrawableUtils.Combine(DrawableUtils.Ripple(Color.WHITE, 0x444F47D7, buttonRound), DrawableUtils.RoundStroke(0xff4DABFF.toInt(), RealSizes.f2, buttonRound.toFloat())))
        else
            setBackgroundSafe(button, DrawableUtils.Combine(DrawableUtils.Round( 0xff4DABFF.toInt(), buttonRound), DrawableUtils.Ripple(0, 0xaaffffff.toInt(), buttonRound)))
        button.click { data.callback() }
    }

    companion object {
        private val titleViewHeight = RealSizes.d44
        private val buttonViewHeight = titleViewHeight
        /**
         * Half the button height makes the corners form full semicircular ends.
         */
        private val buttonRound = buttonViewHeight / 2
        private val buttonViewBottomMargin = RealSizes.d8
        /**
         * Two cards per row with three paddings (left, between, right): a 1080 display with a
         * padding of 30 gives (1080 - 90) / 2 = 495.
         */
        internal val cardWidth: Int = (getDisplayWidth() - AppConst.GridPadding1 * 3) / 2
        /**
         * The image at 4:3 of the width, plus the title and button heights (which are equal), plus
         * the button's bottom margin: a width of 400 gives 300 + 2 × buttonViewHeight +
         * buttonViewBottomMargin.
         */
        internal val cardHeight: Int = cardWidth * 3 / 4 + buttonViewHeight + buttonViewHeight + buttonViewBottomMargin
    }

}
