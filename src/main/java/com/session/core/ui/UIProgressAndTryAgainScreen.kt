/*
 * Shows a full-screen overlay that is either passive, a progress indicator, or an error panel with
 * a retry button, and can show the progress over a dimmed panel. The progress view and the panel
 * are created lazily and added to this layout the first time they are used. The panel's image,
 * text and button are added later by checkInitView. Two AtomicBoolean flags record which part is
 * shown, so the views are only touched when the state really changes. Every method except
 * setNormal installs an empty click listener, which makes the overlay clickable and stops touches
 * from passing through it.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.UIButtonGradient
import com.session.core.dialog.ProgressDialogView
import com.session.core.interfaces.getSessiaProgress
import com.session.core.utils.ResponceUtil
import com.garraria.AnimationUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.Request
import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean

internal class UIProgressAndTryAgainScreen(context: Context) : RelativeLayout(context) {

    private val isProgressVisible: AtomicBoolean = AtomicBoolean(false)
    private val isLinearVisible: AtomicBoolean = AtomicBoolean(false)

    // Swallows clicks so they don't reach the views underneath
    private val clickListener = OnClickListener {}

    /**
     * Accessing this adds the view as a child and registers it with the shared progress helper, so
     * it is only touched once it is needed.
     */
    private val progress: ProgressDialogView<Serializable> by lazy {
        LPR.create().run {
            val view = ProgressDialogView<Serializable>(context)
            getSessiaProgress().registerProgressView(view, 20)
            view.fitsSystemWindows = true
            addView(view, get())
            view
        }
    }

    /**
     * Starts invisible; setTryAgain makes it visible.
     */
    private val linearLayout: LinearLayout by lazy {
        LinearLayout(context).also {
            it.setBackgroundColor(Color.WHITE)
            it.orientation = LinearLayout.VERTICAL
            it.setPadding(RealSizes.d16, RealSizes.d16, RealSizes.d16, RealSizes.d16)
            it.visibility = View.INVISIBLE
            addView(it, LPR.createWrap().center().margins(RealSizes.d24, 0, RealSizes.d24, 0).get())
        }
    }

    private lateinit var image: ResourceImageLayout
    private lateinit var text: TextView
    private lateinit var buttonTry: UIButtonGradient

    /**
     * Runs only once, because the check is on image. The image, text and button are always added
     * together and in this order, which puts them top to bottom in the vertical panel.
     */
    private fun checkInitView() {
        if (!::image.isInitialized) {

            image = ResourceImageLayout(context).also {
                it.setResource("baba_lucky_png", false)
                linearLayout.addView(it, LPL.create(RealSizes.d160, RealSizes.d160).gravity(Gravity.CENTER_HORIZONTAL).get())
            }

            text = TextView(context).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                text = ScreenUtils.getStr("error")
                Paints.SetText(this, "OpenSans-Regular.ttf", 18, 0xFF9266E4.toInt())
                linearLayout.addView(this, LPL.createWrap().margins(RealSizes.d40, RealSizes.d10, RealSizes.d40).gravity(Gravity.CENTER_HORIZONTAL).get())
            }

            buttonTry = UIButtonGradient(context).also {
                it.setText(ScreenUtils.getStr("repeat"))
                linearLayout.addView(it, LPL.create(AppConst.WidthButtonRepeat, AppConst.HeightButton).marginTop(RealSizes.d10).gravity(Gravity.CENTER_HORIZONTAL).get())
            }
        }
    }

    /**
     * Returns false while setProgress has dimmed the panel to 0.3 alpha, even though the panel
     * stays visible.
     */
    fun isTryAgain(): Boolean {
        return isLinearVisible.get() && linearLayout.visibility == View.VISIBLE && linearLayout.alpha == 1f
    }

    private fun setProgressVisible() {
        progress.clearAnimation()
        progress.visibility = View.VISIBLE
        isProgressVisible.set(true)
    }

    /**
     * Hides the progress at once, with no fade. Because of compareAndSet, a progress view that was
     * never created is not forced into existence.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isProgressVisible.compareAndSet(true, false)) {
            progress.clearAnimation()
            progress.visibility = View.INVISIBLE
        }
    }

    /**
     * Clearing isClickable lets touches reach the views underneath. The progress flag is cleared
     * only when the 300 ms fade ends, so isProgressVisible stays true during the fade.
     */
    fun setNormal() {
        isClickable = false
        if (isLinearVisible.compareAndSet(true, false)) {
            linearLayout.visibility = View.INVISIBLE
        }
        if (isProgressVisible.get()) {
            progress.clearAnimation()
            AnimationUtils.fadeout(progress, 300) {
                isProgressVisible.set(false)
            }
        }
    }

    /**
     * The panel stays visible but is dimmed and its button ignores taps until setTryAgain resets
     * the alpha to 1.
     */
    fun setProgress() {
        if (!isClickable) {
            setOnClickListener(clickListener)
        }
        setProgressVisible()

        // If the panel is visible then setTryAgain has already run, so checkInitView does nothing
        // here and only makes sure buttonTry is initialized.
        if (isLinearVisible.get()) {
            checkInitView()
            linearLayout.alpha = 0.3f
            buttonTry.isClickable = false
        }
    }

    /**
     * Unlike setProgress, this hides the error panel instead of dimming it.
     */
    fun setProgressOnly() {
        if (!isClickable) {
            setOnClickListener(clickListener)
        }
        setProgressVisible()

        if (isLinearVisible.compareAndSet(true, false)) {
            linearLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * The error text is rebuilt from response each time. setOnClickListener replaces the earlier
     * listener, so only the latest listener runs on a tap.
     */
    fun setTryAgain(response: Request.Response<*>?, listener: () -> Unit) {
        if (!isClickable) {
            setOnClickListener(clickListener)
        }
        checkInitView()
        text.text = ResponceUtil.GetError(response)

        if (isProgressVisible.compareAndSet(true, false)) {
            progress.clearAnimation()
            progress.visibility = View.INVISIBLE
        }

        if (isLinearVisible.compareAndSet(false, true)) {
            linearLayout.visibility = View.VISIBLE
        }

        // Set every time, not only on a state change, so it also undoes the 0.3 dimming left by
        // setProgress.
        linearLayout.alpha = 1f
        buttonTry.setOnClickListener { listener() }
    }
}
