/*
 * Shows a product gallery as a ViewPager of UIItemMarketDetailImage pages, with a dot indicator
 * underneath. Page-scroll callbacks store position, offset and page count, then invalidate the dot
 * view. That view draws one grey dot per page and a coloured dot that slides between them. Page
 * views are pooled in the activity's mapViewCache, keyed by class: destroyItem puts removed pages
 * in, and instantiateItem takes one out before building a new one.
 */
package com.session.market.ui.store.main.showcase.detail

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.session.core.ui.UIViewPager
import com.garraria.AbstractActivity
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
class UIItemMarketDetailImages(context: Context) : BaseViewItem<DataItemMarketDetailImages>(context) {
	private val uiViewPager = UIViewPager(context)
	private val uiPoints = object : View(context) {
		private val offset = RealSizes.f12
		private val size = RealSizes.f6
		val halfsize = size / 2f

		override fun draw(canvas: Canvas) {
			super.draw(canvas)
			Paints.RectF.set(0f, 0f, size, size)
			canvas.save()
			// Moves the origin to the bottom edge and centres it by half the leftover width. With
			// width 300, offset 12, size 6 and 3 pages, the shift is (300 - 42) / 2 = 129.
			canvas.translate((measuredWidth - (offset * itemCount + size)) / 2, measuredHeight - size)
			canvas.save()
			Paints.FillPaint.color = -0x19191A
			// The grey dots step right by offset each time, and the restore below returns to the
			// row start for the active dot.
			repeat(itemCount) {
				canvas.drawRoundRect(Paints.RectF, halfsize, halfsize, Paints.FillPaint)
				canvas.translate(offset, 0f)
			}
			canvas.restore()
			Paints.FillPaint.color = -0x9EC402
			canvas.save()
			// A fractional position slides the active dot: position 1 with offset 0.5 puts it 1.5
			// steps along, halfway between the second and third dots.
			canvas.translate(offset * (position + positionOffset), 0f)
			canvas.drawRoundRect(Paints.RectF, halfsize, halfsize, Paints.FillPaint)
			canvas.restore()
			canvas.restore()
		}
	}
	private lateinit var gallery: List<DataItemMarketDetailImage>
	/**
	 * Stays 0 until the first onPageScrolled, so no dots are drawn before that.
	 */
	private var itemCount = 0
	private var position = 0
	private var positionOffset = 0f

	init {
		uiViewPager.setPageMargin(RealSizes.d0)
		// The pager height is three quarters of the screen width to fit 4:3 images, and the dot
		// strip sits below it.
		addView(uiViewPager, LPR.create((ScreenUtils.getW() * 3 / 4).toInt()).get())
		addView(uiPoints, LPR.create(heightPoints).below(uiViewPager).get())
		uiViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
				this@UIItemMarketDetailImages.position = position
				this@UIItemMarketDetailImages.positionOffset = positionOffset
				this@UIItemMarketDetailImages.itemCount = uiViewPager.adapter?.count ?: 0
				uiPoints.invalidate()
			}

			override fun onPageScrollStateChanged(state: Int) {}

			override fun onPageSelected(position: Int) {
			}

		})
	}

	override fun setData(data: DataItemMarketDetailImages) {
		gallery = data.images
		// Each bind installs a fresh adapter that reads the gallery field, which always holds the
		// latest list.
		uiViewPager.adapter = object : PagerAdapter() {
			override fun getCount() = gallery.size
			override fun isViewFromObject(view: View, obj: Any): Boolean {
				try {
					// Each page's key object is the page view itself, so identity is a plain
					// equality check.
					return view == obj
				} catch (e: Exception) {
					Logger.send(e)
					return false
				}
			}

			override fun instantiateItem(view: View, position: Int): Any {
				try {
					val image = gallery[position]
					// Take a previously cached item view from the activity's view cache, if any
					var cached: Any? = null
					try {
						val activity = view.context as? AbstractActivity
						var set: HashSet<Any>? = null
						if (activity != null) {
							set = activity.mapViewCache[UIItemMarketDetailImage::class.java] as? HashSet<Any>
							if (set == null) {
								set = HashSet()
								activity.mapViewCache[UIItemMarketDetailImage::class.java] = set
							}
						}
						if (set != null) {
							// Takes an arbitrary pooled view and removes it from the set, so no
							// two pages share one view.
							val first = set.elementAtOrNull(0)
							if (first != null) {
								set.remove(first)
								cached = first
							}
						}
					} catch (e: Throwable) {
					}
					// When the pool is empty or the cache lookup threw (such errors are
					// swallowed), a new item view is created.
					val item = cached as UIItemMarketDetailImage? ?: UIItemMarketDetailImage(view.context)
					item.setData(0, image)
					(view as ViewPager).addView(item, 0)
					return item
				} catch (e: Exception) {
					Logger.send(e)
				}
				// On failure, a blank View is returned without being added to the pager.
				return View(view.context)
			}

			override fun destroyItem(view: View, position: Int, `object`: Any) {
				try {
					// Views that are already detached are neither removed nor pooled.
					if ((`object` as View).parent != null) {
						(view as ViewPager).removeView(`object`)
						// Put the removed item view back into the activity's view cache
						val activity = view.context as? AbstractActivity
						var set: HashSet<Any>? = null
						if (activity != null) {
							// Keyed by the runtime class, which for pages built above matches the
							// key that instantiateItem reads.
							set = activity.mapViewCache[`object`.javaClass] as? HashSet<Any>
							if (set == null) {
								set = HashSet()
								activity.mapViewCache[`object`.javaClass] = set
							}
						}
						set?.add(`object`)
					}
				} catch (e: Exception) {
					Logger.send("ErrorPager", e)
				}
			}
		}
		// Jumps back to the first page without animation on every rebind.
		uiViewPager.setCurrentItem(0, false)
		// The dots are shown only when there is more than one image.
		uiPoints.visibility = if (gallery.size > 1) View.VISIBLE else View.GONE
	}


	companion object {
		@JvmField
		val heightPoints = RealSizes.d12
	}
}
