/*
 * Draws a white list row with up to three overlapping round friend avatars, a text line about
 * friends who ordered from the store, and thin grey separators at the top and bottom, and opens
 * the store's friends page on tap. setData builds the text layout and one BitmapPaintGetter per
 * avatar, onMeasure takes its height from that text layout, and onDraw paints the avatars left to
 * right and then the text just after the last one.
 */
package com.session.market.ui.store.card

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.click
import com.session.core.extensions.displayWidth
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.wrap
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.runUrl
import com.garraria.CharsStyler
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.strings.TextUtils2
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic

class UIItemStoreCardFriends(context: Context)
	:BaseSimpleViewItem<DataItemStoreCardFriends>(context)
{
	/**
	 * Stays null when the data has no count, and then onMeasure uses the minimum height and onDraw
	 * skips the text.
	 */
	private var slDesc: StaticLayoutWrapper? = null;

	class FriendItem(val getter: BitmapPaintGetter)

	companion object
	{
		private var path: Path? = null;

		private const val MAX_NUMBER_OF_ICONS = 3
	}

	private val listFriends = arrayListOf<FriendItem>()

	init
	{
		setWillNotDraw(false)
		setBackgroundColor(Color.WHITE)

		// The storeId is read from the data current at click time, not at construction.
		click {
			"/friends/store/${this@UIItemStoreCardFriends.getData().storeId}".runUrl()
		}
	}

	override fun onDraw(canvas: Canvas)
	{
		super.onDraw(canvas)

		val SIZE = RealSizes.d25
		val SIZE_F = SIZE / 2F
		// One unit is taken off each side so the white circle drawn behind the photo shows as a
		// thin ring around it.
		val SIZE_PADDED = SIZE - RealSizes.d1 - RealSizes.d1
		val SIZE_F_PADDED = SIZE_PADDED.toFloat()
		val SIZE_F_PADDED_half = SIZE_F_PADDED / 2F

		val PADDING = RealSizes.d20
		val DIVIDE = RealSizes.d15

		// Centres the avatar row vertically in the measured height.
		val top = (measuredHeight - SIZE) / 2

		run {
			val FillPaint = Paints.FillPaint
			FillPaint.setColor(Color.WHITE)

			var left = PADDING
			for (it in listFriends) {
				val right = left + SIZE
				Paints.RectF.set(left.toFloat(), top.toFloat(), right.toFloat(), (top + SIZE).toFloat())

				canvas.drawRoundRect(Paints.RectF, SIZE_F, SIZE_F, FillPaint)
				val bitmap = it.getter.getBitmap();
				if (bitmap != null) {
					// Rounded clip for the avatar, built once and shared by all instances
					var path = path;
					if (path == null) {
						path = Path()
						Paints.RectF.set(0F, 0F, SIZE_F_PADDED, SIZE_F_PADDED)
						path.addRoundRect(Paints.RectF, SIZE_F_PADDED_half, SIZE_F_PADDED_half, Path.Direction.CCW)
						UIItemStoreCardFriends.path = path
					}

					canvas.save();
					canvas.translate((left + RealSizes.d1).toFloat(), (top + RealSizes.d1).toFloat())
					canvas.clipPath(path)
					Paints.Rect.set(0, 0, SIZE_PADDED, SIZE_PADDED)
					ImageDrawer2.DrawImage(canvas, bitmap, Paints.Rect, true)
					canvas.restore();
				}

				// The step is DIVIDE (d15) while each avatar is SIZE (d25) wide, so each avatar
				// overlaps the previous one by d10.
				left += DIVIDE
			}
		}

		val slDesc = this.slDesc
		if (slDesc != null) {

			// The last avatar's right edge is PADDING + DIVIDE×(n−1) + SIZE, and f16 is added as a
			// gap, so with 3 friends the text starts at d20 + d30 + d25 + f16.
			val fl = PADDING + SIZE + RealSizes.f16 + (DIVIDE * (listFriends.size - 1))
			canvas.save()
			canvas.translate(fl, (measuredHeight - slDesc.height) / 2F)
			slDesc.draw(canvas)
			canvas.restore()
		}

		run {
			val _20 = RealSizes.d20
			val _1 = RealSizes.d1

			val paint = Paints.FillPaint
			paint.color = 0xFFEEEEEE.toInt()
			// Both lines are one unit thick and inset d20 from the left and right edges.
			Paints.Rect.set(_20, 0, measuredWidth - _20, _1)
			canvas.drawRect(Paints.Rect, paint)
			Paints.Rect.set(_20, measuredHeight - _1, measuredWidth - _20, measuredHeight)
			canvas.drawRect(Paints.Rect, paint)
		}
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
	{
		val height = slDesc?.height
		val _40 = RealSizes.d40

		// The height is the text height plus d10, raised to d40 if smaller, or exactly d40 when
		// there is no text, and the width spec is passed through unchanged.
		super.onMeasure(widthMeasureSpec, (height?.let { (it + RealSizes.d10).coerceAtLeast(_40) } ?: _40).getMeasureSpec())
	}

	override fun setData(data: DataItemStoreCardFriends)
	{
		if (data.count != null) {
			val str = if (data.count == 1)
				getStr("shop_card_1_made_order")
			else
				getStr("shop_card_n_made_order")

			// Only friends beyond the three shown get a bold prefix: a count of 5 gives "+2"
			// followed by the plural word for 2, a count of 150 shows "100+", and a count of 3 or
			// less shows no prefix.
			val second = data.count!! - MAX_NUMBER_OF_ICONS
			val cs = CharsStyler.create()
			if (second > 0) {
				cs.appendBold(((if (second > 100) "100+" else "+$second")
						+ " " + TextUtils2.plurals(second, "friend_1x", "friend_2x", "friend_5x") + " "))
			}
			cs.append(str)

			// The text is wrapped to the display width minus d100.
			slDesc = wrap(Paints.GetSL(cs.get(), displayWidth - RealSizes.d100, "OpenSans-Regular.ttf", 14, Color.BLACK))
		} else {
			slDesc = null
		}

		// destroy is called on each old getter before the list is replaced, so no stale getter
		// remains attached to this view.
		for (it in listFriends) {
			it.getter.destroy()
		}

		listFriends.clear()
		// Only the first three entries are used, and any entry that is not a DataResultDynamic is
		// dropped, so fewer than three avatars may be drawn.
		listFriends.addAll(data.friends.take(MAX_NUMBER_OF_ICONS).mapNotNull {
			val it = it as? DataResultDynamic ?: return@mapNotNull null

			val photo = it.getString(null, "photo")
			val fullName = it.getString(null, "fio")
			val link = BitmapPaintGetter(this@UIItemStoreCardFriends).setUserPhoto(photo, fullName);
			FriendItem(link)
		})

		invalidate()
	}
}
