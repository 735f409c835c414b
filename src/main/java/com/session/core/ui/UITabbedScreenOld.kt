/*
 * Keeps a ViewPager and a row of UITextTab views in step. setTabs builds every page view up front
 * into viewCacheArray, and the pager adapter serves those same instances. The title, icon, child
 * and tab-view lookups read that array at selectedPage. A page change updates selectedPage, may
 * notify the nav shell and re-highlights the tabs, while a tab click moves the pager. Old tab
 * views are parked in the activity's mapViewCache, and UITextTab views are taken back from it when
 * the tabs are rebuilt.
 */
package com.session.core.ui

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.session.core.data.DataTab
import com.session.core.extensions.getChildren
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.IScreenHasChild
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.OnDelayedClick
import com.garraria.AbstractActivity
import com.garraria.Logger
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import kotlin.math.abs

abstract class UITabbedScreenOld @JvmOverloads constructor(context: Context, tabs: ArrayList<DataTab> = ArrayList()) : BaseScreen(context), IScreenHasChild {
	val pager: UIViewPager = UIViewPager(context)

	internal val linearTabs: LinearLayout = LinearLayout(context)
	internal var selectedPage: Int = 0

	private lateinit var tabs: ArrayList<DataTab>

	/**
	 * Index equals the pager position. Every view is created once in setTabs, not on demand.
	 */
	internal lateinit var viewCacheArray: Array<View>

	override fun getTopbarBackgroundOffset(): Int = UIShell.tabsHeight

	override val screenChild: BaseScreen?
		get(){
			// This is null when the selected page is out of range or its view is not a BaseScreen.
			return viewCacheArray.getOrNull(selectedPage) as? BaseScreen
		}

	init {
		pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

			}

			override fun onPageSelected(position: Int) {
				selectedPage = position

				// The nav shell is told only when the new page's view is a BaseScreen.
				if (screenChild != null)
					searchNavShell(this@UITabbedScreenOld)?.onNavigateToView()

				try {
					selectTab(position)
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}

			override fun onPageScrollStateChanged(state: Int) {

			}
		})

		// The pager gets a top margin of tabsHeight, so it starts below the tab row. The tab row
		// takes that height at the top.
		this.addView(pager, LPR.create().marginTop(UIShell.tabsHeight).get())
		this.addView(linearTabs, LPR.create(UIShell.tabsHeight).get())

		// This runs on every construction. An empty list gets a placeholder tab, so tabs and
		// viewCacheArray are set unless setTabs throws.
		this.setTabs(tabs)
	}

	override fun getTitle(): CharSequence? =
		getTitle(selectedPage)

	override fun getIcons(): ArrayList<DataShellIcon>? =
		getIcons(selectedPage)

	private fun getTitle(page: Int): CharSequence? {
		return try {
			val view = viewCacheArray.getOrNull(page) ?: return null

			(view as? IScreen)?.title
		} catch (e: Exception) {
			e.printStackTrace()
			null
		}
	}

	private fun getIcons(page: Int): ArrayList<DataShellIcon>? {
		val view = viewCacheArray.getOrNull(page) ?: return null

		val icons = ArrayList<DataShellIcon>()

		if (view is IScreen)
			view.icons?.let { icons.addAll(it) }

		return icons
	}


	/**
	 * This returns null for an index past the row or for a child that is not a UITextTab.
	 */
	fun getUITextTab(page: Int) = linearTabs.getChildAt(page) as? UITextTab

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()

		selectTab(selectedPage)

		// The shell icons are reset on attach only when the selected page filters.
		if (viewCacheArray.getOrNull(selectedPage) is IScreenFilter)
			searchNavShell(this)?.setupIcons()
	}

	protected fun finalize() {
		viewCacheArray = emptyArray()
		tabs.clear()

		pager.clearOnPageChangeListeners()
		pager.adapter = null
	}

	fun getTabView(page: Int? = null): View? {
		return viewCacheArray.getOrNull(page ?: selectedPage)
	}

	/**
	 * Unselected tabs fade by their distance from the page. For page 1 of 4, tabs 0 and 2 get
	 * factor 1, tab 3 gets factor 2, and tab 1 is highlighted.
	 */
	open fun selectTab(page: Int) {
		val count = linearTabs.childCount

		if (count > 0)
			for (i in 0 until count) {
				if (page != i)
					(linearTabs.getChildAt(i) as? UITextTab)?.highlight(false, abs(page - i))
			}

		(linearTabs.getChildAt(page) as? UITextTab)?.highlight(true, 0)
	}

	fun setTabs(tabs: ArrayList<DataTab>) {
		try {
			// The placeholder tab is added to the caller's own list.
			if (tabs.isEmpty()){
				tabs.add(DataTab().apply {
					text = ""
					creator = { context ->
						View(context)
					}
				})
			}

			this.tabs = tabs

			this.viewCacheArray = Array(tabs.size) {
				// A tab without a creator throws here. The outer catch then stops setTabs before
				// the adapter and tab row are rebuilt.
				tabs[it].creator!!.invoke(context)
			}

			pager.adapter = object : PagerAdapter() {
				override fun getCount(): Int {
					return tabs.size
				}

				override fun destroyItem(collection: View, position: Int, view: Any) {
					try {
						(collection as ViewPager).removeView(view as View)
					} catch (e: Exception) {
						Logger.send("ErrorPager", e)
					}
				}

				override fun isViewFromObject(view: View, `object`: Any): Boolean {
					try {
						return view == `object`
					} catch (e: Exception) {
						Logger.send(e)
					}
					return false
				}
				override fun instantiateItem(collection: View, position: Int): Any {
					try {
						// The cached instance itself is the page key, so isViewFromObject's
						// equality check matches it.
						val view = viewCacheArray[position]
						(collection as ViewPager).addView(view, 0)

						return view
					} catch (e: Exception) {
						Logger.send(e)
					}
					return View(collection.context)
				}
			}

			// выключаем кликабельность старых кнопок
			linearTabs.getChildren().forEach { it.isClickable = false }

			val context = this.context

			var i = 0

			// old tab views are removed and put into the activity's view cache for reuse
			while (i < linearTabs.childCount) {
				val it = linearTabs.getChildAt(i)
				if (it != null) {
					// The post-decrement and the i++ below keep i on the same slot, so every child
					// is removed. The loop ends with i back at 0, and the tab loop reuses i as its
					// index.
					linearTabs.removeViewAt(i--)

					(context as? AbstractActivity)?.let { activity ->
						val clazz = it.javaClass
						var set = activity.mapViewCache[clazz]

						if (set == null || set !is HashSet<*>) {
							set = HashSet<View>()

							activity.mapViewCache[clazz] = set
						}

						(set as HashSet<View>).add(it)
					}
				}

				i++
			}

			tabs.forEach { tab ->
				val view = try {
					val set = (context as? AbstractActivity)?.let {
						val cls = UITextTab::class.java
						var set = it.mapViewCache[cls]

						if (set == null || set !is HashSet<*>) {
							set = HashSet<View>()

							it.mapViewCache[cls] = set
						}

						set as HashSet<Any?>
					}

					// An arbitrary cached UITextTab is taken and removed from the set, so two tabs
					// never share one view. If none is cached, a new one is made.
					set?.elementAtOrNull(0)?.also {
						set?.remove(it)
					}
				} catch (e: Throwable){
					null
				} as UITextTab? ?: UITextTab(context)

				view.setData(tab.text)

				this.linearTabs.addView(view, LPL.create().weight(1f).get())

				// selectedPage is not reset, so the new tabs are highlighted relative to the
				// previous selection.
				if (i != selectedPage)
					view.highlight(false, abs(selectedPage - i))
				else
					view.highlight(true, 0)

				view.setOnClickListener(object : OnDelayedClick() {
					override fun onDelayClick() {
						// The position is looked up at click time as the first index equal to this
						// tab.
						val it = tabs.indexOf(tab)

						try {
							// Passing false jumps straight to the page without a smooth scroll.
							pager.setCurrentItem(it, false)
						} catch (e: Exception) {
							Logger.send(e)
						}
					}
				})

				i++
			}
		}catch (e: Exception){
			e.printStackTrace()
		}
	}

}
