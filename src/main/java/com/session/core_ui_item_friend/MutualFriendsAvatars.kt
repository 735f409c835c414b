/*
 * Draws a row of overlapping circular avatars of mutual friends followed by a "+N" counter, or a
 * centred "no mutual friends" text when the total is zero. Assigning data destroys the previous
 * avatar loaders, creates one loader per friend and builds the counter layout once, so draw only
 * reads cached state. calculateHeight sets the row height to a third of a width. draw sizes,
 * centres and clips the avatars from that height and the width it receives.
 */
package com.session.core_ui_item_friend

import android.graphics.Canvas
import android.text.Layout
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.notEmpty
import com.session.core.extensions.setWH
import com.session.core.extensions.str
import com.session.core.extensions.wrap
import com.session.core.utils.FormatHelper
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import kotlin.math.min

class MutualFriendsAvatars(private val parent: UIItemFriend) {

    /**
     * The setter compares hash codes, so assigning content equal to the current data, or null over
     * null, keeps the existing loaders and counter.
     */
    var data: DataMutualFriends? = null
        set(value) {
            // Same content as before: nothing to rebuild
            if (field?.hashCode() == value?.hashCode()) return
            field = value
            // Old loaders are destroyed and removed before one loader is added per friend of the
            // new value.
            listPeopleBitmaps.forEach { it.destroy() }
            listPeopleBitmaps.clear()
            value?.friends?.forEach { friend ->
                listPeopleBitmaps.add(
                    BitmapPaintGetter(parent).setUserPhoto(
                        friend.photo?.notEmpty()
                            ?.createImageUrl(ImageQualitySettings.MINI_TILES_1x1_PRESET),
                        friend.name,
                        friend.surname
                    )
                )
            }
            // Either "no mutual friends" or "+N" for the friends without an avatar
            slPlus = if (value?.total == 0) {
                wrap(
                    Paints.GetSL(
                        "no_mutual_friends".str,
                        Layout.Alignment.ALIGN_CENTER,
                        "OpenSans-SemiBold.ttf",
                        12,
                        0xFF999999.toInt()
                    )
                )
            } else if (value != null && value.total > listPeopleBitmaps.size) {
                // With total 12 and 3 avatars, the counter reads "+9" at size 14, while a
                // difference of 150 uses size 12. When total does not exceed the avatar count, or
                // value is null, slPlus stays null.
                val dif = value.total - listPeopleBitmaps.size
                wrap(
                    Paints.GetSL(
                        "+${FormatHelper.formatCounter(dif)}",
                        "OpenSans-SemiBold.ttf",
                        if (dif <= 99) 14 else 12,
                        0xFF999999.toInt()
                    )
                )
            } else null
        }
    private var slPlus: StaticLayoutWrapper? = null
    /**
     * d40 stays the height until calculateHeight is called.
     */
    var height: Int = RealSizes.d40
        private set
    private val listPeopleBitmaps = arrayListOf<BitmapPaintGetter>()

    /**
     * A width of 300 gives a height of 100.
     */
    fun calculateHeight(w: Int) {
        height = w / 3
    }

    fun draw(canvas: Canvas, yLine: Int, _w: Int) {
        val height = this.height
        with(canvas) {
            // With no avatars, only slPlus is drawn, without the avatar layout.
            if (listPeopleBitmaps.isNotEmpty()) {
                val w = _w.toFloat()
                // The avatar side is bounded by both the height and the width, e.g. height 100 and
                // width 300 give min(100, 88) = 88.
                val size = min(height, (w / 3.4f).toInt())
                val sizeHalf = size / 2f
                val sizeMargin = RealSizes.d2
                // Avatars overlap by a third of their size
                val widthStep = size * 2f / 3f
                val margin = RealSizes.d2 + RealSizes.d2

                // The image rect is inset by d2 on every side, so a grey ring shows around each
                // photo.
                val s = size - margin
                // Centres the avatars vertically within the row.
                val top = yLine + (height - size) / 2
                // Counter text longer than three characters gets the smaller left gap of d13
                // instead of d16.
                val plusMarginL =
                    if ((slPlus?.staticLayout?.text?.length ?: 0) > 3) RealSizes.d13 else RealSizes.d16
                // The total row width is one step per avatar plus either the counter and its gap
                // or, without a counter, the last avatar's uncovered third. With 3 avatars of 88,
                // that is 176 + 29 = 205, so x0 = (300 - 205) / 2 = 47.5 for width 300.
                val x0 = (w - (widthStep * listPeopleBitmaps.size +
                        (slPlus?.let { it.width + plusMarginL } ?: (size - widthStep).toInt()))
                        ) / 2f

                // A row wider than the view starts at f2 instead of a negative x.
                val x = x0.coerceAtLeast(RealSizes.f2)

                Paints.FillPaint.color = 0xFFF2F2F2.toInt()
                val rect = Paints.Rect
                rect.setWH(
                    x + sizeMargin,
                    top + sizeMargin,
                    s,
                    s
                )
                // The clip path and both rects are built once at the first avatar's position, and
                // the canvas translation moves them for each following avatar.
                val pathCircle = Paints.ClipCircle(rect)
                var offsetX = 0f
                Paints.RectF.setWH(x, top, size, size)

                // This save pairs with the final restore, which undoes all the translations made
                // by the loop.
                save()

                listPeopleBitmaps.forEach { bitmapGetter ->
                    drawRoundRect(Paints.RectF, sizeHalf, sizeHalf, Paints.FillPaint)
                    bitmapGetter.bitmap?.let {
                        save()
                        clipPath(pathCircle)
                        ImageDrawer2.DrawImage(canvas, it, Paints.Rect, true)
                        restore()
                    }
                    // offsetX records the total shift so the counter's remaining width can be
                    // computed.
                    offsetX += widthStep
                    translate(widthStep, 0f)
                }

                // The canvas is still translated by offsetX here, so the counter sits plusMarginL
                // after the last step, and its width is whatever is left of w.
                slPlus?.draw(
                    canvas,
                    (x + plusMarginL).toInt(),
                    yLine,
                    height,
                    (w - offsetX - x - plusMarginL - sizeMargin).toInt()
                )
                restore()
            } else slPlus?.draw(canvas, _w / 2, yLine, height)
        }
    }
}
