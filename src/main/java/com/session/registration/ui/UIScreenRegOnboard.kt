/*
 * Runs a five-page onboarding in which each page reads its image, title, body and button label
 * from resources keyed by a start_screen_N_ prefix. The next button walks through the pages until
 * it or the skip link invokes callbacks. A custom view fed by a BitmapPaintGetter draws the image,
 * and a blurred panel that fades to white covers the bottom behind the buttons. currentPage is the
 * shared state: initPage renders it, the button advances it, and a translation event re-renders
 * it.
 */
package com.session.registration.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.UIButtonGradientBig
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.click
import com.session.core.extensions.colorWithAlpha
import com.session.core.extensions.getStr
import com.session.core.extensions.sendCustomTrackingAction
import com.session.core.ui.UIBlur
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.BottomLayout
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.getOffset
import com.session.core.utils.RequestAppTranslation
import com.session.core.utils.ResourceHelper
import com.garraria.CharsStyler
import com.garraria.Display
import com.garraria.DrawableUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes.d10
import com.garraria.RealSizes.d16
import com.garraria.RealSizes.d30
import com.garraria.RealSizes.d40
import com.garraria.RealSizes.d45
import com.garraria.RealSizes.d5
import com.garraria.RealSizes.d50
import com.garraria.RealSizes.f5
import com.garraria.RealSizes.f8
import com.garraria.shorts.LPR
import kotlin.math.max

@SuppressLint("ResourceType")
class UIScreenRegOnboard(context: Context, callbacks: () -> Unit) : BaseScreen(context) {
	companion object {
		private const val pagesCount = 5
	}

	/**
	 * Paints white until the getter has a bitmap. After that it draws at full width and at a
	 * height that is the largest of the aspect-scaled image height, the view height and 1.4 times
	 * the width. Example: width 1000, a 500x1000 bitmap and view height 1800 give 2000, 1800 and
	 * 1400, so the image is drawn 2000 tall from the top.
	 */
	private val viewForGetter = object : View(context) {
		override fun onDraw(canvas: Canvas) {
			val bitmap = getter.bitmap
			if (bitmap == null) {
				canvas.drawColor(Color.WHITE)
			} else {
				val h = measuredWidth * bitmap.height / bitmap.width
				val h2 = (measuredWidth * 1.4f).toInt()
				val intRect = Paints.Rect
				intRect.set(0, 0, measuredWidth, max(h, measuredHeight).coerceAtLeast(h2))
				ImageDrawer2.DrawImage(canvas, bitmap, intRect, true)
			}
		}
	}

	private val getter: BitmapPaintGetter = BitmapPaintGetter(viewForGetter).apply {
		// Invalidates the bottom blur panel each time the image changes, so the panel is redrawn
		// over the new bitmap.
		onBitmapSet = { blur.invalidate() }
	}

	private val textTitle = TextView(context).apply {
		Paints.SetText(this, "OpenSans-Bold.ttf", 30, 0xFF000000.toInt())
		setShadowLayer(f5, 1f, 1f, 0xFFFFFFFF.toInt())
	}
	/**
	 * White copy of the title, added beneath textTitle and shifted 2 pixels up and left, so the
	 * black text gets a light offset edge.
	 */
	private val textTitleWhite = TextView(context).apply {
		Paints.SetText(this, "OpenSans-Bold.ttf", 30, 0xFFFFFFFF.toInt())
		setShadowLayer(f5, 1f, 1f, 0xFFFFFFFF.toInt())
	}
	private val button = UIButtonGradientBig(context).apply {
		id = 1001
		click {
			// Tracking uses the page being left, before the increment. On the fifth page (index
			// 4), currentPage becomes 5 and callbacks runs instead of initPage, which leaves
			// currentPage at pagesCount.
			sendCustomTrackingAction(getInAppUrl(), "${getPrefix(currentPage)}title", "next");
			++currentPage
			if (currentPage >= pagesCount)
				callbacks()
			else
				initPage(currentPage)
		}
	}
	private val textSkip = TextView(context).apply {
		id = 1000
		Paints.SetText(this, "OpenSans-Regular.ttf", 16, 0xFF613BFE.toInt())
		setShadowLayer(f8, 0f, 0f, 0xAAFFFFFF.toInt())
		setPadding(0, d10, 0, d10)
		gravity = Gravity.CENTER
		background = DrawableUtils.Ripple(0, 0xAAFFFFFF.toInt(), d5)
		click {
			sendCustomTrackingAction(getInAppUrl(), "${getPrefix(currentPage)}title", "skip");
			callbacks()
		}
	}
	private val blur = UIBlur(context)
	private val blurGradient = View(context).apply {
		background = GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM,
			intArrayOf(
				colorWithAlpha(Color.WHITE, 0),
				Color.WHITE
			)
		)
	}

	private var currentPage = 0

	init {
		addView(viewForGetter, LPR.create().get())

		addView(
			textTitleWhite,
			LPR.createMW()
				.margins(
					d30, getOffset(TopLayout.Panel) + (if (AppConst.isLowAspect) 0 else d30), d50
				)
				.get()
		)
		textTitleWhite.translationY = -2f
		textTitleWhite.translationX = -2f

		addView(
			textTitle,
			LPR.createMW()
				.margins(
					d30, getOffset(TopLayout.Panel) + (if (AppConst.isLowAspect) 0 else d30), d50
				)
				.get()
		)

		// The blur and gradient panels share one height, covering the button's bottom margin, the
		// button itself and d10 above it, so the fade to white sits behind the buttons.
		addView(
			blur,
			LPR.create(d45 + Display.bottomPadding + UIButtonGradientBig.height + d10)
				.bottom()
				.get()
		)
		addView(
			blurGradient,
			LPR.create(d45 + Display.bottomPadding + UIButtonGradientBig.height + d10)
				.bottom()
				.get()
		)

		addView(
			textSkip,
			LPR.create(d40)
				.bottom()
				.margins(d16, 0, d16, d5 + Display.bottomPadding)
				.get()
		)

		addView(
			button,
			LPR.createMW()
				.bottom()
				.margins(d16, 0, d16, d45 + Display.bottomPadding)
				.get()
		)

		initPage(currentPage)

		// Preload the images of the following pages
		postDelayed(
			{
				// Covers pages 2 through 5; the image for page 1 is already requested by
				// initPage(0), since getPrefix adds one to the index.
				for (i in 2..pagesCount) {
					ResourceHelper.checkBitmap("start_screen_${i}_img")
				}
			},
			300
		)
	}

	/**
	 * Maps the zero-based index to one-based keys; for example, page 0 gives start_screen_1_ for
	 * the img, title, text and button keys.
	 */
	private fun getPrefix(page: Int): String =
		"start_screen_${page + 1}_"

	private fun initPage(page: Int) {
		// Out-of-range pages, such as pagesCount after the last next tap, reset the image and
		// clear all texts; the skip label is set in both branches.
		if (page in 0..(pagesCount - 1)) {
			val prefix = getPrefix(page)
			getter.setResource("${prefix}img")
			textTitle.text = CharsStyler.create(getStr("${prefix}title"))
				.append("\n\n")
				.append(
					getStr("${prefix}text"),
					16,
					"OpenSans-Regular.ttf",
					0xBB000000.toInt()
				)
				.get()
			textTitleWhite.text = CharsStyler.create(getStr("${prefix}title"))
				.append("\n\n")
				.append(
					getStr("${prefix}text"),
					16,
					"OpenSans-Regular.ttf",
					Color.WHITE
				)
				.get()
			button.text = getStr("${prefix}button")
			blur.invalidate()
		} else {
			getter.reset()
			textTitle.text = ""
			textTitleWhite.text = ""
			button.text = ""
			blur.invalidate()
		}
		textSkip.text = Html.fromHtml("<u>${getStr("start_screen_skip_button")}</u>")
	}

	override fun getScreenBottomLayout(): BottomLayout =
		BottomLayout.Bottom

	override fun getBottomBarColor(): Int? =
		Color.WHITE

	override fun getScreenTopLayout(): TopLayout =
		TopLayout.Top

	override fun getTopBarColor(): Int? =
		Color.WHITE

	override fun getTopBarForegroundColor(): Int? =
		Color.BLACK

	override fun handle(event: Int, data: Any?) {
		super.handle(event, data)
		// On a translation OK event, the current page is rebuilt so its strings are read again.
		if (RequestAppTranslation.hasOKEvent(event)) {
			initPage(currentPage)
		}
	}

	override fun hasSupportButton() =
		false

	override fun getInAppUrl() =
		"/login/onboard"

	override fun getTitle(): CharSequence? =
		""
}
