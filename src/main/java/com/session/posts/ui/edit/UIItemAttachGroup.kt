/*
 * A swipeable group of attachment pages in the post editor. Each DataPostFile becomes a
 * UIItemPageAttach view held in the adapter list, and that list is the single source of truth:
 * items is derived from it, and every change to it is followed by setupAdapter. setupAdapter
 * resizes the pager, refreshes the indicator dots and installs a fresh PagerAdapter. Page
 * selection and page deletion both go through onPageChanged, which hides the delete button on
 * cheque pages and starts their lookup. parentScreen is found on attach and cleared on detach, so
 * group-level actions that use it do nothing while the group is detached.
 */
package com.session.posts.ui.edit

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.setPadding
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.session.core.R
import com.session.core.data.DataPosts
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.click
import com.session.core.extensions.gone
import com.session.core.extensions.removeFromParent
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.visible
import com.session.core.ui.UIViewPager
import com.session.core.ui.shell.setExcludeKeyboardCloser
import com.session.core.utils.ViewHelper
import com.session.posts.getFitAspect
import com.session.posts.isCheque
import com.session.posts.ui.PagerIndicatorView
import com.garraria.DrawableUtils
import com.garraria.Logger
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPR
import kotlin.math.min

@SuppressLint("ResourceType","ViewConstructor")
class UIItemAttachGroup (context: Context,private val dataGallery:List<DataPosts.DataPostFile>):RelativeLayout(context) {
    /**
     * Pages are built in dataGallery order, one per file; list index equals pager position because
     * instantiateItem returns these same view objects.
     */
    val adapter = ArrayList<UIItemPageAttach>().also { list ->
        list.addAll(dataGallery.map { file -> UIItemPageAttach(context).also { attach -> attach.data = file; } });
    }
    val uiViewPager = UIViewPager(context).also { pager ->
        pager.setPageMargin(0);
    };
    private val uiPoints = PagerIndicatorView(uiViewPager);
    val deleteView = ImageView(context).also { iv ->
        iv.setPadding(RealSizes.d16);
        iv.scaleType = ImageView.ScaleType.FIT_CENTER;
        iv.setImageResource(R.drawable.ic_close_white_24dp);
        iv.setBackgroundColor(0x44000000);
        iv.click {
            // With several pages only the current page is removed; deleting the last page removes
            // the whole group through the screen instead.
            DialogMessage.showDeleteDialog(context) { view ->
                if (items.size > 1) {
                    val currentItem = uiViewPager.currentItem;
                    adapter.removeAt(currentItem);
                    setupAdapter();
                    // The index is clamped after removal: with 3 pages, deleting index 2 leaves 2
                    // pages, and min(2,1) selects the new last page.
                    uiViewPager.setCurrentItem(min(currentItem,adapter.size - 1),false);
                    // Called directly so the delete button's visibility matches the newly shown
                    // page even if the pager reports no page change.
                    onPageChanged(uiViewPager.currentItem);
                }else {
                    parentScreen?.deleteAttachGroup(this@UIItemAttachGroup);
                }
            }
        };
    }
    private val btAttach = ImageView(context).also { iv ->
        iv.setPadding(RealSizes.d10);
        iv.scaleType = ImageView.ScaleType.FIT_CENTER;
        iv.setImageResource(R.drawable.ic_attach);
        iv.setBackgroundSafe(DrawableUtils.Round(-0x9090A,RealSizes.f20));
        iv.setExcludeKeyboardCloser();
        iv.click {
            parentScreen?.showAddAttachPanelFor(this@UIItemAttachGroup);
        }
    };

    /**
     * This is rebuilt from the page views on every read, so it reflects all additions and
     * deletions; each call returns a new list.
     */
    val items:List<DataPosts.DataPostFile> get() {
        return adapter.map { item -> item.data };
    }

    internal var parentScreen:UIScreenCreatePost? = null;

    init {
        // The height here is 75% of screen width (810 px on a 1080 px screen). It is replaced by
        // setupAdapter, which needs the pager added first because it casts the pager's
        // layoutParams to RelativeLayout params.
        addView(uiViewPager,LPR.create((ScreenUtils.getW() * 0.75F).toInt()).get());
        addView(uiPoints,LPR.create(PagerIndicatorView.heightPoints).below(uiViewPager).get());
        addView(deleteView,LPR.create(RealSizes.d60,RealSizes.d60).right().get());
        // The attach button is pinned to the top right here and moved down in onLayout.
        addView(btAttach,LPR.create(RealSizes.d40,RealSizes.d40).marginRight(RealSizes.d10).right().get());

        uiViewPager.setBackgroundColor(-0xA0501);

        uiViewPager.addOnPageChangeListener(object:ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                onPageChanged(position);
            }
        })

        setupAdapter();

        // onPageChanged indexes adapter[position], so an empty gallery would throw.
        if (!adapter.isEmpty()) {
            onPageChanged(0);
        }
    }

    /**
     * position must be a valid index into adapter.
     */
    internal fun onPageChanged(position: Int) {
        val attach = adapter[position];
        if (attach.data.isCheque()) {
            deleteView.gone();
            attach.findCheck();
        }else {
            deleteView.visible();
        }
    }

    internal fun setupAdapter() {
        val items = items;
        val width = ScreenUtils.getW();
        // The pager height is the ratio from getFitAspect times screen width; for example, a ratio
        // of 0.5 on a 1080 px screen gives 540 px.
        val fitW = items.getFitAspect() * width.toFloat();

        uiPoints.gallery = items;

        uiViewPager.layoutParams = (uiViewPager.layoutParams as LayoutParams).also { params ->
            params.height = fitW.toInt();
        }


        // A new adapter is installed on each change instead of notifying the old one, so the pager
        // re-reads the count and pages.
        uiViewPager.setAdapter(object : PagerAdapter() {
            override fun instantiateItem(collection: View, position: Int): Any {
                try {
                    val view = adapter[position];
                    // Page views survive adapter rebuilds and may still sit in the pager, and
                    // Android throws if a view that already has a parent is added again.
                    view.removeFromParent();
                    (collection as ViewPager).addView(view, 0);
                    return view;
                }catch (t:Exception) {
                    Logger.send(t)
                    // On failure a blank view is used as both the page and its key.
                    return View(collection.context);
                }
            }

            override fun destroyItem(collection: View, position: Int, view: Any) {
                try {
                    // A page may already have been detached, for example by removeFromParent in
                    // instantiateItem, so removal is skipped when it has no parent.
                    if ((view as View).parent != null) {
                        (collection as ViewPager).removeView(view);
                    }
                }catch (t:Exception) {
                    Logger.send("ErrorPager",t)
                }
            }

            override fun getCount(): Int {
                return adapter.size;
            }


            override fun isViewFromObject(view: View, o: Any): Boolean {
                try {
                    // Each page view is its own key object, so identity comparison is enough.
                    return view == o;
                }catch (t:Exception) {
                    Logger.send(t)
                }
                return false;
            }

        });
    }

    public fun addData (data:DataPosts.DataPostFile) {
        adapter.add(UIItemPageAttach(context).also { attach ->
            attach.data = data;
        })
        setupAdapter();
        // This jumps to the newly added page and animates only when there was already a page: the
        // first add goes straight to 0, while adding a second page smooth-scrolls to index 1.
        uiViewPager.setCurrentItem(adapter.size -1,adapter.size != 1);
    }

    // Shifts the attach button so it sits centred on the pager's bottom edge
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The offset is relative to the position super.onLayout just set, so it is applied once
        // per pass: with an 810 px pager and a 40 px button, the button moves down 790 px and its
        // centre lands on 810.
        btAttach.offsetTopAndBottom(uiViewPager.measuredHeight - btAttach.measuredHeight / 2);
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The lookup needs the view in the hierarchy, so it is done here rather than in init.
        parentScreen = ViewHelper.SearchParent(UIScreenCreatePost::class.java,this);
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        parentScreen = null;
    }

    public fun showAddAttachPanelMenuButton (show:Boolean) {
        btAttach.visibility = if (show) {VISIBLE;}else {INVISIBLE;}
    }
}
