/*
 * Runs a collapsible header over a set of swipeable page screens, and the header's height follows
 * how far the current page's list has scrolled. For each page that has a list, two spacer rows are
 * put at the top of the list. As the list scrolls, computeKScroll turns the first row's offset
 * into a fraction between 0 and 1. onScroll then spreads that fraction to the header view, the tab
 * bar, the page and the status bar colours. Page changes go through setPage, then getPageScreen,
 * then setPageInternal, and page screens are cached by url in mapCache. Taps that land on the
 * header area are caught by the list and sent to rectangle listeners, which are chosen by whether
 * the header is open or collapsed.
 */
package com.session.scrollheader

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.session.core.BaseApp
import com.session.core.Urls
import com.session.core.components.IComponentScreen
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getStr
import com.session.core.extensions.visible
import com.session.core.interfaces.DataClickEvent
import com.session.core.interfaces.DataClickListener
import com.session.core.interfaces.DataDynamicHeaderPage
import com.session.core.interfaces.DrawerDynamicHeaderManager
import com.session.core.interfaces.DynamicHeaderManagerDrawConst
import com.session.core.interfaces.DynamicHeaderManagerSettings
import com.session.core.interfaces.HeaderManagerReattachAlgorithm
import com.session.core.interfaces.HeaderManagerTitle
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.interfaces.ILeakCanaryHelper
import com.session.core.interfaces.IScreenCanComputeKScroll
import com.session.core.interfaces.IScreenDynamicHeader
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.UIShell
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.FakeNavShell
import com.session.core.ui.shell.nav.IScreen
import com.session.core.ui.shell.nav.IScreenBrightness
import com.session.core.ui.shell.nav.IScreenHasChild
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.IScreenOnAddToStack
import com.session.core.ui.shell.nav.NavShellMovementType
import com.session.core.ui.shell.nav.getLastMovementType
import com.session.core.ui.shell.nav.getUIRecycleOpt
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.ui.swipe.DataSwipeResolutions
import com.session.core.ui.swipe.EnumSwipeResolution
import com.session.core.ui.swipe.SwipeController
import com.session.core.ui.swipe.setupSwipeable
import com.session.core.utils.InvokeHelper
import com.session.core.utils.Tests
import com.session.core.utils.ViewHelper
import com.session.core.runUrl
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.ThreadHelper
import com.garraria.RealSizes
import com.garraria.ArgumentHasher
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import kotlin.math.abs
import kotlin.math.max

/**
 * The header height runs between heightMin and heightMax, and setPages can change both after
 * construction.
 */
class DynamicHeaderManager(
  val baseScreen: BaseScreen,
  private var heightMin: Int,
  private var heightMax: Int,
  val settings: DynamicHeaderManagerSettings,
) : IComponentScreen(),
  IDynamicHeaderManager, IScreenHasChild, IScreenCanComputeKScroll, IScreenHelpOverlay,
  IScreenBrightness, IScreenOnAddToStack {
  companion object {
    const val hasOnAddToStackCleaning = true

    @SuppressLint("ClickableViewAccessibility")
    private fun setupListView(manager: DynamicHeaderManager, recycle: UISessionRequestRecycle) {
      // Positions 0 and 1 hold the spacer rows added by appendHeaderItems, so real content starts
      // at 2.
      recycle.firstPositionInAdapter = 2
      val reference = WeakReference(manager)
      recycle.setAsyncAdapter(true)
      // These locals are shared by the scroll listener and the touch listener below: the direction
      // and size of the last scroll step, and whether a finger is down.
      var isBottomDirection = true
      var isTouchedLocal = false
      var lastScrollDy = 0
      recycle.recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
          super.onScrollStateChanged(recyclerView, newState)
          // The header is snapped only once the scrolling stops and no finger is on the list;
          // otherwise it would fight the user's drag.
          if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (!recycle.isTouched && !isTouchedLocal) {
              tryScroll(reference, recycle, isBottomDirection, lastScrollDy, 150f, 90f)
            }
          }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
          super.onScrolled(recyclerView, dx, dy)
          // A positive dy means the content moved up, which collapses the header; a step of 0
          // counts as the opening direction.
          isBottomDirection = dy > 0
          lastScrollDy = dy
          (reference.get() ?: log("addOnScrollListener"))?.onScroll()
        }
      })
      // The spacer rows lie under the header, so taps on the header reach the list first and are
      // hit-tested here against the registered rectangles.
      recycle.onInterceptTouchClick = { x, y ->
        val manager = reference.get() ?: log("onInterceptTouchClick")
        if (manager != null) {
          val cx = x.toInt()
          val cy = y.toInt()
          // The header counts as open while kScroll is above 0.5, the same cut-off that
          // getBestPositionForHeader uses.
          val onTopState = manager.getBestPositionForHeader() == 0
          var found: DataClickListener? = null
          for (listener in manager.listeners) {
            // A listener without a trigger counts as enabled, because a null result is not false.
            if (listener.trigger?.invoke() != false) {
              // The first enabled listener, in the order it was added, whose open or collapsed
              // state matches and whose rectangle holds the point wins.
              if (onTopState == listener.isOpen && listener.contains(cx, cy)) {
                found = listener
                break
              }
            }
          }
          // The event point is relative to the listener's rectangle: a tap at (55, 30) on a
          // rectangle at left 40, top 10 gives (15, 20).
          found?.let { clicked ->
            clicked.callback.invoke(DataClickEvent(clicked, Point(cx - clicked.left, cy - clicked.top)))
          }
        }
      }

      // On release or cancel, a snap is tried at once, because the scroll-state listener skips
      // snapping while a finger is down.
      recycle.recycleView.setOnTouchListener { _, event ->
        if (event.action==MotionEvent.ACTION_DOWN) {
          isTouchedLocal = true
        } else if (event.action==MotionEvent.ACTION_UP || event.action==MotionEvent.ACTION_CANCEL) {
          isTouchedLocal = false
          tryScroll(reference, recycle, isBottomDirection, lastScrollDy, 150f, 90f)
        }
        // Returning false leaves the event to the RecyclerView, so normal scrolling still works.
        false
      }

      // The spacer rows and the bottom row are added every time the list gets a new adapter list.
      recycle.setOnAdapterSet { list ->
        (reference.get() ?: log("setOnAdapterSet"))?.appendHeaderItems(recycle, list as MutableList<Any>)
      }
      if (recycle.adapter.isEmpty()) {
        recycle.adapter = arrayListOf<Any>()
      }
      // After the data source changes, the list goes back to row 0 if the header was open or row 1
      // if it was collapsed. The header therefore keeps its state.
      recycle.scrollListToTopAfterChangeSrc = {
        (reference.get() ?: log("scrollListToTopAfterChangeSrc"))?.let { manager ->
          recycle.setTouched(false)
          recycle.scrollToPositionWithOffset(manager.getBestPositionForHeader(), 0, false)
        }
      }
    }

    /**
     * Snaps a partly scrolled header fully open or fully closed.
     */
    private fun tryScroll(
      reference: WeakReference<DynamicHeaderManager>,
      recycle: UISessionRequestRecycle,
      isBottomDirection: Boolean,
      lastScrollDy: Int,
      dur1: Float,
      dur2: Float,
    ) {
      (reference.get() ?: log("tryScroll") ?: return).let { manager ->
        if (manager.heightScroll != 0) {
          // Snapping only matters while the first spacer row is the top visible row.
          if (recycle.firstVisibleIndex == 0) {
            // This is true while part of the first spacer is still on screen. Its top offset runs
            // from 0 when fully open down to -heightScroll when collapsed.
            val firstHeader = recycle.topOffsetForFirstVisible > -manager.heightScroll
            if (firstHeader) {
              // This is the visible part of the first spacer. With heightScroll 200 and a top
              // offset of -60, it is 140, and byHalf is 100.
              val scrolledHeader = manager.heightScroll + recycle.topOffsetForFirstVisible
              val byHalf = manager.heightScroll / 2
              if (isBottomDirection) {
                // When collapsing, the snap is skipped if the last step was large: a step of 100
                // gives 180, which is not below 140. A step of 50 gives 90, so the header
                // collapses, using dur2 because 140 ≥ 100.
                if (lastScrollDy * 1.8f < scrolledHeader) {
                  recycle.scrollToPositionWithOffsetAndDuration(0, -manager.heightScroll, if (scrolledHeader >= byHalf) dur2 else dur1)
                }
              } else {
                // When opening, the list scrolls back to offset 0. Here the hidden part (200 - 140
                // = 60) is under half, so dur1 is used.
                if (recycle.topOffsetForFirstVisible != 0) {
                  recycle.scrollToPositionWithOffsetAndDuration(0, 0, if ((manager.heightScroll-scrolledHeader) >= byHalf) dur2 else dur1)
                }
              }
            }
          }
        }
      }
    }

    /**
     * Always returns null, so it can sit after an elvis operator and the chain still ends in null.
     */
    private fun log(s: String): DynamicHeaderManager? {
      Logger.send("ErrorDynamicManager", s, "")
      return null
    }
  }

  override fun onKeyboardChanged() {
    this.currentPageView?.onKeyboardChanged()
    // Only a focused view inside the current page's own list is moved.
    if (isKeyboardOpen()) {
      (this.currentPageView?.getUIRecycleOpt() ?: return).let { recycle ->
        val hasFocus = BaseApp.currentActivity?.currentFocus ?: return
        if (ViewHelper.SearchParent(UISessionRequestRecycle::class.java, hasFocus) == recycle) {
          // This adds up the top offsets from the focused view to the list's direct child row. The
          // loop stops at the row, so the row's own top is not added.
          var item = hasFocus.parent as? View ?: return
          var hasFocusTop = hasFocus.top
          while (item.parent !is RecyclerView) {
            hasFocusTop += item.top
            item = item.parent as? View ?: return
          }
          val pos = recycle.getPosition(item)
          // The d16 margin is taken off, so the focused view lands d16 below heightMax. With a
          // focus top of 120 in its row, the row is placed at heightMax - 104.
          hasFocusTop -= RealSizes.d16
          recycle.scrollToPositionWithOffset(pos, this.heightMax - hasFocusTop, false)
          // The same scroll is repeated once the header's queued work runs, so it also holds after
          // a pending layout.
          this.header.post {
            recycle.scrollToPositionWithOffset(pos, this.heightMax - hasFocusTop, false)
          }
        }
      }
    }
  }

  override fun onAttachScreen(screen: IScreen) {
    super.onAttachScreen(screen)
    // Clearing lastHash makes the onScroll call below redo all of its updates, even if kScroll and
    // bottom did not change.
    this.isAttached = true
    cleanScrollCache()
    // The "page" entry of Urls.runnedMap is read again on each attach, so initPage can open the
    // page that a URL names.
    this.pageFromInAppUrl = Urls.runnedMap?.get("page")
    initPage()
    onScroll()
    this.scrollBar?.calculatePanelWidth()
    UISessionRequestRecycle.Bind(this)
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  override fun onDetachScreen() {
    super.onDetachScreen()
    this.isAttached = false
    UISessionRequestRecycle.Unbind(this)
  }

  /**
   * With lastHash null, the next onScroll cannot skip its work as "unchanged".
   */
  private fun cleanScrollCache() {
    this.lastHash = null
  }

  override val isFixedHeight: Boolean get() {
    // A heightScroll of 0 means heightMin equals heightMax, so the header never collapses.
    return heightScroll == 0
  }

  override fun preloadScreens() {
    // The same loop is given as both the task and the callback. A page that the first pass put
    // into mapCache is then served from the cache in the second pass.
    ThreadHelper.execute({
      this.pages?.forEach { page ->
        getPageScreen(page.url)
      }
    }) { _ ->
      this.pages?.forEach { page ->
        getPageScreen(page.url)
      }
    }
  }

  internal val listOfDrawers = ArrayList<DrawerDynamicHeaderManager>()
  internal val listOfAfterDrawers = ArrayList<DrawerDynamicHeaderManager>()
  /**
   * Filled again by fillDrawConst before drawing, and passed to the drawers.
   */
  internal val drawConst = DynamicHeaderManagerDrawConst()
  override val header = DynamicHeaderView(this.baseScreen.context, this)
  init {
    baseScreen.addComponent(this)
    // The swipe handler moves by xTo and wraps around. With 3 pages on page 2, xTo 1 gives 3,
    // which becomes 0. With no pages, it returns false.
    baseScreen.setupSwipeable({ xTo ->
      pages?.let { pages ->
        var gotoNextPage = this.currentPage + xTo
        if (gotoNextPage == pages.size) {
          gotoNextPage = 0
        } else if (gotoNextPage == -1) {
          gotoNextPage = pages.size - 1
        }
        // The page changes only after the outgoing view's animation ends.
        SwipeController.animateOneView(this.currentPageView, xTo) {
          this.setPage(gotoNextPage, true)
        }
        true
      } ?: false
    }) { _, _ ->
      val pages = this.pages
      // Swiping is allowed only with more than one page and a swipeable current page. It is
      // blocked toward the left on the first page and toward the right on the last.
      if (pages != null && pages.size > 1) {
        val currentPage = pages.getOrNull(this.currentPage)
        if (currentPage != null && currentPage.swipeable) {
          DataSwipeResolutions(
            toLeft = if (this.currentPage == 0) EnumSwipeResolution.No else EnumSwipeResolution.Yes,
            toRight = if (this.currentPage == pages.size - 1) EnumSwipeResolution.No else EnumSwipeResolution.Yes,
          )
        } else DataSwipeResolutions.No
      } else DataSwipeResolutions.No
    }
  }
  /**
   * Tap targets on the header, checked in order by onInterceptTouchClick.
   */
  private val listeners = ArrayList<DataClickListener>()
  /**
   * The distance the header collapses by, which is also the height of the first spacer row; 0
   * means a fixed-height header.
   */
  private var heightScroll: Int = this.heightMax - this.heightMin
  /**
   * -1 means no page is selected, and calcBottom then reports the fully open bottom.
   */
  override var currentPage: Int = -1
  private var pageFromInAppUrl: String? = Urls.runnedMap?.get("page")
  /**
   * The last result of computeKScroll. calcBottom and fillDrawConst read it instead of measuring
   * again, and it starts as fully open.
   */
  private var lastComputedKScroll = 1f
  /**
   * Page screens by url, so switching pages reuses their views and their scroll state.
   */
  private val mapCache = HashMap<String, BaseScreen>()
  private var isDarkStatusBar = true
  /**
   * A view-tag key that holds the list's original progress-view start offset, so onScrollForViews
   * does not add its shift twice.
   */
  private val tagProgressViewOffsetStart = EventsUtils.Id("tagProgressViewOffsetStart")

  override var pages: List<DataDynamicHeaderPage>? = null
    set(value) {
      val oldValue = field
      field = value
      value?.let { pages ->
        InvokeHelper.Run(baseScreen, InvokeHelper.OnPagesSet, null, pages)
      }
      this.scrollBar?.calculatePanelWidth()
      val pageUrl = oldValue?.getOrNull(this.currentPage)?.url
      // The first list ever set goes through initPage, so the in-app URL and the default page
      // rules apply.
      if (oldValue == null) {
        initPage()
      } else {
        when {
          pageUrl == null -> {}
          // Clearing the pages with a page showing goes to index -1, and setPage then removes the
          // shown page view.
          value == null -> setPage(-1, animate = false)
          else -> {
            val localPage = value.getOrNull(this.currentPage)
            if (pageUrl != localPage?.url) {
              val localPos = value.indexOfFirst {
                it.url == pageUrl
              }.takeIf { it != -1 }
              var pos = localPos ?: this.currentPage
              if (pos < 0 || pos >= value.size) {
                pos = this.defaultPage
              }
              setPage(
                if (pos < 0 || pos >= value.size) { 0 } else { pos },
                animate = false
              )
            }
          }
        }
      }
    }

  override fun setPages(heightMin: Int, heightMax: Int, pages: List<DataDynamicHeaderPage>) {
    // The heights are compared before the fields are overwritten. The pages setter then runs with
    // the new heights already in place.
    val heightChanged = this.heightMin != heightMin || this.heightMax != heightMax
    this.heightMin = heightMin
    this.heightMax = heightMax
    this.heightScroll = heightMax - heightMin
    val oldPageView = this.currentPageView
    this.pages = pages
    if (heightChanged) {
      cleanScrollCache()
    }
    // The spacer heights come from appendHeaderItems. A page that stays on screen reloads its
    // adapter and redraws the header after a height change.
    if (heightChanged && oldPageView == this.currentPageView) {
      this.currentPageView?.getUIRecycleOpt()?.reloadAdapter()
      this.header.invalidate()
    }
    // Deferred until after the queued layout, so kScroll is read from the new positions.
    this.header.post { this.onScroll() }
  }

  /**
   * The url of the page last shown by setPageInternal. It gives the old index that decides the
   * direction of the slide animation.
   */
  private var lastLoadedUrl: String? = null
  override var currentPageView: BaseScreen? = null
  override fun addDrawer(drawer: DrawerDynamicHeaderManager) {
    this.listOfDrawers.add(drawer)
    // Only an attached header is redrawn; a detached one draws the new drawer when it is next
    // shown.
    if (this.isAttached)
      this.header.invalidate()
  }
  override fun addAfterDrawer(drawer: DrawerDynamicHeaderManager) {
    this.listOfAfterDrawers.add(drawer)
    if (this.isAttached)
      this.header.invalidate()
  }
  private var scrollBar: DynamicHeaderManagerScrollBar? = null
  /**
   * This needs settings.tabsStyle to be set, because the !! throws when it is null. The bar is
   * kept so that scrolls and page changes update it.
   */
  internal fun setScrollableTabsBar(topIconsPadding: Int, topIconsSize: Int, scrollType: HeaderOffset, panelPadding: Int = 0) : DynamicHeaderManagerScrollBar {
    return DynamicHeaderManagerScrollBar(
      this,
      this.settings.tabsStyle!!,
      topIconsPadding,
      topIconsSize,
      scrollType,
      panelPadding,
    ).also {
      this.scrollBar = it
    }
  }

  private fun onScrollForViews(bottom: Int) {
    this.currentPageView?.getUIRecycleOpt()?.let { recycle ->
      val base = recycle.getTag(tagProgressViewOffsetStart) as? Int
      // The list's own start offset is saved the first time, and later calls build on that saved
      // value instead of on a value already shifted.
      val startOffset = base ?: recycle.progressViewStartOffset.also { start ->
        recycle.setTag(tagProgressViewOffsetStart, start)
      }
      // The indicator sits near whichever header edge is closer to bottom. With min 100, max 300
      // and bottom 180, the distances are 120 and 80, so 100 is used; a tie picks heightMax.
      recycle.setProgressViewOffset((if (abs(heightMax - bottom) > abs(heightMin - bottom)) heightMin else heightMax) + (startOffset - RealSizes.d5))
    }
    (this.currentPageView as? IScreenDynamicHeader)?.onHeaderScroll(bottom)
    (this.currentPageView?.getTag(FloatingPanelController.tagFloating) as? IScreenDynamicHeader)?.onHeaderScroll(bottom)
  }

  /**
   * Returns 1.0 when the header is fully expanded.
   * Returns 0.0 when the header is collapsed.
   */
  override fun computeKScroll(): Float {
    val recycle = this.currentPageView?.getUIRecycleOpt()
    // A fixed header, or a page without a list, counts as collapsed. When there is no page at all,
    // recycle is null and the result falls through to 1.
    return if (this.heightScroll == 0 || (this.currentPageView != null && recycle == null)) {
      0.0f
    } else {
      recycle?.firstVisibleIndex?.let { firstPosition ->
        when (firstPosition) {
          -1 -> null
          0 -> {
            // With heightScroll 200 and the first row at top -50, the result is 1 - 50/200 = 0.75.
            // Below 0 it is clamped to 0.
            val topOffsetForFirstVisibleItem = recycle.linearLayoutManager?.findViewByPosition(firstPosition)?.top ?: 0
            max(0f, 1f - (-topOffsetForFirstVisibleItem).toFloat() / this.heightScroll)
          }
          else -> {
            // Once the first spacer has scrolled off, the header is fully collapsed.
            0.0f
          }
        }
      } ?: 1.0f
    }.also {
      this.lastComputedKScroll = it
    }
  }
  /**
   * Copies the cached state for this frame into drawConst, and nothing is recomputed. onScroll
   * must therefore have refreshed lastComputedKScroll first.
   */
  internal fun fillDrawConst() {
    this.drawConst.header = this.header
    this.drawConst.pages = pages
    this.drawConst.currentPage = this.currentPage
    this.drawConst.width = this.header.measuredWidth
    this.drawConst.kScroll = this.lastComputedKScroll
    this.drawConst.kAccScroll = this.drawConst.interpolatorAccelerate.getInterpolation(this.drawConst.kScroll)
    // This gives -45 at kAccScroll 0, 105 at 0.5 and 255 at 1, and the value is not clamped here.
    this.drawConst.alphaText = (300 * this.drawConst.kAccScroll-45).toInt()
    this.drawConst.k1minusScroll = 1-this.drawConst.kScroll
    this.drawConst.k1minusAccScroll = this.drawConst.interpolatorAccelerate.getInterpolation(this.drawConst.k1minusScroll)
    val bottom = calcBottom()
    this.drawConst.bottom = bottom
    this.scrollBar?.fillDrawConst()
  }

  var isAttached = false
    private set
  /**
   * The hash of (kScroll, bottom) from the last onScroll that did work. null forces the next one
   * to run.
   */
  private var lastHash: Int? = null

  /**
   * Full listeners match only while the header is open (kScroll above 0.5), and Short listeners
   * only while it is collapsed. A trigger that returns false turns the listener off.
   */
  override fun addClickOnFullListener(rect: Rect, trigger: () -> Boolean, listener: (DataClickEvent)->Unit) {
    this.listeners.add(DataClickListener(rect, true, trigger, listener))
  }

  override fun addClickOnShortListener(rect: Rect, trigger: () -> Boolean, listener: (DataClickEvent)->Unit) {
    this.listeners.add(DataClickListener(rect, false, trigger, listener))
  }
  override fun addClickOnFullListener(rect: Rect, listener: (DataClickEvent)->Unit) {
    this.listeners.add(DataClickListener(rect, true, null, listener))
  }

  override fun addClickOnShortListener(rect: Rect, listener: (DataClickEvent)->Unit) {
    this.listeners.add(DataClickListener(rect, false, null, listener))
  }
  override fun addClickOnFullListener(rect: RectF, listener: (DataClickEvent)->Unit) {
    this.listeners.add(DataClickListener(rect, true, null, listener))
  }
  override fun addClickOnShortListener(rect: RectF, listener: (DataClickEvent)->Unit) {
    this.listeners.add(DataClickListener(rect, false, null, listener))
  }
  override fun addClickOnFullListener(rect: RectF, trigger: () -> Boolean, listener: (DataClickEvent)->Unit) {
    this.listeners.add(DataClickListener(rect, true, trigger, listener))
  }
  override fun addClickOnShortListener(rect: RectF, trigger: () -> Boolean, listener: (DataClickEvent)->Unit) {
    this.listeners.add(DataClickListener(rect, false, trigger, listener))
  }


  /**
   * Pulls a DataItemNoDataFix out of the list; if there are several, the last one gives the text
   * and is the only one removed. The spacer rows and the bottom row are then added.
   */
  private fun appendHeaderItems(recycle: UISessionRequestRecycle, list: MutableList<Any>) {
    var errorText = getStr("no_data")
    var errorItem: DataItemNoDataFix? = null
    var errorButton: String? = null
    var errorCallback: ((Context)->Unit)? = null
    var hasError = false
    list.forEach { item ->
      if (item is DataItemNoDataFix) {
        errorText = item.text.toString()
        errorButton = item.textButton
        errorCallback = item.callback
        errorItem = item.also {
          hasError = true
        }
      }
    }
    errorItem?.let { list.remove(it) }
    // Both inserts go to index 0, so the final order is spacer(0) then spacer(1). A fixed header
    // still gets a 1-pixel first spacer, and the two keep the total height at heightMin.
    if (this.heightScroll == 0) {
      list.add(0, DataItemScrollableHeaderSpace(1, this.heightMin - 1))
      list.add(0, DataItemScrollableHeaderSpace(0, 1))
    } else {
      list.add(0, DataItemScrollableHeaderSpace(1, this.heightMin))
      list.add(0, DataItemScrollableHeaderSpace(0, this.heightScroll))
    }
    // This always equals heightMin.
    val bottom = this.heightMax - this.heightScroll
    if (hasError) {
      recycle.setNextUpdateOnlyChangeAll()
    }
    list.add(DataItemScrollableBottomSpace(
      isEmpty = hasError,
      noDataText = errorText,
      offset = bottom,
      textButton = errorButton,
      callback = errorCallback,
    ))
  }

  override val title: CharSequence? get() {
    return when {
      this.settings.titleStyle == HeaderManagerTitle.Empty -> ""
      // With a status-bar threshold set, the title is hidden while the bar is in its light state.
      this.settings.changeStatusBarToBlackThreshold != null && !this.isDarkStatusBar -> ""
      this.settings.titleStyle == HeaderManagerTitle.PageOrScreen -> {
        this.currentPageView?.getTitle() ?: baseScreen.getTitle()
      }
      else -> baseScreen.getTitle()
    }
  }

  override fun hasSupportButton(): Boolean? {
    // A support button shows only if both the host screen and the current page ask for one.
    return baseScreen.hasSupportButton() && this.currentPageView?.hasSupportButton() == true
  }

  override val screenChild: BaseScreen? get() {
    return this.currentPageView
  }

  override fun getHelpOverlay(): IScreenHelpOverlay.DataHelpOverlay? {
    var overlay = this.currentPageView?.getHelpOverlay()
    // When a hook is set, its result replaces the page's overlay.
    overlay?.let { this.onHelpOverlayCreate?.invoke(this.currentPage, it) }?.let {
      overlay = it
    }
    return overlay
  }

  private fun getBestPositionForHeader(): Int {
    // Row 1 at offset 0 is the collapsed position and row 0 is the open one. Calling this also
    // refreshes lastComputedKScroll.
    return if (computeKScroll()<=.5f) {
      1
    } else {
      0
    }
  }

  /**
   * Returns the current y-coordinate of the header's bottom edge.
   */
  override fun calcBottom() : Int {
    // With no page, the bottom is heightMax. Otherwise, with min 100, heightScroll 200 and kScroll
    // 0.75, it is 100 + 150 = 250, truncated.
    return this.heightMin + if (this.currentPage==-1)this.heightScroll else (lastComputedKScroll * this.heightScroll).toInt()
  }

  override var defaultPage: Int = 0
  override val isMinState: Boolean get() {
    // Calling this also refreshes lastComputedKScroll.
    return computeKScroll() == 0f
  }

  override var onDraw: ((Canvas, DynamicHeaderManagerDrawConst)-> Unit)? = null
  override var onHelpOverlayCreate: ((page: Int, current: IScreenHelpOverlay.DataHelpOverlay) -> IScreenHelpOverlay.DataHelpOverlay)? = null
  override val cachedScreens: List<MutableMap.MutableEntry<String, BaseScreen>> get() {
    // Returns a copy, so callers can walk it while the cache changes.
    return this.mapCache.entries.toList()
  }

  override fun onAddToStack() {
    // Every cached page screen except the current one is dropped.
    this.mapCache.entries.removeAll { it.value != this.currentPageView }
  }

  override fun getScreenBrightness(): Float? {
    return (this.currentPageView as? IScreenBrightness)?.getScreenBrightness()
  }

  override val topBarColor: Int? get() {
    // A dark state gives a black bar with white foreground and a light state the reverse. null is
    // returned when no threshold is set.
    return if (this.settings.changeStatusBarToBlackThreshold != null) {
      if (this.isDarkStatusBar) { Color.BLACK } else { Color.WHITE }
    } else {
      null
    }
  }

  override val topBarForegroundColor: Int? get() {
    return if (this.settings.changeStatusBarToBlackThreshold != null) {
      if (this.isDarkStatusBar) { Color.WHITE } else { Color.BLACK }
    } else {
      null
    }
  }

  override val icons: ArrayList<DataShellIcon>? get() {
    return this.currentPageView?.getIcons()
  }

  override fun handle(event: Int, params: Any?) {
    super.handle(event, params)
    // A tap on the top bar opens the header fully. An event id equal to a page's
    // newCounterStorageId recomputes the tab panel widths.
    if (UIShell.eventClickTopBar == event) {
      this.scrollToMaxState(true)
    } else if (this.pages?.firstOrNull { it.newCounterStorageId!=null&&it.newCounterStorageId==event } != null) {
      this.scrollBar?.calculatePanelWidth()
    }
  }

  override fun scrollToMaxState(animate: Boolean) {
    // Row 0 at offset 0 shows the whole first spacer, which means fully open.
    this.currentPageView?.getUIRecycleOpt()?.scrollToPositionWithOffset(0, 0, animate)
  }

  override fun scrollToMinState(animate: Boolean) {
    // Row 1 at offset 0 scrolls the first spacer away, which means collapsed.
    this.currentPageView?.getUIRecycleOpt()?.scrollToPositionWithOffset(1, 0, animate)
  }

  override fun setPage(url: String, animate: Boolean) {
    val index = this.pages?.indexOfFirst {
      it.url==url
    } ?: -1
    // An unknown url, or no pages, leaves the current page as it is.
    if (index>=0) {
      setPage(index, animate)
    }
  }

  /**
   * Called with the index of the newly shown page.
   */
  override var onPageChanged: ((Int)->Unit)? = null

  override fun setPage(currentPage: Int, animate: Boolean): BaseScreen? {
    // The index is stored even if no page matches it.
    this.currentPage = currentPage
    val nativeData = this.pages?.getOrNull(currentPage)
    val nativeUrl = nativeData?.url
    var ui = nativeUrl?.let { getPageScreen(it) }
    if (ui != null) {
      // The tag marks whether the page still needs its first setup.
      setPageInternal(
        lastLoadedUrl = nativeUrl!!,//if ui not null then url not null
        screen = ui,
        first = ui.getTag(-374821980) as? Boolean ?: true,
        currentPage = currentPage,
        animate = animate,
      )
      // After the first show, the tag becomes false, so setupListView and onInitHeader run only
      // once per screen.
      ui.setTag(-374821980, false)
    }
    // When no screen matches the index, the shown page view is taken off and returned. Otherwise
    // the new screen is returned.
    if (ui == null) {
      this.currentPageView?.let {
        this.baseScreen.removeView(it)
        ui = it
        this.currentPageView = null
      }
    }
    return ui
  }

  private fun getPageScreen(url: String): BaseScreen? {
    // The order of lookup is the cache, then the page's viewCreator or view, then runUrl. Only a
    // screen that runUrl's shell gets before runUrl returns is returned here.
    var ui = mapCache[url]
    if (ui == null) {
      val created = this.pages?.firstNotNullOfOrNull {
        if (it.url == url) it.viewCreator?.invoke(this.header.context) ?: it.view else null
      }
      if (created != null) {
        mapCache[url] = created
        ui = created
      } else {
        runUrl(url, FakeNavShell { view ->
          (view as? BaseScreen)?.let { screen ->
            if (Tests.CleanAllCacheEveryTransition) {
              this.mapCache.forEach {
                if (it.value!=screen) {
                  Helpers.get(ILeakCanaryHelper::class.java)?.watch(it.value, "Page was detached")
                }
              }
              this.mapCache.clear()
            }
            mapCache[url] = screen
            ui = screen
          }
        })
      }
    }
    return ui
  }

  private fun initPage() {
    // The page is chosen in this order: a URL-named page, the default page after a tab move (if
    // set to do so), the current page, and then defaultPage when nothing is selected. With pages
    // [A, B] and "page" = B, index 1 is chosen.
    val inAppPageUrl = this.pageFromInAppUrl ?: Urls.runnedMap?.get("page")
    var currentPageDefault = this.currentPage
    if (this.settings.reattachAlgorithm == HeaderManagerReattachAlgorithm.SetDefaultForTabMovement && (baseScreen.getLastMovementType()==NavShellMovementType.Tab && pages?.isNotEmpty() == true)) {
      currentPageDefault = this.defaultPage
    }
    val inAppIndex = if (inAppPageUrl != null) {
      pages?.indexOfFirst {
        it.url == inAppPageUrl
      }?.let {
        if (it != -1) {
          // The URL-named page is cleared once it is matched, so it is used only once.
          pageFromInAppUrl = null
          it } else null
      }
    } else null
    if (inAppIndex!=null) {
      currentPageDefault = inAppIndex
    }
    if (currentPageDefault == -1 && pages?.isNotEmpty() == true) {
      currentPageDefault = this.defaultPage
    }
    setPage(currentPageDefault, animate = false)
  }

  private fun setPageInternal(lastLoadedUrl: String, screen: BaseScreen, first: Boolean, currentPage: Int, animate: Boolean) {
    val recycle = screen.getUIRecycleOpt()
    // This must be read before lastLoadedUrl is overwritten. Old index 0 to new index 2 gives +2,
    // and an unknown old url (-1) gives currentPage + 1.
    val oldPosition = this.pages?.indexOfFirst {
      it.url==this.lastLoadedUrl
    } ?: -1
    var animateOffset = currentPage-oldPosition

    this.lastLoadedUrl = lastLoadedUrl
    if (first) {
      (screen as? IScreenDynamicHeader)?.onInitHeader(this, pages!![currentPage])
      (screen.getTag(FloatingPanelController.tagFloating) as? IScreenDynamicHeader)?.onInitHeader(this, pages!![currentPage])
    }
    var isChanged = false
    if (recycle != null) {
      if (first) {
        // The list listeners are added only on a screen's first show, so they are not stacked.
        setupListView(this,recycle)
      }
      recycle.stopScroll()
      screen.requestDisallowInterceptTouchEvent(true)
      // Taken from the outgoing page before the swap, so the new page opens in the same open or
      // collapsed state.
      val scrollTo = getBestPositionForHeader()
      this.currentPageView?.let { oldScreen ->
        oldScreen.clearAnimation()
        oldScreen.getUIRecycleOpt()?.let { oldRecycle ->
          oldRecycle.stopScroll()
        }
        oldScreen.requestDisallowInterceptTouchEvent(true)
        if (oldScreen != screen) {
          this@DynamicHeaderManager.baseScreen.removeView(oldScreen)
        }
      }
      cleanScrollCache()
      this.currentPage = currentPage

      if (this.currentPageView != screen) {
        // Index 0 puts the page below the other children of baseScreen in draw order.
        this@DynamicHeaderManager.baseScreen.addView(screen, 0, LPR.create().get())
        isChanged = true
      }
      this@DynamicHeaderManager.currentPageView = screen
      // Runs after the next layout pass, when the new list has its rows and the scroll target can
      // be applied.
      val realignAfterLayout = {
        recycle.setTouched(false)
        if (scrollTo != 0) {
          if ((lastComputedKScroll > 0.0f && lastComputedKScroll < 1.0f) || recycle.firstVisibleIndex == 0) {
            recycle.scrollToPositionWithOffset(scrollTo, 0, false)
          }
        } else {
          recycle.scrollToPositionWithOffset(scrollTo, 0, false)
        }
        this@DynamicHeaderManager.onScroll()
      }
      // A page shown again keeps its own scroll position, unless the header is half-way, should be
      // open, or the page's list still shows a spacer.
      if (!first) {
        if ((lastComputedKScroll > 0.0f && lastComputedKScroll < 1.0f) || scrollTo==0 || recycle.firstVisibleIndex == 0) {
          recycle.scrollToPositionWithOffset(scrollTo, 0, false)
        }
      } else {
        recycle.scrollToPositionWithOffset(scrollTo, 0, false)
      }
      this@DynamicHeaderManager.baseScreen.post { realignAfterLayout() }
      // A half-way value is rounded to the target state: scrollTo 0 gives 1 and scrollTo 1 gives
      // 0.
      if (lastComputedKScroll > 0.0f && lastComputedKScroll < 1.0f) {
        lastComputedKScroll = 1f-scrollTo
      }
      this@DynamicHeaderManager.header.invalidate()
      if (!first) {
        onScrollForViews(calcBottom())
      }
    } else {
      this.currentPageView?.let {
        it.clearAnimation()
        this@DynamicHeaderManager.baseScreen.removeView(it)
      }
      this@DynamicHeaderManager.currentPage = currentPage
      this@DynamicHeaderManager.currentPageView = screen
      // A page without a list is pushed down by heightMin, so it starts below the header, which
      // stays fixed.
      this@DynamicHeaderManager.baseScreen.addView(screen, 0, LPR.create().marginTop(this@DynamicHeaderManager.heightMin).get())
      this@DynamicHeaderManager.invalidateHeader()
      isChanged = true
    }

    scrollBar?.scrollTo(this.currentPage, animate)
    if (isChanged) {
      this.baseScreen.searchNavShell()?.let { shell ->
        shell.onNavigateToView()
      }
      this.onPageChanged?.invoke(currentPage)
      // With no animation or no change of index, the page is shown at once. Otherwise it slides by
      // animateOffset.
      if (!animate || animateOffset == 0) {
        screen.clearAnimation()
        screen.visible()
      } else {
        SwipeController.animate(screen,animateOffset)
      }
    }
  }

  private fun invalidateHeader() {
    onScroll()
    this.header.invalidate()
  }
  private fun onScroll() {
    // A page that is not yet measured would give wrong offsets, so the call is retried later. A
    // null page compares as not 0 and goes on.
    if (this.currentPageView?.measuredWidth==0) {
      this.header.post { this.onScroll() }
    } else {
      val kScroll = this.computeKScroll()
      val bottom = calcBottom()
      val hash = ArgumentHasher.Get(kScroll, bottom)
      // The work is skipped when neither kScroll nor bottom has changed since the last run.
      if (this.lastHash == null || this.lastHash!=hash) {
        this.lastHash = hash
        this.header.invalidate()
        this.onScrollForViews(bottom)
        this.scrollBar?.onLayoutBar(kScroll, bottom)
        this.settings.changeStatusBarToBlackThreshold?.let { lim ->
          val dark = kScroll > lim
          if (this.isDarkStatusBar!=dark) {
            this.isDarkStatusBar = dark
            this.baseScreen.searchNavShell()?.let { shell ->
              shell.setupAppearance()
              shell.setupIconsAndTitle()
            }
          }
        }
      }
    }
  }
}
