/*
 * Shows a bottom strip of tab views inside the shell, one equally weighted view per DataTab.
 * setBottomTabs either only re-highlights the current strip when the new list hashes the same as
 * the last one, or hides the current strip and rebuilds it. A rebuild reuses the hidden strip and
 * any UITab views parked in the activity's view cache. Hiding moves child tabs back into that
 * cache, keeps the strip hidden for reuse and clears the hash. All tabs share one click listener
 * that turns the tapped tab into its index in the current list.
 */
package com.session.core.ui.shell

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.LinearLayout
import com.session.core.data.DataTab
import com.session.core.drawable.DrawableLine
import com.session.core.ui.UIShell
import com.session.core.utils.Tests
import com.garraria.AbstractActivity
import com.garraria.ArgumentHasher
import com.garraria.Display
import com.garraria.DrawableUtils
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR

@SuppressLint("ResourceType")
class ComponentShellTabs(private val shell: UIShell) {

    /**
     * Lateinit, so getTabsList before the first setBottomTabs throws.
     */
    private lateinit var tabsBottom: List<DataTab>

    private var linearBottomTabs: LinearLayout? = null
    private var linearBottomTabsCache: LinearLayout? = null
    /**
     * Null means no strip is shown, so the next setBottomTabs always rebuilds.
     */
    private var lastTabsHash: Int? = null
    private var startPageBottom: Int = 0
    /**
     * Set to a no-op on hide, so clicks reaching a detached strip call nothing.
     */
    internal lateinit var onClickBottom: ((integer: Int) -> Unit)

    /**
     * Each tab's tag holds its DataTab, and indexOf maps it back to its position in tabsBottom;
     * taps on disabled tabs are ignored.
     */
    private val onClickTab = View.OnClickListener {
        val dataTab = it.tag as DataTab
        if (dataTab.enabled) {
            onClickBottom.invoke(tabsBottom.indexOf(dataTab))
        }
    }

    private fun getContext(): Context {
        return shell.context
    }

    /**
     * True only between a setBottomTabs and the next hide.
     */
    fun hasTabs(): Boolean {
        return linearBottomTabs != null
    }

    fun getTabsList(): List<DataTab> {
        return tabsBottom
    }

    fun setBottomTabs(tabs: List<DataTab>, startPageBottom: Int, onClick: ((integer: Int) -> Unit)) {
        val hash = ArgumentHasher.Get(tabs)
        // Same hash means the views stay and only the callback and highlight change; with three
        // tabs and startPageBottom 1, only child 1 is highlighted.
        if (lastTabsHash != null && lastTabsHash == hash) {
            this.onClickBottom = onClick
            val count = tabs.size - 1
            for (index in 0..count) {
                (linearBottomTabs!!.getChildAt(index) as UITab).highlight(index == startPageBottom)
            }
            return
        }
        lastTabsHash = hash
        tabsBottom = tabs
        this.startPageBottom = startPageBottom
        // Must run before onClickBottom is assigned, because hiding replaces it with a no-op.
        hideLinearBottomTabs()
        this.onClickBottom = onClick

        // The first build creates the strip with the tab colour plus a line border and pins it to
        // the bottom above the bottom padding.
        if (linearBottomTabsCache == null) {
            val panelBorder = DrawableLine(0, 0, false)
            linearBottomTabs = LinearLayout(getContext(), null, 0).apply {
                background = DrawableUtils.Combine(
                    ColorDrawable(UIShell.tabsColor), panelBorder
                )
            }
            shell.addView(linearBottomTabs!!, LPR.create(UIShell.tabsBottomHeight).marginBottom(Display.bottomPadding).bottom().get())
        } else {
            linearBottomTabs = linearBottomTabsCache
            linearBottomTabs!!.visibility = View.VISIBLE
        }

        tabs.forEachIndexed { index, dataTab ->
            // Reuse a tab view kept in the activity's view cache, if there is one.
            val cached: Any? = try {
                val activity = getContext() as? AbstractActivity
                val set = if (activity == null) {
                    null
                } else {
                    (activity.mapViewCache[UITab::class.java] as? HashSet<Any>) ?: HashSet<Any>().also {
                        activity.mapViewCache[UITab::class.java] = it
                    }
                }
                if (set != null) {
                    val first = set.elementAtOrNull(0)
                    if (first != null) {
                        set.remove(first)
                    }
                    first
                } else {
                    null
                }
            } catch (e: Throwable) {
                null
            }
            val tab = cached as UITab?
            (tab ?: UITab(getContext())).apply {
                setData(dataTab)
                tag = dataTab
                // A reused tab keeps its old LinearLayout params; a new one gets weight 1 so tabs
                // split the width equally.
                val params = layoutParams as? LinearLayout.LayoutParams ?: LPL.create().weight(1f).get()
                linearBottomTabs!!.addView(this, params)
                highlight(index == startPageBottom)
                setOnClickListener(onClickTab)
            }
        }
    }

    private fun hideLinearBottomTabs() {
        if (linearBottomTabs != null) {
            onClickBottom = {}
            linearBottomTabsCache = linearBottomTabs
            linearBottomTabs!!.visibility = View.GONE
            // With this test flag set, children are dropped and none are cached.
            if (Tests.CleanAllCacheEveryTransition) {
                linearBottomTabsCache?.removeAllViews()
            }
            // Removes children from index 0 until empty; each UITab loses its listener and goes
            // into the cache set keyed by its class.
            while (linearBottomTabs!!.childCount > 0) {
                val view = linearBottomTabs!!.getChildAt(0)
                if (view is UITab && !Tests.CleanAllCacheEveryTransition) {
                    view.setOnClickListener(null)
                    // Keep the detached tab in the activity's view cache for later reuse.
                    val activity = getContext() as? AbstractActivity
                    if (activity != null) {
                        val set = (activity.mapViewCache[view.javaClass] as? HashSet<Any>) ?: HashSet<Any>().also {
                            activity.mapViewCache[view.javaClass] = it
                        }
                        set.add(view)
                    }
                }
                linearBottomTabs!!.removeView(view)
            }
            lastTabsHash = null
            linearBottomTabs = null
        }
    }

    /**
     * Returns the shell so calls can be chained.
     */
    fun hideBottomTabs(): UIShell {
        hideLinearBottomTabs()
        return shell
    }

    /**
     * Reapplies the bottom-anchored params to both the hidden and the shown strip, picking up the
     * current tab height and bottom padding.
     */
    fun relayout() {
        linearBottomTabsCache?.layoutParams = LPR.create(UIShell.tabsBottomHeight).marginBottom(Display.bottomPadding).bottom().get()
        linearBottomTabs?.layoutParams = LPR.create(UIShell.tabsBottomHeight).marginBottom(Display.bottomPadding).bottom().get()
    }
}
