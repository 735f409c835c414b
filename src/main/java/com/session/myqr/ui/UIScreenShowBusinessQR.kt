/*
 * Builds a screen showing a business QR code: a cropped background image, a caption, the QR image
 * and the encoded id as large text. The id is resolved once in init from memberId or the cached
 * profile and feeds both the code text and the QR encoding. The QR bitmap is encoded on the IO
 * dispatcher and handed to imageQR asynchronously. Tapping the QR sets the reported brightness to
 * full and asks the nav shell to reapply it, and detaching restores 0.55.
 */
package com.session.myqr.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

import com.session.core.AppConst
import com.session.core.AppConstKt
import com.session.core.AppType
import com.session.core.BaseApp
import com.session.core.api.requestProfile
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.drawable.ImageLayoutMigration
import com.session.core.extensions.click
import com.session.core.extensions.displayWidth
import com.session.core.extensions.getStr
import com.session.core.extensions.setAsync
import com.session.core.extensions.setWH
import com.session.core.interfaces.IZxingHelper
import com.session.core.runUrl
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenBrightness
import com.session.core.ui.shell.nav.IScreenNoResizeWithKeyboard
import com.session.core.ui.shell.nav.IScreenTopbarBackgroundOffset
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.ui.shell.nav.searchNavShell
import com.garraria.CharsStyler
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers

@SuppressLint("ResourceType", "ViewConstructor", "SetTextI18n")
class UIScreenShowBusinessQR(
	context: Context,
	private val memberId: String? = null
) : BaseScreen(context), IScreenTopbarBackgroundOffset, IScreenNoResizeWithKeyboard, IScreenBrightness {

	override fun getTitle() = getStr("qr_page_title")

	private val imageBg = BitmapPaintGetterView(context).apply {
		crop = true
		getter.setResource("profile_qr_bg_webp")
	}
	private val textInfo = TextView(context).apply {
		Paints.SetText(this, "OpenSans-SemiBold.ttf", 18, Color.BLACK)
		gravity = Gravity.CENTER
		text = getStr("qr_page_qr_top_text_business")
	}

	/**
	 * With no memberId this maps to the viewer's own QR path; otherwise the id is embedded, so
	 * memberId "42" gives /qr/42.
	 */
	override fun getInAppUrl() = if (memberId == null) "/myqr" else "/qr/$memberId"
	override fun getScreenBrightness(): Float = customBrightness
	private val isLowAspect = AppConst.isLowAspect
	/**
	 * Read by getScreenBrightness, so the shell must call setupBrightness again after this changes
	 * for the new value to take effect.
	 */
	private var customBrightness = 0.55f
	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		// Resets the tap-raised brightness so the next attach of this screen starts dimmed again.
		customBrightness = 0.55f
	}

	override fun getIcons(): ArrayList<DataShellIcon> = arrayListOf(DataShellIcon("qr_page_scan_icon_svg") { runUrl("/loyalty/scanner") })

	/**
	 * Encodes off the main thread via BaseApp.async and yields null when Helpers has no
	 * IZxingHelper registered.
	 */
	private fun encodeAsBitmapAsync(s: String): Deferred<Bitmap?> = BaseApp.async(Dispatchers.IO) {
		Helpers.get(IZxingHelper::class.java)?.encodeAsBitmap(s, 300, Color.BLACK, 0, 2)
	}

	private val imageQR = object : ImageLayoutMigration(context) {
		// Side padding scales with display width, e.g. 1080 / 4.5 = 240 pixels on each side.
		val paddingSide = (displayWidth / 4.5f).toInt()
		val paddingBlock = RealSizes.d60
		val paddingTopBottom = paddingBlock

		init {
			crop = false
			setPadding(paddingSide, paddingTopBottom, paddingSide, paddingTopBottom)
			click {
				customBrightness = 1f
				searchNavShell()?.setupBrightness()
			}
		}

		override fun onDraw(canvas: Canvas) {
			// The white square is the smaller inner dimension plus one paddingBlock. For a 1080 by
			// 918 view with paddingBlock 60, this is min(918 - 120, 1080 - 480) + 60 = 660, so the
			// square extends 30 pixels past the QR content on each side.
			val size = minOf(measuredHeight - paddingTopBottom - paddingTopBottom, measuredWidth - paddingSide - paddingSide) + paddingBlock
			val rect = Paints.RectF
			rect.setWH(
				(measuredWidth - size) / 2,
				(measuredHeight - size) / 2, size, size
			)
			val round = AppConstKt.roundGridConstF
			val paint = Paints.FillPaint
			paint.color = Color.WHITE
			canvas.drawRoundRect(rect, round, round, paint)
			// Fills the background and grid first, so super.onDraw paints the QR image on top of
			// them.
			AppConstKt.drawGridRound(canvas, rect)
			super.onDraw(canvas)
		}
	}

	private val textCode = TextView(context).apply {
		Paints.SetText(this, "OpenSans-SemiBold.ttf", 30, Color.BLACK)
		gravity = Gravity.CENTER_HORIZONTAL
	}

	init {
		// When memberId is null and no matching account is found, cacheData!! throws if the
		// profile cache is empty. A null member_id ends up as an empty string.
		val cacheData = requestProfile.getCacheData()
		// Clients show the account of company 5, then of company 3, then their own id
		val id = (memberId ?: if (AppType.current.isClient)
			cacheData?.accounts?.firstOrNull { it.company_id == 5 }?.member_id
				?: cacheData?.accounts?.firstOrNull { it.company_id == 3 }?.member_id
				?: cacheData!!.member_id
		else cacheData!!.member_id) ?: ""
		textCode.text = CharsStyler.createWithStyle(id, 1).get()
		// The background is added before the column so it is drawn beneath the caption, QR and
		// code.
		addView(imageBg, LPR.create().get())
		getUILinear().apply {
			val cMarginSide = if (isLowAspect) RealSizes.d20 else RealSizes.d40
			val cMarginTop = if (isLowAspect) RealSizes.d20 else RealSizes.d30
			// On low-aspect displays the QR row takes 75% of display width as its height instead
			// of 85%, with smaller margins as well.
			val cSize = (displayWidth * if (isLowAspect) .75 else .85).toInt()
			addView(textInfo, LPL.createMW().margins(cMarginSide, cMarginTop, cMarginSide).get())
			addView(imageQR, LPL.create(LPL.MATCH.toInt(), cSize).get())
			addView(textCode, LPL.createMW().get())
		}
		// Starts the encoding only after the id is known, so the QR and the code text always show
		// the same id.
		imageQR.setAsync(encodeAsBitmapAsync(id), true)
	}
}
