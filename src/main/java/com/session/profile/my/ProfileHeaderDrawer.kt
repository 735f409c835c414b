/*
 * Draws a collapsing profile header: a white card, a round avatar, and a name with a status line
 * under it. Each part moves between an expanded layout and a compact top-bar layout using the
 * scroll factors in DynamicHeaderManagerDrawConst. onDraw first updates the shared avatar
 * position, size and alpha fields, then calls drawCard, drawUserImage and drawNameAndStatus, which
 * read them in that order. The text layouts are built on first draw and cached until onAttach
 * clears them and picks either a company account or the personal photo and name.
 */
package com.session.profile.my

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF

import com.session.core.AppConstKt
import com.session.core.AppType
import com.session.core.api.requestProfile
import com.session.core.data.DataResultProfile
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.getStr
import com.session.core.extensions.notEmpty
import com.session.core.extensions.wrap
import com.session.core.interfaces.DrawerDynamicHeaderManager
import com.session.core.interfaces.DynamicHeaderManagerDrawConst
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.UINavShell
import com.garraria.Display
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils

import kotlin.math.min

class ProfileHeaderDrawer(manager: IDynamicHeaderManager) : DrawerDynamicHeaderManager(manager) {

    private var widthReal = ScreenUtils.getW().toInt()
    /**
     * The used width is the screen width minus a margin, capped at RealSizes.d400, and padSide
     * centres it; for a 1080 screen with 800 used, each side gets 140.
     */
    private var widthUsed = min(RealSizes.d400, (ScreenUtils.getW() - RealSizes.d20).toInt())
    private val padSide = (widthReal - widthUsed) / 2
    private val padCardTop = RealSizes.d0

    /**
     * The avatar getter is given an animation of 250, whose alpha drawUserImage applies; the name
     * and status getters turn static layouts into bitmaps so the text can be scaled and faded as
     * images.
     */
    private val bitmapUserGetter = BitmapPaintGetter(manager.header).setAnimation(250)
    private val bitmapName = BitmapPaintGetter(manager.header)
    private val bitmapStatus = BitmapPaintGetter(manager.header)

    private val startImgW = RealSizes.d70
    private val startImgX = RealSizes.d16 + padSide
    /**
     * Right edge of the avatar in its expanded position.
     */
    internal val imageRight = startImgX + startImgW
    private val startImgY = padCardTop + UIScreenProfileMy.heightTop + RealSizes.d16
    private val endImgW = RealSizes.d36
    
    private var endImgX = RealSizes.d16 + padSide // может меняться в зависимости от back
    
    /**
     * Centres the compact avatar vertically within heightTop, shifted down by half of
     * Display.topPadding.
     */
    private val endImgY = (UIScreenProfileMy.heightTop - endImgW + Display.topPadding) / 2

    private var alphaText = 0

    private val pathAvatar = Path()
    private val rectImage = RectF()

    /**
     * Written by onDraw on every frame and read by drawUserImage, so onDraw must set them before
     * the draw calls.
     */
    private var curImgX = 0f
    private var curImgY = 0f
    private var curImgW = 0f
    
    /**
     * Goes from 0 when fully expanded (kScroll 1) to 255 when collapsed (kScroll 0).
     */
    private var alphaTopWhite = 0

    /**
     * A non-null value switches the header to company mode: company name, logo and the username as
     * the status.
     */
    private var companyName: String? = null

    
    private fun drawCard(canvas: Canvas, dhmdc: DynamicHeaderManagerDrawConst) {
        // card bk
        val alphaCard = alphaTopWhite
        // The white top bar fades in as the header collapses.
        if (alphaCard > 0) {
            val color = Color.argb(alphaTopWhite, 255, 255, 255)
            val rect = Paints.Rect.apply { set(0, 0, dhmdc.width, UIScreenProfileMy.heightHeaderMin) }
            canvas.drawRect(rect, Paints.FillPaint.apply { this.color = color })
        }

        // card color
        if (alphaTopWhite != 255) {
            // The card's top rises from heightTop to 0 as k1minusScroll goes to 1, and the corner
            // radius shrinks with kScroll.
            val radius = AppConstKt.roundScreenConst * dhmdc.kScroll
            val top = UIScreenProfileMy.heightTop + padCardTop
            val rect = Paints.RectF.apply { set(0f, top + (0 - top) * dhmdc.k1minusScroll, dhmdc.width.toFloat(), dhmdc.bottom.toFloat()) }
            canvas.drawRoundRect(rect, radius, radius, Paints.FillPaint.apply { this.color = Color.WHITE })
            // Redrawing from top + radius with the same white paint fills the lower rounded
            // corners, so only the top corners stay rounded.
            rect.top += radius
            canvas.drawRect(rect, Paints.FillPaint)
        }
    }
    

    private var slName: StaticLayoutWrapper? = null
    private var slUnderName: StaticLayoutWrapper? = null

    private fun drawNameAndStatus(canvas: Canvas, shell: UINavShell, dhmdc: DynamicHeaderManagerDrawConst) {
        val profile = requestProfile.cacheData
        val username = profile?.username ?: ""

        val widthName = widthUsed - RealSizes.d16 - startImgW - RealSizes.d32

        // left name
        val nameLayout = slName ?: run {
            // The company name is preferred and tried at size 18 within two lines; if it wraps
            // past one line, it is rebuilt at size 16.
            val lay = ImageDrawer2.trimChars(companyName ?: username, 2, Paints.GetPaint("OpenSans-SemiBold.ttf", 18, -10404866), widthName)
            var newSl = lay.wrap()
            if (newSl.staticLayout.lineCount > 1) {
                val lay = ImageDrawer2.trimChars(companyName ?: username, 2, Paints.GetPaint("OpenSans-SemiBold.ttf", 16, -10404866), widthUsed - RealSizes.d16 - startImgW - RealSizes.d32)
                newSl = lay.wrap()
            }
            newSl.apply {
                slName = newSl
                bitmapName.setStaticLayout(newSl.staticLayout)
            }
        }


        // status: user name under the company name, otherwise the profile status
        val statusText = if (companyName == null) requestProfile.cacheData?.profileStatus?.notEmpty() ?: getStr("about_me_briefly") else username
        
        // The status may use three lines, or two when the name took more than one.
        val underNameLayout = slUnderName ?: run {
            val lines = (3 - if (nameLayout.lineCount > 1) 1 else 0)
            val lay = ImageDrawer2.trimChars(statusText, lines, Paints.GetPaint("OpenSans-Regular.ttf", 14, Color.BLACK), widthName)
            lay.wrap().apply {
                slUnderName = this
                bitmapStatus.setStaticLayout(this.staticLayout)
            }
        }

        val scaleFinal = 0.9f
        // The start position centres the name, gap and status block on the expanded avatar.
        // topFinal1 centres the name on the compact avatar, allowing for the 0.9 scale. At kScroll
        // 0.5 the text sits halfway between them, with a scale of 0.95.
        var top = (startImgY + (startImgW - nameLayout.height - RealSizes.d5 - underNameLayout.height) / 2).toFloat()
        val topFinal1 = endImgY + (endImgW - nameLayout.height) / 2 + nameLayout.height * (1f - scaleFinal)
        top += (topFinal1 - top) * (1f - dhmdc.kScroll)
        val scale = 1f + (scaleFinal - 1f) * (1f - dhmdc.kScroll)
        canvas.save()
        val startX = startImgX + startImgW + RealSizes.f16
        val endX = endImgX + endImgW + RealSizes.f12
        // Horizontal movement follows the accelerated factor, while vertical movement and scale
        // follow kScroll.
        canvas.translate(startX + (endX - startX) * dhmdc.k1minusAccScroll, top)
        run {
            canvas.save()
            canvas.scale(scale, scale)
            // name
            val maxWidthBitmap = (widthName + ((shell.measuredWidth - shell.getRightIconsOffset() - endX) / scaleFinal - widthName) * (1f - dhmdc.kScroll)).toInt()
            bitmapName.bitmap?.let { bitmap ->
                val rect = Paints.Rect.apply { set(0, 0, (nameLayout.height * bitmap.width / bitmap.height).coerceAtMost(maxWidthBitmap), nameLayout.height) }
                ImageDrawer2.DrawImage(canvas, bitmap, rect, false)
            }
            canvas.restore()
        }
        // alphaText is kAccScroll * 300 - 45, so the status appears above kAccScroll 0.15 and
        // reaches 255 at 1. It is drawn outside the inner scale.
        if (alphaText > 0) {
            // status
            canvas.translate(0f, nameLayout.height + RealSizes.f5)
            val bitmap = bitmapStatus.bitmap
            if (bitmap != null) {
                val rect = Paints.Rect.apply { set(0, 0, underNameLayout.height * bitmap.width / bitmap.height, underNameLayout.height) }
                ImageDrawer2.DrawImage(canvas, bitmap, rect, false, true, alphaText, false)
            }
        }
        canvas.restore()
    }

    private fun drawUserImage(canvas: Canvas) {
        bitmapUserGetter.bitmap?.let { bitmap ->
            pathAvatar.reset()
            val rect = Paints.Rect.apply { set(curImgX.toInt(), curImgY.toInt(), (curImgX + curImgW).toInt(), (curImgY + curImgW).toInt()) }
            pathAvatar.addCircle(rect.centerX().toFloat(), rect.centerY().toFloat(), rect.width() / 2f, Path.Direction.CW)

            canvas.save()
            canvas.clipPath(pathAvatar)
            if (companyName != null)
                // In company mode the logo gets a filled background inside the circle.
                canvas.drawColor(0xfff5faff.toInt())
            ImageDrawer2.DrawImage(canvas, bitmap, rect, true, true, bitmapUserGetter.getAnimationAlpha(), false)
            canvas.restore()
            // Keeps the last drawn avatar bounds.
            rectImage.set(rect)
        }
    }

    override fun onDraw(canvas: Canvas, shell: UINavShell, dhmdc: DynamicHeaderManagerDrawConst) {
        val kScroll = dhmdc.kScroll
        val kAccScroll = dhmdc.kAccScroll

        // When there is a back button, the compact avatar moves right to at least panelHeight so
        // it clears the button.
        endImgX = if (!shell.hasBack()) RealSizes.d16 + padSide else (RealSizes.d16 + padSide).coerceAtLeast(UIShell.panelHeight)
        
        curImgX = startImgX + (endImgX - startImgX) * (1f - kAccScroll)
        curImgY = startImgY + (endImgY - startImgY) * (1f - kScroll)
        curImgW = startImgW + (endImgW - startImgW) * (1f - kScroll)

        alphaText = ((kAccScroll * 300 - 45).toInt())
        alphaTopWhite = (255 * (1f - kScroll)).toInt()


        drawCard(canvas, dhmdc)
        drawUserImage(canvas)
        drawNameAndStatus(canvas, shell, dhmdc)
    }

    /**
     * Clearing the caches makes the next draw rebuild both text layouts for the new profile. If no
     * account matches company_id, companyName becomes null, so the name falls back to the username
     * and a null logo is passed.
     */
    fun onAttach(profile: DataResultProfile?) {
        slName = null
        slUnderName = null

        if (!AppType.current.isClient && profile?.accounts?.isNotEmpty() == true) {
            val account = profile.accounts?.firstOrNull { it.company_id == profile.company_id }
            companyName = account?.company_name
            bitmapUserGetter.setUserPhoto(account?.company_logo, companyName, null)
        } else {
            companyName = null
            bitmapUserGetter.setUserPhoto(profile?.photo, profile?.name, profile?.surname)
        }
    }

    fun onDetach() {
    }
}
