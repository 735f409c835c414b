/*
 * A pager of receipt media pages with a dot indicator below it and a delete button in the
 * top-right corner. The adapter field is a plain list of page views, not a PagerAdapter. Every
 * change to that list is followed by setupAdapter, which builds a fresh PagerAdapter over the list
 * and refreshes the indicator. The page built from firstItem can never be deleted: the delete
 * button is hidden on page 0, and the delete handler returns early there. getItems returns the
 * media of the remaining pages in order.
 */
package com.session.add_receipt

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.session.core.R
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.click
import com.session.core.extensions.displayWidth
import com.session.core.extensions.gone
import com.session.core.extensions.removeFromParent
import com.session.core.extensions.visible
import com.session.core.ui.UIViewPager
import com.garraria.Logger
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPR

@SuppressLint("ResourceType")
open class UIItemAttachGroup(context: Context, private val firstItem: ReceiptMedia) : RelativeLayout(context) {
    /**
     * The list is seeded with the page for firstItem. Removal never touches index 0, so the list
     * is never empty, and its first entry is always that page.
     */
    val adapter = arrayListOf<UIItemPageAttach>().apply {
        add(UIItemPageAttach(context).apply {
            data = firstItem
        })
    }
    val uiViewPager = UIViewPager(context).apply {
        // Fixed ids let the indicator be placed with below(uiViewPager.id) inside this
        // RelativeLayout.
        id = 1
        pageMargin = 0
    }
    private val uiPoints = PageIndicatorView(uiViewPager).apply {
        id = 2
    }
    val deleteView = ImageView(context).apply {
        setPadding(RealSizes.d16 , RealSizes.d16 , RealSizes.d16 , RealSizes.d16 )
        scaleType = ImageView.ScaleType.FIT_CENTER
        setImageResource(R.drawable.ic_close_white_24dp)
        setBackgroundColor(0x44000000)
        click {
            DialogMessage.showDeleteDialog(context) {
                // The first page is protected even if the dialog was opened from it.
                if (uiViewPager.currentItem == 0) {
                    return@showDeleteDialog
                }
                //серьезное удаление
                val position = uiViewPager.currentItem
                // Example: with three pages and page 2 selected, removal leaves two pages and
                // selects min(2, 1) = 1. onPageChanged is called directly so that the delete
                // button follows the new position.
                adapter.removeAt(position)
                setupAdapter()
                uiViewPager.setCurrentItem(Math.min(position, adapter.size - 1), false)
                onPageChanged(uiViewPager.currentItem)
            }
        }
    }

    init {
        // The initial height uses ScreenUtils.getW(), but setupAdapter resets it from displayWidth
        // on every rebuild.
        addView(uiViewPager, LPR.create((ScreenUtils.getW() * 0.75F).toInt()).get())
        addView(uiPoints, LPR.create(PageIndicatorView.heightPoints).below(uiViewPager.id).get())
        uiViewPager.setBackgroundColor(0xfff5faff.toInt())

        addView(deleteView, LPR.create(RealSizes.d60, RealSizes.d60).right().get())


        uiViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                onPageChanged(position)
            }
        })
        setupAdapter()
        // This applies the page-0 state at start, which hides the delete button.
        onPageChanged(0)
    }

    internal fun onPageChanged(position: Int) {
        if (position == 0) {
            gone(deleteView)
        } else {
            visible(deleteView)
        }
    }

    internal fun setupAdapter() {
        val items = getItems()
        val w = (displayWidth * 0.75f).toInt()
        uiPoints.gallery = items
        var params = uiViewPager.layoutParams as LayoutParams
        params.height = w
        uiViewPager.layoutParams = params
        uiViewPager.adapter = object : PagerAdapter() {
            // The view is removed only while it still has a parent. Errors are logged rather than
            // thrown.
            override fun destroyItem(collection: View, position: Int, view: Any) {
                try {
                    val forDef = view as View
                    if (forDef.parent != null) {
                        (collection as ViewPager).removeView(view as View)
                    }
                } catch (e: Exception) {
                    Logger.send("ErrorPager", e)
                }
            }

            override fun getCount() = adapter.size

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                try {
                    return view == obj
                } catch (e: Exception) {
                    Logger.send(e)
                }
                return false
            }

            // The same page views are reused by every PagerAdapter that setupAdapter creates. Each
            // page is detached from any old parent before it is added, because Android throws when
            // adding a view that already has a parent. On failure, an empty placeholder View is
            // returned.
            override fun instantiateItem(collection: View, position: Int): Any {
                try {
                    val uiItemPageAttach = adapter[position]
                    uiItemPageAttach.removeFromParent()
                    (collection as ViewPager).addView(uiItemPageAttach, 0)
                    return uiItemPageAttach
                } catch (e: Exception) {
                    Logger.send(e)
                }
                return View(collection.context)
            }
        }
    }

    fun addData(data: ReceiptMedia) {
        adapter.add(UIItemPageAttach(context).apply {
            this.data = data
        })
        setupAdapter()
        // The newly added page becomes the selected, last page without animation.
        uiViewPager.setCurrentItem(adapter.size-1,false)
    }

    /**
     * Pages whose data is null are skipped.
     */
    fun getItems(): List<ReceiptMedia> = adapter.mapNotNull { it.data }
}
