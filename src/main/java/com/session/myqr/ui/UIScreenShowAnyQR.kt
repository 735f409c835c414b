/*
 * Shows any string as a QR code on a white screen, with the string printed in text below the code.
 * The string is encoded into a bitmap off the main thread and loaded into a square image with
 * coloured corner marks. Tapping the image sets the brightness that getScreenBrightness reports to
 * full, and detaching from the window resets it to the default. The same string also forms the
 * screen's in-app URL.
 */
package com.session.myqr.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.session.core.AppConst
import com.session.core.BaseApp
import com.session.core.extensions.click
import com.session.core.extensions.getDisplayWidth
import com.session.core.extensions.getStr
import com.session.core.extensions.setAsync
import com.session.core.interfaces.IZxingHelper
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenBrightness
import com.session.core.ui.shell.nav.IScreenNoResizeWithKeyboard
import com.session.core.ui.shell.nav.IScreenTopbarBackgroundOffset
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers

class UIScreenShowAnyQR: BaseScreen, IScreenTopbarBackgroundOffset, IScreenNoResizeWithKeyboard, IScreenBrightness  {
    /**
     * Side length in pixels of the square QR view, two thirds of the display width: a 1080 px
     * display gives 720. The corner marks use the same value, so they sit on the view's edges.
     */
    private val widthQrConst                    = getDisplayWidth() * 2/3
    private val arg                             : String

    private val imageQR                         : ImageLayout
    private val frameQR                         : RelativeLayout
    private val textCode                        : TextView
    private val containerTop                    : LinearLayout

    /**
     * The value getScreenBrightness reports: 0.55 by default, and 1 after the image is tapped.
     */
    private var customBrightness                = 0.55f

    // Constructor
    constructor(context: Context, arg: String): super(context) {
        this.arg            = arg

        // QR image with gradient corner marks drawn over it
        this.imageQR        = object : ImageLayout(context) {
            val size        = widthQrConst.toFloat()
            // Length of each arm of a corner mark.
            val lineLength  = RealSizes.floatSize24

            override fun onDraw(canvas: Canvas) {
                // The marks are drawn after super, so they appear on top of the bitmap.
                super.onDraw(canvas)

                // The shared paint is changed in place. The first gradient colour marks the two
                // left corners, then the second colour marks the two right corners.
                Paints.StrokePaint.apply {
                    color   = AppConst.ColorNewGradient1
                    strokeWidth = RealSizes.floatSize6
                    canvas.drawLine(0f, 0f, lineLength, 0f, this)
                    canvas.drawLine(0f, 0f, 0f, lineLength, this)

                    canvas.drawLine(0f, size, lineLength, size, this)
                    canvas.drawLine(0f, size, 0f, size - lineLength, this)

                    color   = AppConst.ColorNewGradient2
                    canvas.drawLine(size, 0f, size - lineLength, 0f, this)
                    canvas.drawLine(size, 0f, size, lineLength, this)

                    canvas.drawLine(size, size, size - lineLength, size, this)
                    canvas.drawLine(size, size, size, size - lineLength, this)
                }
            }
        }

        this.imageQR.click {
            // Setting the field alone does not apply the new value. The shell found from the image
            // is asked to set up brightness again, and nothing happens if no shell is found.
            customBrightness = 1f
            imageQR.searchNavShell()?.setupBrightness()
        }

        this.frameQR        = RelativeLayout(context).apply {
            this.addView(this@UIScreenShowAnyQR.imageQR, LPR.create(widthQrConst, widthQrConst).center().get())
        }

        this.textCode       = TextView(context).apply {
            PaintsSessia.SetBlack(this, 24)

            this.gravity    = Gravity.CENTER
        }

        this.containerTop   = LinearLayout(context).apply {
            this.orientation    = LinearLayout.VERTICAL

            this.addView(frameQR, LPL.createWrap().gravity(Gravity.CENTER_HORIZONTAL).get())
            this.addView(textCode, LPL.createWrap().gravity(Gravity.CENTER_HORIZONTAL).marginTop(RealSizes.intSize32).get())
        }

        this.setBackgroundColor(-1)

        this.textCode.text  = CharsStyler.createWithStyle(arg, 1).get()
        // Encoding starts on the IO dispatcher, and setAsync is handed the pending bitmap instead
        // of a finished one.
        this.imageQR.setAsync(this@UIScreenShowAnyQR.encodeAsBitmapAsync(arg), true)

        this.addView(this.containerTop, LPR.createMW().centerV().get())
    }

    open override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Resets the brightness, so a screen that is attached again starts at the default.
        customBrightness = 0.55f
    }

    open override fun getInAppUrl(): String {
        // An arg of abc gives /qr/any/abc. The arg is appended as is, with no escaping.
        return "/qr/any/" + arg
    }

    open override fun getScreenBrightness(): Float {
        return customBrightness
    }

    private fun encodeAsBitmapAsync(content: String): Deferred<Bitmap?> {
        return BaseApp.async(Dispatchers.IO) {
            // Yields null when Helpers has no IZxingHelper, since the call is skipped.
            Helpers.get(IZxingHelper::class.java)?.encodeAsBitmap(content, 300, Color.BLACK, 0, 2)
        }
    }

    open override fun getTitle(): CharSequence {
        return getStr("qrcode")
    }
}
