/*
 * Shows a post's gallery as a paged strip, with a PagerIndicatorView below it and optional
 * description text drawn under the indicator on a tinted background. setFiles installs a
 * GalleryPagerAdapter, sizes the pager from the gallery's fit aspect and reopens the page last
 * shown for the same files, using a static map keyed by the file sources. setData also flags the
 * panel as a list item, which adds top spacing. onMeasure forces the height from calculatedHeight,
 * and clean moves pager pages into the activity view cache.
 */
package com.session.posts.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.StaticLayout
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.extensions.getMeasureSpec
import com.session.core.interfaces.ItemAttachLocation
import com.session.core.ui.UIViewPager
import com.session.posts.data.DataItemTagGallery
import com.session.posts.getFitAspect
import com.garraria.AbstractActivity
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
class UIPanelPostGallery(context: Context) : BaseViewItem<DataItemTagGallery>(context) {

    /**
     * Set only by setData; it adds RealSizes.d10 both as the pager's top margin and to
     * calculatedHeight.
     */
    private var isItem = false
    private val uiViewPager: UIViewPager = UIViewPager(context).apply { pageMargin = RealSizes.d0 }
    private var gallery: List<DataPosts.DataPostFile>? = null
    private val lp = LPR.create(RealSizes.d200).get()
    private val uiPoints: PagerIndicatorView = PagerIndicatorView(uiViewPager)
    /**
     * Height-to-width ratio of the pager, copied from the fit aspect at the end of setFiles.
     */
    private var factorH = 1.0
    private var slDescription: StaticLayout? = null // Для хранения текста под галереей

    var galleryKey: String = ""
    @JvmField
    var onPositionChanged: ((Int) -> Unit)? = null

    companion object {
        /**
         * Shared by every panel instance; this class only adds or overwrites entries, one per
         * distinct gallery key.
         */
        @JvmField
        val mapPositions = HashMap<String, Int>()
    }

    init {
        setBackgroundColor(Color.WHITE)
        addView(uiViewPager, lp)
        addView(uiPoints, LPR.create(PagerIndicatorView.heightPoints).below(uiViewPager).get())
        uiViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // setFiles assigns galleryKey before restoring the page, so a selection fired by that
            // restore is stored under the new gallery's key.
            override fun onPageSelected(position: Int) {
                mapPositions[galleryKey] = position
                onPositionChanged?.invoke(position)
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun setData(data: DataItemTagGallery) {
        isItem = true
        setFiles(data.post, data.files, ItemAttachLocation.PostGallery, data.title)
    }

    /**
     * Drops the callback and adapter, then moves every remaining pager child into the activity's
     * view cache, using the same scheme as GalleryPagerAdapter.destroyItem.
     */
    fun clean() {
        onPositionChanged = null
        uiViewPager.adapter = null
        val vg: ViewGroup = uiViewPager
        var i = 0
        while (i < vg.childCount) {
            val v = vg.getChildAt(i)
            if (v != null) {
                vg.removeViewAt(i)
                // Removing shifts the next child into index i, so stepping back lets the i++ below
                // revisit that index.
                i--
                // Снятая view возвращается в кэш активности для повторного использования
                val viewClass = v.javaClass
                val activity = context as? AbstractActivity
                var cachedViews = activity?.mapViewCache?.get(viewClass) as? HashSet<View>
                if (activity != null && cachedViews == null) {
                    cachedViews = HashSet()
                    activity.mapViewCache[viewClass] = cachedViews
                }
                cachedViews?.add(v)
            }
            i++
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        slDescription?.let {
            // The tint runs from the indicator's top to the panel's bottom, so it covers both the
            // indicator and the text area.
            Paints.Rect.set(0, uiPoints.top, measuredWidth, measuredHeight)
            Paints.FillPaint.color = 0xFFF5FAFF.toInt()
            canvas.drawRect(Paints.Rect, Paints.FillPaint)
            canvas.save() // Сохраняем состояние канваса
            canvas.translate(
                RealSizes.f16,
                uiPoints.bottom + RealSizes.f10
            ) // Смещаем для рисования текста
            it.draw(canvas)
            canvas.restore() // Восстанавливаем состояние канваса
        }
        // Children are drawn after the tint and text, so the pager and indicator appear on top of
        // them.
        super.dispatchDraw(canvas)
    }

    val calculatedHeight: Int
        get() {
            // Example: a width of 1080 with factorH 0.75 gives 810, then the description height
            // plus RealSizes.d20, the indicator height and, for list items, RealSizes.d10 are
            // added.
            var height = ScreenUtils.getW() * factorH
            slDescription?.let {
                height += it.height + RealSizes.d20
            }
            height += PagerIndicatorView.heightPoints
            height += if (isItem) RealSizes.d10 else 0
            return height.toInt()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec passes through unchanged, and the parent's height spec is always replaced
        // by calculatedHeight.
        super.onMeasure(widthMeasureSpec, calculatedHeight.getMeasureSpec())
    }

    fun setFiles(post: DataPost, gallery: List<DataPosts.DataPostFile>, location: ItemAttachLocation, description: CharSequence?) {
        this.gallery = gallery
        uiPoints.gallery = gallery
        // The same sources in the same order give the same key, and files without src all
        // contribute an identical fragment.
        galleryKey = gallery.joinToString(separator = "_") { (it.src ?: "").hashCode().toString() }
        val fitAspect = gallery.getFitAspect()
        uiViewPager.setBackgroundColor(0xFFF5FAFF.toInt())
        uiViewPager.adapter = GalleryPagerAdapter(gallery, post, location, fitAspect)
        // isItem must already be set for the margin to apply; setData sets it before calling here.
        lp.topMargin = if (isItem) RealSizes.d10 else 0
        lp.height = (ScreenUtils.getW() * fitAspect).toInt()  // Устанавливаем высоту
        uiViewPager.layoutParams = lp
        // The remembered page is restored only if it still exists in this gallery.
        val position = mapPositions[galleryKey] ?: 0
        if ((uiViewPager.adapter?.count ?: 0) > position) {
            uiViewPager.setCurrentItem(position, false)
        }
        // The text is wrapped to the screen width minus RealSizes.d32; dispatchDraw indents it by
        // RealSizes.f16.
        if (description.isNullOrBlank()) {
            slDescription = null
        } else {
            slDescription = Paints.GetSL(
                description,
                (ScreenUtils.getW() - RealSizes.d32).toInt(),
                "OpenSans-Regular.ttf",
                16,
                Color.BLACK
            )
        }

        // calculatedHeight uses this new ratio on the next measure.
        factorH = fitAspect
    }

}
