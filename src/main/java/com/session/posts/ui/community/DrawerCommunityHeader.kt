/*
 * Draws a community header whose avatar and title slide and shrink between an expanded layout and
 * a compact top-bar layout as the scroll factor k goes from 1 to 0, with an optional subscribe or
 * unsubscribe button under the title. setCommunityData stores the title, the logo URL or a
 * placeholder, and the subscription flag, then invalidates the header view. onDraw builds the
 * title layout on the first frame after a name arrives and caches it in slName. It also records
 * where the button was last drawn, in header coordinates, in rectButton, which is internal so
 * other code in the module can read it.
 */
package com.session.posts.ui.community

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.StaticLayout
import android.view.View

import com.session.core.AppConstKt
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.displayWidth
import com.session.core.extensions.restoreAlpha
import com.session.core.extensions.setAlphaSafety
import com.session.core.extensions.setWH
import com.session.core.extensions.str
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.wrap
import com.session.core.interfaces.DrawerDynamicHeaderManager
import com.session.core.interfaces.DynamicHeaderManagerDrawConst
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.ui.shell.nav.UINavShell
import com.garraria.Display
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.bool
import com.garraria.updater.string

import kotlin.math.max

class DrawerCommunityHeader(manager: IDynamicHeaderManager) : DrawerDynamicHeaderManager(manager) {
	companion object {
		private val pathAvatar = Path()

		@JvmField
		var widthUsed = minOf(RealSizes.d400, displayWidth - RealSizes.d20)
		@JvmField
		val padSide = (displayWidth - widthUsed) / 2
	}

	private val header: View

	private var data: DataResultDynamic? = null
	private val startImgX: Int
	private val startImgY: Int
	private val startImgW: Int
	private val endImgX: Int
	private val endImgY: Int
	private val endImgW: Int
	private val getterName: BitmapPaintGetter
	private val getterUserImageLogo: BitmapPaintGetter
	internal val rectButton = RectF()

	private var hasSubscription: Boolean? = null

	private val slButtonSubscribe: StaticLayoutWrapper by lazy { Paints.GetSL("community_subscribe_button".str, "OpenSans-SemiBold.ttf", 14, Color.WHITE).wrap() }
	private val slButtonUnsubscribe: StaticLayoutWrapper by lazy { Paints.GetSL("community_unsubscribe_button".str, "OpenSans-SemiBold.ttf", 14, 0xFF613BFE.toInt()).wrap() }
	private val paintButtonSubscribe: Paint by lazy { AppConstKt.createGradient(SubscribeButtonStyle.subscribeButtonPadding * 2 + slButtonSubscribe.width) }
	private var slName: StaticLayout? = null

	private var currentStoreName: String? = null

	init {
		this.header = manager.header

		startImgW = RealSizes.d80
		startImgX = padSide + RealSizes.d16
		startImgY = UIScreenCommunity.heightTop + RealSizes.d10

		endImgW = RealSizes.d36
		endImgX = padSide + RealSizes.d16 + RealSizes.d30
		// Centres the small avatar in the top bar including the status-bar padding; with heightTop
		// 100, endImgW 36 and topPadding 24 this gives (64 + 24) / 2 = 44.
		endImgY = ((UIScreenCommunity.heightTop - endImgW) + Display.topPadding) / 2

		this.getterUserImageLogo = BitmapPaintGetter(this.header).setAnimation().setRemoveImageAfterChangeSrc(false)
		this.getterName = BitmapPaintGetter(this.header)
	}

	override fun onDraw(canvas: Canvas, shell: UINavShell, dhmdc: DynamicHeaderManagerDrawConst) {
		val k = dhmdc.kScroll
		val width = dhmdc.width

		// In compact mode the avatar is pushed right of any left shell icons so it does not
		// overlap them.
		val endImgX1 = max(this.endImgX, shell.getLeftIconsOffset() + RealSizes.d16)
		// Linear interpolation: k = 1 gives the expanded position, k = 0 the compact one, and k =
		// 0.5 lands halfway.
		var x = this.startImgX + (endImgX1 - this.startImgX) * (1.0f - k)
		val y = this.startImgY + (this.endImgY - this.startImgY) * (1.0f - k)
		val w = this.startImgW + (this.endImgW - this.startImgW) * (1.0f - k)

		canvas.save()
		var sl = slName
		if (sl == null) {
			val currentStoreName = currentStoreName
			if (currentStoreName != null) {
				// The title is trimmed to 2 lines within the width that remains after the avatar
				// and side margins.
				sl = ImageDrawer2.trimChars(currentStoreName, 2, Paints.GetPaint("OpenSans-SemiBold.ttf", 18, -1), widthUsed - RealSizes.d16 - startImgW - RealSizes.d50)
				getterName.setStaticLayout(sl)
				slName = sl
			}
		}
		var startX = RealSizes.f12
		getterName.bitmap?.let { bitmap ->

			val paddingText = RealSizes.d10
			// The bitmap is rendered at lastSlscale, so dividing by it recovers the logical size
			// used for layout.
			val bitmapWidth = (bitmap.width / getterName.lastSlscale).toInt()
			val bitmapHeight = (bitmap.height / getterName.lastSlscale).toInt()

			// In expanded mode the title plus button block is centred vertically against the
			// avatar; the button's height counts only once the subscription flag is known.
			val heightDiscount = if (hasSubscription != null) paddingText + SubscribeButtonStyle.subscribeButtonHeight else 0
			val centeredY = startImgY + (startImgW - (bitmapHeight + heightDiscount)) / 2

			var scale = 0.9f
			// By default the compact title is drawn at 0.9; if that does not fit between the
			// compact avatar and the right icons, the scale is set to exactly fill the free width
			// lf, and the avatar is moved closer to the left icons with a smaller gap.
			if (width - shell.getRightIconsOffset() - (endImgX1 + endImgY + startX) < bitmapWidth * scale) {
				// scale to fit with new coordinates
				val ln = max(endImgX, shell.getLeftIconsOffset() + RealSizes.d8)
				val margin = RealSizes.f6
				val lf = width - shell.getRightIconsOffset() - (ln + endImgY + margin)

				startX = RealSizes.f8
				scale = lf / bitmapWidth
				x = this.startImgX + (ln - this.startImgX) * (1.0f - k)
			}

			val endY = endImgY + (endImgW - bitmapHeight * scale) / 2
			val textY = centeredY + (endY - centeredY) * (1.0f - k)

			// At k = 1 the text starts d16 right of the avatar; at k = 0 the gap shrinks to
			// startX.
			val textX = x + w + RealSizes.d16 - (RealSizes.d16 - startX) * (1.0f - k)
			canvas.translate(textX, textY)

			canvas.save()
			// Scale runs from 1 when expanded to the chosen compact scale when collapsed.
			val kScale = 1.0f + (scale - 1.0f) * (1.0f - k)
			canvas.scale(kScale, kScale)

			val rect = Paints.Rect
			rect.set(0, 0, bitmapWidth, bitmapHeight)

			ImageDrawer2.DrawImage(canvas, bitmap, rect, false)

			hasSubscription?.let { hasSubscription ->

				if (dhmdc.alphaText <= 0) return@let

				val sl = if (hasSubscription) slButtonUnsubscribe else slButtonSubscribe

				val buttonPadding = SubscribeButtonStyle.subscribeButtonPadding
				val buttonHeight = SubscribeButtonStyle.subscribeButtonHeight
				val radius = SubscribeButtonStyle.subscribeButtonRound
				// FillPaint is shared, so its colour is set on every use.
				val paint = if (hasSubscription) Paints.FillPaint.also { it.color = Color.WHITE } else paintButtonSubscribe
				paint.alpha = dhmdc.alphaText

				rectButton.setWH(0, bitmapHeight + paddingText, buttonPadding * 2 + sl.width, buttonHeight)
				canvas.drawRoundRect(rectButton, radius, radius, paint)
				// The button is drawn relative to the text origin, then scaled and shifted by the
				// same transform so its stored rect is relative to the header.
				rectButton.set(rectButton.left * kScale, rectButton.top * kScale, rectButton.right * kScale, rectButton.bottom * kScale)
				rectButton.offset(textX, textY)
				sl.setAlphaSafety(dhmdc.alphaText)
				sl.draw(canvas, buttonPadding, bitmapHeight + paddingText, buttonHeight)
				sl.restoreAlpha()
			}

			canvas.restore()
		}
		// Undoes the translation to the text origin so the avatar is drawn in header coordinates.
		canvas.restore()

		val rect = Paints.Rect
		rect.set(x.toInt(), y.toInt(), (x + w).toInt(), (y + w).toInt())

		val getterUserImageLogo = getterUserImageLogo

		val bitmapUserImageLogo = getterUserImageLogo.bitmap

		val rectf = Paints.RectF
		if (bitmapUserImageLogo == null) {
			//placeholder
			rectf.set(x, y, x + w, y + w)
			val paint = Paints.FillPaint
			paint.color = 0x22FFFFFF
			canvas.drawRoundRect(rectf, rectf.width() / 2, rectf.height() / 2, paint)
		}

		if (bitmapUserImageLogo != null) {
			// pathAvatar lives in the companion and is shared by all instances, so it is reset
			// before each use; the clip makes the logo circular.
			pathAvatar.reset()
			pathAvatar.addCircle(rect.centerX().toFloat(), rect.centerY().toFloat(), rect.height().toFloat() / 2, Path.Direction.CW)
			canvas.save()
			canvas.clipPath(pathAvatar)
			ImageDrawer2.DrawImage(canvas, bitmapUserImageLogo, rect, true, true, getterUserImageLogo.getAnimationAlpha(), false)
			canvas.restore()
		}
	}

	/**
	 * A missing title becomes an empty string. Only when there is no logo URL is a placeholder
	 * built from the name. If is_subscribe is absent, hasSubscription is null and no button is
	 * drawn.
	 */
	internal fun setCommunityData(data: DataResultDynamic) {
		this.data = data
		val storeName = data.string("title") ?: ""
		val storeImage = data.string("logo_image")?.also {
			getterUserImageLogo.setUrl(it)
		}

		if (storeImage == null)
			getterUserImageLogo.setPlaceholder(storeName)

		this.hasSubscription = data.bool("is_subscribe")

		this.currentStoreName = storeName
		header.invalidate()
	}
}
