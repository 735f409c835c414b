/*
 * Supplies ViewPager pages for a post's gallery. Each page is a view built from one file by
 * createView, bound to the post, attach location and fit aspect, with the file title added as a
 * description. Removed pages go into the hosting activity's view cache, keyed by view class. Any
 * exception while adding, removing or matching pages is logged, and a page that fails to build
 * becomes an empty View.
 */
package com.session.posts.ui

import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.interfaces.ItemAttachLocation
import com.session.posts.createView
import com.garraria.AbstractActivity
import com.garraria.Logger

internal class GalleryPagerAdapter(
    private val gallery: List<DataPosts.DataPostFile>,
    private val post: DataPost,
    private val location: ItemAttachLocation,
    private val fitAspect: Double
) : PagerAdapter() {

    override fun getCount(): Int {
        return gallery.size
    }

    override fun destroyItem(collection: View, position: Int, view: Any) {
        try {
            val v = view as View
            // A view that is already detached is skipped, so it is neither removed nor cached
            // again.
            if (v.parent != null) {
                (collection as ViewPager).removeView(v)
                val viewClass = v.javaClass
                val activity = collection.context as? AbstractActivity
                // The cache set for a class is created on first use; when the context is not an
                // AbstractActivity, nothing is cached.
                var cachedViews = activity?.mapViewCache?.get(viewClass) as? HashSet<View>
                if (activity != null && cachedViews == null) {
                    cachedViews = HashSet()
                    activity.mapViewCache[viewClass] = cachedViews
                }
                cachedViews?.add(v)
            }
        } catch (e: Exception) {
            Logger.send("ErrorPager", e)
        }
    }

    override fun instantiateItem(collection: View, position: Int): Any {
        return try {
            val file = gallery[position]
            val v = file.createView(collection.context)
            v.setFile(post, file, location, fitAspect)
            val text = file.title
            if (text != null) v.addDescription(text)
            val view = v as View
            (collection as ViewPager).addView(view, 0)
            view
        } catch (e: Exception) {
            Logger.send(e)
            val v = View(collection.context)
            v
        }
    }

    /**
     * instantiateItem returns the page view itself as its key, so a page matches only its own view
     * object.
     */
    override fun isViewFromObject(view: View, o: Any): Boolean {
        return try {
            view == o
        } catch (e: Exception) {
            Logger.send(e)
            false
        }
    }
}
