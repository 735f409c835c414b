/*
 * Shows a member id as a QR code, with the same id in bold beneath it, inside a white column of
 * prompt text, QR frame and code text. The init block works out the id: the constructor argument
 * if given, otherwise one taken from the cached profile. It fills the text right away and builds
 * the QR bitmap on the IO dispatcher, setting it into the image when ready. Tapping the QR raises
 * the screen brightness to full, and detaching restores the default. Client apps pin a two-card
 * panel at the bottom, and business apps get a scanner icon in the top bar.
 */
package com.session.myqr.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.AppType
import com.session.core.BaseApp
import com.session.core.api.getRequestProfile
import com.session.core.drawable.ImageLayoutMigration
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.setAsync
import com.session.core.interfaces.IZxingHelper
import com.session.core.runUrl
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.BottomLayout
import com.session.core.ui.shell.nav.IScreenBrightness
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.IScreenNoResizeWithKeyboard
import com.session.core.ui.shell.nav.IScreenTopbarBackgroundOffset
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.getOffset
import com.session.core.ui.shell.nav.overlayByAppData
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.PaintsSessia
import com.session.myqr.ui.scroller.UICardQRAction
import com.session.myqr.ui.scroller.UIPanelBottom2Cards
import com.garraria.CharsStyler
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers

@SuppressLint("ResourceType", "ViewConstructor", "SetTextI18n")
class UIScreenShowQRV2(
        context: Context,
        private val memberId: String? = null,
        extra: String? = null
) : BaseScreen(context), IScreenTopbarBackgroundOffset, IScreenNoResizeWithKeyboard,
    IScreenBrightness {

    /**
     * The help overlay appears only when showing the user's own QR, that is, when no memberId was
     * passed in.
     */
    override fun getHelpOverlay(): IScreenHelpOverlay.DataHelpOverlay? = if (memberId == null) "qr".overlayByAppData() else null
    override fun getIcons(): ArrayList<DataShellIcon>? = if (AppType.BUSINESS.isCurrent()) arrayListOf(DataShellIcon("qr_page_scan_icon_svg") {
        runUrl("/loyalty/scanner")
    }) else null

    /**
     * Side length of the square QR view: half of the screen height left after the top panel,
     * bottom navigation, action card height and a 16 margin. For example, 1600 left over gives
     * 800, halved to 400 px; toInt truncates any fraction.
     */
    val widthQrConst = ((ScreenUtils.getH() - getOffset(TopLayout.Panel) - getOffset(BottomLayout.Navigation) - UICardQRAction.cardHeight - RealSizes.d16) / 2).toInt()

    private val textInfo = TextView(context).apply {
        PaintsSessia.SetBlack(this, 18)
        gravity = Gravity.CENTER
        text = getStr(if (AppType.BUSINESS.isCurrent()) "qr_page_qr_top_text_business" else "qr_page_qr_top_text")
    }

    private val imageQR = object : ImageLayoutMigration(context) {
        // Matches the view's side set in frameQR, so the corner brackets sit on the view's edges.
        val size = widthQrConst.toFloat()
        val lineLength = RealSizes.f24

        init {
            click {
                // getScreenBrightness returns this value; the nav shell is then asked to apply the
                // brightness again.
                customBrightness = 1f
                searchNavShell()?.setupBrightness()
            }
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)

            // Colour and width are set on every draw because this StrokePaint instance is reused
            // from Paints.
            val paint = Paints.StrokePaint.apply {
                color = 0xFF613BFE.toInt()
                strokeWidth = RealSizes.f6
            }
            // Corner brackets around the QR code
            canvas.drawLine(0f, 0f, lineLength, 0f, paint)
            canvas.drawLine(0f, 0f, 0f, lineLength, paint)
            // Each corner gets two strokes of lineLength, one horizontal and one vertical, both
            // starting from that corner.
            canvas.drawLine(0f, size, lineLength, size, paint)
            canvas.drawLine(0f, size, 0f, size - lineLength, paint)
            canvas.drawLine(size, 0f, size - lineLength, 0f, paint)
            canvas.drawLine(size, 0f, size, lineLength, paint)
            canvas.drawLine(size, size, size - lineLength, size, paint)
            canvas.drawLine(size, size, size, size - lineLength, paint)
        }
    }

    private val frameQR = RelativeLayout(context).apply {
        addView(imageQR, LPR.create(widthQrConst, widthQrConst).center().get())
    }

    override fun getTitle(): CharSequence = getStr("qr_page_title")

    private val textCode = TextView(context).apply {
        PaintsSessia.SetBlack(this, 20)
        gravity = Gravity.CENTER
    }

    private val containerTop = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)

        // The column height is split 1.7 : 4 : 1, so the QR frame gets about 60% of it (4 of 6.7
        // parts).
        addView(textInfo, LPL.create(0).margins(RealSizes.d60, 0, RealSizes.d60).weight(1.7f).get())
        addView(frameQR, LPL.create(0).weight(4f).get())
        addView(textCode, LPL.create(0).weight(1f).get())
    }

    override fun getInAppUrl(): String = if (memberId == null) "/myqr" else "/qr/${memberId}"

    override fun getScreenBrightness(): Float = customBrightness

    /**
     * Encoding runs off the main thread and yields null when no IZxingHelper is registered. The
     * 300 and 2 are passed as they stand to encodeAsBitmap.
     */
    private fun encodeAsBitmapAsync(str: String): Deferred<Bitmap?> = BaseApp.async(Dispatchers.IO) {
        Helpers.get(IZxingHelper::class.java)
            ?.encodeAsBitmap(str, 300, Color.BLACK, Color.TRANSPARENT, 2)
    }

    init {
        val siteMemberId = getRequestProfile().cacheData

        // Client apps prefer the account of company 5, then company 3, then the profile's own id
        val memberId = this@UIScreenShowQRV2.memberId ?:
        (if (AppType.current.isClient()) siteMemberId?.accounts?.find{ it.company_id == 5 }?.member_id ?:
        siteMemberId?.accounts?.find{ it.company_id == 3 }?.member_id ?:
        siteMemberId?.member_id else siteMemberId?.member_id)

        textCode.text =
            CharsStyler.createWithStyle((memberId ?: ""), Typeface.BOLD).get()

        imageQR.setAsync(encodeAsBitmapAsync(memberId ?: ""), true)

        // The card panel is created and added first, so that containerTop can be laid out above
        // it.
        var cardQr: UIPanelBottom2Cards? = null
        if (AppType.current.isClient()) {
            cardQr = UIPanelBottom2Cards(context).also {
                addView(it, LPR.createMW().bottom().get())
            }
        }
        // Without the card panel, containerTop has no anchor and fills the screen.
        addView(containerTop, LPR.create().apply {
            cardQr?.let { above(it) }
        }.get())
    }

    /**
     * Declared after the init block, but the init block never reads it. It is reset to 0.55 on
     * detach so the next time the screen is shown it starts at normal brightness until the QR is
     * tapped again.
     */
    var customBrightness = 0.55f
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        customBrightness = 0.55f
    }
}
