/*
 * Shows a horizontal gallery of status cards built from the "statuses" list given to setData, with
 * a dot indicator, a QR button and an alert text below it. setData stores the list, rebuilds the
 * pages when the list changes and jumps to the status whose id matches the given card id. Page
 * changes go through onPageSelected, which switches between the button and the text and reports
 * the status id. Scroll progress is kept in position and positionOffset and painted by
 * drawIndicator. Card views are recycled through the activity's mapViewCache between destroyItem
 * and instantiateItem, and two invisible side views page left and right on tap.
 */
package com.session.mlm_privilege.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.session.core.UIButtonGradientSmall
import com.session.core.runUrl
import com.session.core.drawable.icon
import com.session.core.extensions.click
import com.session.core.extensions.displayWidth
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.invisible
import com.session.core.extensions.visible
import com.session.core.ui.UIViewPager
import com.session.core.utils.PaintsSessia
import com.garraria.AbstractActivity
import com.garraria.ArgumentHasher
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.int_
import com.garraria.updater.list
import com.garraria.updater.string

class UIItemMlmPrivilegeGallery(context: Context) : RelativeLayout(context), IListRequest.HeaderAware {

    private val pager = UIViewPager(context)
    private val buttonShowQR = UIButtonGradientSmall(context).also {
        it.strokeWidth = RealSizes.floatSize1
        it.setStrokeColor(0xFF613BFE.toInt())
        it.setMinWidth(RealSizes.intSize150)
        val string = chars().text(getStr("mlm_privilege_show_qr")).text("  ")
        it.setText(string.icon(it, RealSizes.intSize16, RealSizes.intSize16, "ic_tab_qr_svg"))
        it.click {
            // Uses the status under the pager's current page; a status without "card_number" makes
            // the tap do nothing.
            listOfStatuses?.getOrNull(pager.currentItem)?.let {
                val card_number = it.string("card_number") ?: return@click
                runUrl("/qr/any/$card_number")
            }
        }
    }
    private val textInfo = TextView(context).also {
        PaintsSessia.SetAccentBlue(it, 16)
        it.gravity = Gravity.CENTER
    }

    /**
     * Receives the "id" of a newly selected status, but only after the first selection (see
     * selectedPage).
     */
    var onSelectStatusId: ((Int)->Unit)? = null

    /**
     * Last page index and fraction from onPageScrolled; drawIndicator reads both to place the
     * moving dot and blend its color.
     */
    private var position = 0
    private var positionOffset = 0f

    /**
     * Paints nothing itself and forwards onDraw to drawIndicator. measuredWidth inside
     * drawIndicator is therefore the gallery's width, not this view's.
     */
    private val viewDraw = object: View(context) {
        override fun onDraw(canvas: Canvas) { drawIndicator(canvas) }
    }

    private fun drawIndicator(canvas: Canvas) {
        val items = listOfStatuses ?: return
        val count = items.size
        val rect = Paints.RectF
        rect.set(0f, 0f, size, size)
        // The visible dot window is maxWidth wide and centered in the gallery; dots outside [left,
        // right] are skipped.
        val left = (measuredWidth - maxWidth) / 2
        val right = left + maxWidth
        canvas.save()
        // With offset 12, size 6 and maxWidth 108, three statuses give sumWidth 30, so the row
        // fits and is simply centered. Eleven statuses give 126, so the row scrolls.
        val sumWidth = (count - 1) * offset + size
        val allInPart = maxWidth < sumWidth
        // When the row scrolls, the start is shifted so the current dot, moved by
        // offset*(position+positionOffset), lands on the gallery's center line.
        var cx = if (allInPart) measuredWidth / 2 - ((position * offset) + (offset * positionOffset)) else
            (measuredWidth - sumWidth) / 2f
        // Moves the origin to the first dot's left edge, at the bottom of viewDraw. The outer save
        // is undone by the final restore.
        canvas.translate(cx, viewDraw.measuredHeight - size)
        canvas.save()

        // Blend the colors of the current and next status, capped in brightness
        var blended = 0xFF9266E4.toInt()
        // colorTo is the current status and colorFrom the next. A missing or unparseable "color"
        // falls back to the default purple.
        val colorSelected = try {
            val colorTo = items.getOrNull(position)?.string("color")?.let {
                try { Color.parseColor(it) } catch (e: Throwable) { null }
            } ?: 0xFF613BFE.toInt()

            val colorFrom = items.getOrNull(position + 1)?.string("color")?.let {
                try { Color.parseColor(it) } catch (e: Throwable) { null }
            } ?: 0xFF613BFE.toInt()

            // Linear blend per channel. At positionOffset 0.5, a red of 0x00 toward 0xFF gives
            // 127.
            blended = Color.argb(255,
                Color.red(colorTo) + ((Color.red(colorFrom) - Color.red(colorTo)) * positionOffset).toInt(),
                Color.green(colorTo) + ((Color.green(colorFrom) - Color.green(colorTo)) * positionOffset).toInt(),
                Color.blue(colorTo) + ((Color.blue(colorFrom) - Color.blue(colorTo)) * positionOffset).toInt()
            )

            Color.colorToHSV(blended, currentHSV)
            // Caps HSV value at 0.65 so a light status color still stands out against the grey
            // dots.
            currentHSV[2] = currentHSV[2].coerceAtMost(0.65f)
            Color.HSVToColor(currentHSV)
        } catch (e: Throwable) {
            Logger.send("ErrorCircle", e, null)
            // On failure the uncapped blend, or the initial purple, is used.
            blended
        }

        Paints.FillPaint.color = 0xFFDDDDDD.toInt()
        var i = 0

        while (i < count) {

            // Dots close to the visible edges shrink
            if (left <= cx && cx <= right) {
                // Distances of this dot's left edge from the window edges.
                val dleft = Math.abs(cx - left)
                val dright = Math.abs(cx - right)

                // Only in scrolling mode, a dot within boardDelta of an edge shrinks around its
                // center. k runs from halfsize at the edge, giving zero size, to 0 at boardDelta,
                // giving full size. Halfway, the square spans size/4 to 3size/4.
                val cornerRadius = if (allInPart && dleft < boardDelta) {
                    val edgeRatio = dleft / boardDelta
                    val k = (1f - edgeRatio) * halfsize
                    rect.set(k, k, size - k, size - k)
                    rect.width() / 2
                } else if (allInPart && dright < boardDelta) {
                    val edgeRatio =  dright / boardDelta
                    val k = (1f - edgeRatio) * halfsize
                    rect.set(k, k, size - k, size - k)
                    rect.width() / 2
                } else {
                    rect.set(0f, 0f, size, size)
                    halfsize
                }

                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, Paints.FillPaint)
            }
            // Advances to the next dot both on the canvas and in cx, so the edge test matches the
            // drawn position.
            canvas.translate(offset, 0f)
            cx += offset

            i += 1
        }

        // Drops the per-dot translations, back to the first dot's origin, so the selected dot can
        // be placed from index 0.
        canvas.restore()
        val paint = Paints.FillPaint
        paint.color = colorSelected
        canvas.save()
        // Drawn last, at full size and on top of the grey dots. In scrolling mode this lands on
        // the center line, so the highlight stays still while the row slides.
        canvas.translate(offset * (position + positionOffset), 0f)
        rect.set(0f, 0f, size, size)
        canvas.drawRoundRect(rect, halfsize, halfsize, paint)
        canvas.restore()

        canvas.restore()
    }
    /**
     * Spacing between dot origins; boardDelta reuses it as the width of the shrinking zone at each
     * window edge.
     */
    private val offset = RealSizes.floatSize12
    private val maxWidth = RealSizes.floatSize12 * 9f
    private val boardDelta = offset
    private val size = RealSizes.floatSize6
    private val halfsize = size / 2f
    /**
     * Scratch array reused on every draw for the HSV conversion.
     */
    private val currentHSV = FloatArray(3)
    init {
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Every scroll frame updates the fraction and requests a redraw, so the indicator
                // follows the finger.
                this@UIItemMlmPrivilegeGallery.position = position
                this@UIItemMlmPrivilegeGallery.positionOffset = positionOffset
                viewDraw.invalidate()
            }

            override fun onPageSelected(position: Int) {
                this@UIItemMlmPrivilegeGallery.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        pager.adapter = object: PagerAdapter() {
            // Besides removing the page, returns a card view to the activity's per-class cache,
            // creating that set on first use. It is recycled only when the context is an
            // AbstractActivity.
            override fun destroyItem(container: View, position: Int, `object`: Any) {
                try {
                    (container as ViewPager).removeView(`object` as View)
                    val view = `object` as? MlmPrivilegeCardView
                    if (view != null) {
                        view.setOnClickListener(null)
                        val key = view::class.java
                        var cache: HashSet<Any>? = null
                        (context as? AbstractActivity)?.run {
                            cache = mapViewCache.get(key) as? HashSet<Any>
                            if (cache == null) {
                                cache = HashSet()
                                mapViewCache.put(key, cache!!)
                            }
                        }
                        cache?.add(view)
                    }
                } catch (e: Exception) {
                    Logger.send("ErrorPager", e)
                }
            }
            override fun getCount(): Int {
                return listOfStatuses?.size ?: 0
            }
            override fun getItemPosition(`object`: Any): Int {
                // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so new
                // data reaches all cards.
                return PagerAdapter.POSITION_NONE
            }
            // Reuses a cached card if one exists, removing it from the set so two pages never
            // share a view. Otherwise it creates a card, then binds the status.
            override fun instantiateItem(container: View, position: Int): Any {
                try {
                    listOfStatuses?.getOrNull(position)?.run {
                        val view =
                            (try {
                                val key = MlmPrivilegeCardView::class.java
                                val cache = (context as? AbstractActivity)?.run {
                                    (mapViewCache.get(key) as? HashSet<Any>) ?: run {
                                        HashSet<Any>().also { mapViewCache.put(key, it) }
                                    }
                                }
                                cache?.firstOrNull()?.also { cache.remove(it) }
                            } catch (e: Throwable) { null }) as MlmPrivilegeCardView? ?: MlmPrivilegeCardView(context)
                        view.setData(this)
                        (container as ViewPager).addView(view, 0)
                        return view
                    }
                } catch (e: Exception) {
                    Logger.send(e)
                }
                // Reached for a position with no status; this blank view is never added to the
                // container.
                return View(container.context)
            }
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return try {
                    view == `object`
                } catch (e: Exception) {
                    Logger.send(e)
                    false
                }
            }
        }
        addView(pager, LPR.create(heightGalleryConst).marginTop(paddingTopConst).get())
        // Keeps up to five pages on each side alive, so nearby cards are not rebound while
        // swiping.
        pager.offscreenPageLimit = 5
        pager.setPageTransformer(false) { view: View, position ->
            val scale = 1.0f - (Math.abs(position) * 0.25f)
            view.scaleX = scale
            view.scaleY = scale
            view.translationX = -position * view.measuredWidth / 3.5f
        }
        addView(
            buttonShowQR,
            LPR.create(LPR.WRAP.toInt(), LPR.WRAP.toInt()).bottom().centerH()
                .marginBottom(RealSizes.intSize10 + paddingBottomConst).get()
        )
        addView(
            textInfo,
            LPR.create(heightPanelConst)
                .bottom().centerH()
                .margins(RealSizes.intSize16, 0, RealSizes.intSize16, paddingBottomConst)
                .get()
        )
        addView(
            viewDraw, LPR.create(RealSizes.intSize30)
                .bottom().marginBottom(paddingBottomConst).get()
        )

        // Transparent tap zone over the left margin beside the centered card (xCard wide). It is
        // added after the pager so it sits above it.
        addView(
            View(context).also {
                it.click {
                    val currentItem = pager.currentItem
                    if (currentItem > 0) pager.setCurrentItem(currentItem - 1, true)
                }
            },
            LPR.create(xCard, LPR.MATCH.toInt()).get()
        )

        // Right-hand tap zone; advances unless already on the last status.
        addView(
            View(context).also {
                it.click {
                    listOfStatuses?.run {
                        val count = size
                        val currentItem = pager.currentItem
                        if (currentItem < count - 1) pager.setCurrentItem(currentItem + 1, true)
                    }
                }
            },
            LPR.create(xCard, LPR.MATCH.toInt()).right().get()
        )
    }

    /**
     * -1 until the first onPageSelected. Declared after init, so it is assigned once the init
     * block has run.
     */
    private var selectedPage = -1

    private fun onPageSelected(position: Int) {
        listOfStatuses?.getOrNull(position)?.let { item ->
            item.int_("id")?.also {
                // Skips reporting the first selection, which comes from setData, not from the
                // user.
                if (selectedPage != -1) {
                    onSelectStatusId?.invoke(it)
                }
            }
            val card_number = item.string("card_number")
            buttonShowQR.visible()
            textInfo.invisible()
            // Statuses without a card number show "alert_text" in place of the QR button.
            if (card_number == null) {
                textInfo.text = item.string("alert_text") ?: ""
                buttonShowQR.invisible()
                textInfo.visible()
            }
        }
        selectedPage = position
    }

    private var listOfStatuses: ArrayList<DataResultDynamic.DataItemDynamic>? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is ignored and replaced with one built from heightConst.
        super.onMeasure(widthMeasureSpec, getMeasureSpec(heightConst))
    }

    fun setData(card_id: Int?, result: DataResultDynamic?) {
        val list  = result?.list("statuses")
        // Compares ArgumentHasher values rather than references, so a new list with equal content
        // does not rebuild pages.
        val listChanged = ArgumentHasher.Get(list) != ArgumentHasher.Get(listOfStatuses)
        if (listChanged) {
            listOfStatuses = list
            pager.adapter?.notifyDataSetChanged()
        }
        // indexOfFirst yields -1 when no id matches, and ViewPager clamps a negative item to 0. A
        // null list gives 0.
        val position = listOfStatuses?.indexOfFirst { it.int_("id") == card_id } ?: 0
        if (selectedPage != position) {
            pager.setCurrentItem(position, false)
        }
        // setCurrentItem may already have fired onPageSelected through the listener. This call
        // covers an unchanged index after new data, or a first page that never fired.
        if (listChanged || selectedPage != pager.currentItem) {
            onPageSelected(pager.currentItem)
        }
        viewDraw.invalidate()
    }

    companion object {
        private val paddingTopConst = RealSizes.intSize16
        private val paddingBottomConst = RealSizes.intSize5
        /**
         * Lazy so displayWidth is read on first use. With a 1080 px display: gallery height 486,
         * card width 826, xCard 127.
         */
        val heightGalleryConst by lazy { (displayWidth * 0.45).toInt() }
        val aspectCard = 1.7f
        val heightCard by lazy { heightGalleryConst }
        val widthCard by lazy { (heightCard * aspectCard).toInt() }
        val xCard by lazy { (displayWidth - widthCard) / 2 }
        val heightPanelConst = RealSizes.intSize55
        val heightConst by lazy {
            paddingTopConst + heightGalleryConst + heightPanelConst + paddingBottomConst
        }
    }

    /**
     * Tells the IListRequest.HeaderAware contract that this item is a header.
     */
    override fun isHeader(): Boolean {
        return true
    }
}
