/*
 * Turns raw touch events into single swipe steps and chooses which view in a hierarchy owns a
 * swipe. Each SwipeController entry point runs onMyTouchEvent, which keeps the gesture's start
 * point and time from ACTION_DOWN for later moves. Companion helpers slide views out and back in
 * around a content change, and hit-test points against view bounds. Views store a SwipeableManager
 * under a shared tag, and searchBestSwipeResolution walks the tree depth-first to collect and rank
 * per-direction answers.
 */
package com.session.core.ui.swipe

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.session.core.extensions.displayWidth
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.VibratorHelper
import com.session.core.utils.ViewHelper
import com.garraria.AnimationUtils
import com.garraria.Paints
import com.garraria.RealSizes
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import com.garraria.EventsUtils
import com.garraria.recycle.UIArrayRecycle

/**
 * Класс - обработчик свайпов для переключения элементов
 */
class SwipeController(private val parent: View,
                      private val onSwipeDx: ((Int) -> Boolean)?=null,
                      private val onSwipeDy: ((Int) -> Boolean)?=null,
                      private val onStartCallback: ((Float,Float)->Boolean)?=null) {
    private val constDLong = RealSizes.f12
    private val constDShort = RealSizes.f4
    /**
     * The main-axis delta divided by the cross-axis delta must exceed this, so diagonal drags fire
     * neither callback.
     */
    private val constDK = constDLong/constDShort
    /**
     * Set once a callback accepts a swipe; only the next ACTION_DOWN clears it.
     */
    private var disabledScroll = false
    private var startX = 0.0f
    private var startY = 0.0f
    /**
     * Zero disables detection: elapsed time is then counted from the epoch and fails the 300 ms
     * window.
     */
    private var startTime = 0L
    private fun onMyTouchEvent(event: MotionEvent):Boolean?{
        var result:Boolean? = null
        when(event.action){
            MotionEvent.ACTION_DOWN->{
                disabledScroll = false
                startX = event.x
                startY = event.y
                // Timing starts only when a swipe callback exists and onStartCallback, if given,
                // accepts the start point.
                startTime = if(onSwipeDx!=null || onSwipeDy!=null){
                    if((if(onStartCallback!=null) onStartCallback!!(startX,startY) else true)){
                        System.currentTimeMillis()
                    }else 0L
                }else 0L
            }
            MotionEvent.ACTION_MOVE->{
                val dx = event.x-startX
                val dy = event.y-startY
                val curTime = System.currentTimeMillis()-startTime
                if(curTime<300){
                    if(onSwipeDx!=null && Math.abs(dx)>constDLong && Math.abs(dx)/Math.abs(dy)>constDK){
                       // Moving the finger right (dx > 0) passes -1, and moving it left passes 1.
                       val res = onSwipeDx!!(if(dx>0) -1 else 1)
                        if(res){
                            // An accepted swipe claims the gesture: later events return true, and
                            // requestDisallowInterceptTouchEvent is sent through parent when it is
                            // a ViewGroup.
                            disabledScroll = true
                            VibratorHelper.vibrate()
                            (parent as? ViewGroup)?.requestDisallowInterceptTouchEvent(true)
                        }
                        // Cleared even when the callback declines, so each gesture fires at most
                        // one callback.
                        startTime = 0L
                    }
                    else if(onSwipeDy!=null && Math.abs(dy)>constDLong && Math.abs(dy)/Math.abs(dx)>constDK){
                        // Vertical signs follow the finger: moving down passes 1, moving up passes
                        // -1.
                        val res = onSwipeDy!!(if(dy>0) 1 else -1)
                        if(res){
                            disabledScroll = true
                            VibratorHelper.vibrate()
                            (parent as? ViewGroup)?.requestDisallowInterceptTouchEvent(true)
                        }
                        startTime = 0L
                    }
                }
            }
        }
        if(disabledScroll){
            result = true
        }
        return result
    }

    fun dispatchTouchEvent(event: MotionEvent):Boolean {
        onMyTouchEvent(event)
        return true
    }

    fun onInterceptTouchEvent(event: MotionEvent):Boolean? =onMyTouchEvent(event)

    fun onTouchEvent(event: MotionEvent):Boolean? =onMyTouchEvent(event)

    companion object{
        private const val  duration = 70
        private const val durationAppear = 150
        // Display width carrying the sign of dir through integer division: -1 gives -displayWidth,
        // 3 gives displayWidth, and 0 divides by zero.
        private fun calcDX(dir:Int)=displayWidth*(dir/Math.abs(dir))
        /**
         * Анимировать появление вью в соответствии с направлением и повернуть обратно
         * @param view view
         * @param swipeDir -1 или 1
         */
        fun animate(view:View?,swipeDir:Int){
            ((view as? ISwipeAnimationRedirect)?.redirectAnimationTo()?:view)?.run{
                // Animates the redirect target when the view implements ISwipeAnimationRedirect
                // and returns non-null, else the view itself; calc is 0 only when displayWidth is
                // 0.
                val calc =  calcDX(swipeDir)
                if(calc!=0){
                    AnimationUtils.to_left(this,durationAppear,calc,false){}
                }
            }
        }

        /**
         * Увести вью в соответствии с направлением и показать вью, возвращаемую action
         * @param view view
         * @param swipeDir -1 или 1
         * @param action возвращает вью для появления, при null используется исходная
         */
        fun animateDifferentViews(view:View?,swipeDir:Int,action:()->View?){
            ((view as? ISwipeAnimationRedirect)?.redirectAnimationTo()?:view)?.run{
                val calc =  calcDX(swipeDir)
                if(calc!=0){
                    // Slides out with -calc; in the to_left callback, the view returned by action,
                    // or this one if that is null, comes back with +calc.
                    AnimationUtils.to_left(this,duration,-calc,true){
                        (action.invoke()?:this).also { viewNew->
                            viewNew.run {
                                if(parent!=null){
                                    AnimationUtils.to_left(this,durationAppear,calc,false){}
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Анимировать появление вью в соответствии с направлением и повернуть обратно
         * @param view view
         * @param swipeDir -1 или 1
         * @param action отвечает за изменения контента в анимаруемом view
         */
        fun animateOneView(view:View?,swipeDir:Int,action:()->Unit){
            ((view as? ISwipeAnimationRedirect)?.redirectAnimationTo()?:view)?.run {
                val calc =  calcDX(swipeDir)
                if(calc!=0){
                    AnimationUtils.to_left(this,duration,-calc,true){
                        // action and the return animation are posted to the view's queue, so they
                        // run after this callback.
                        post {
                            action.invoke()
                            this.run {
                                if(parent!=null){
                                    AnimationUtils.to_left(this,durationAppear,calc,false){}
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Анимировать появление контента шелла в соответствии с направлением и повернуть обратно
         * @param shell uinavshell
         * @param swipeDir -1 или 1
         * @param action отвечает за изменения контента в анимаруемом шелле
         */
        fun animateShellContent(shell:UINavShell?,swipeDir:Int,action:() ->Unit) =shell?.run {
            // Captured before action, so only a new currentView gets the incoming animation.
            val viewTmp = currentView
            val calcDX = calcDX(swipeDir)
            AnimationUtils.to_left(viewTmp,duration,-calcDX,true) {
                action.invoke()
                currentView.run {
                    if(viewTmp!=this){
                        AnimationUtils.to_left(currentView,durationAppear,calcDX,false){}
                    }
                }
            }
            true
        }?:false



        /**
         * проверяет находится ли тач на передаваемых дочерних классах
         */
        fun isTouchOnClasses(from:View, x:Int, y:Int, vararg classes: Class<*>):Boolean {
            val root = Paints.Rect.also { from.getGlobalVisibleRect(it) }
            // x and y are global; subtracting the visible origin makes them local, e.g. x = 300
            // with a visible left of 100 gives nx = 200.
            val nx = x - root.left
            val ny = y- root.top
            return classes.find { cl->
                ViewHelper.SearchChildren(cl,from).find { view -> (view as View).run{
                    // Offsetting by minus the origin of from moves each child's global rect into
                    // the same local space as the point.
                    Paints.Rect.also { getGlobalVisibleRect(it); it.offset(nx - x, ny - y) }.contains(nx,ny)
                } }!=null
            }!=null
        }
        /**
         * проверяет находится ли тач на передаваемых view
         */
        fun isTouchOnViews(x:Float, y:Float, vararg views: View):Boolean {
            val ix = x.toInt()
            val iy = y.toInt()
           // x and y must be global; Rect.contains excludes the right and bottom edges.
           return views.find { view -> view.run{
                Paints.Rect.also { getGlobalVisibleRect(it) }.contains(ix,iy)
            } }!=null
        }
        /**
         * Поиск по классу
         * @param from - в каком вью
         * @param x - координаты
         * @param cl - какой класс
         */
        fun<T:View> searchByClass(from:View,x:Float, y:Float, cl:Class<T>):T? {
            val ix = x.toInt()
            val iy = y.toInt()
            return ViewHelper.SearchChildren(cl,from).find { view -> view.run{
                Paints.Rect.also { getGlobalVisibleRect(it) }.contains(ix,iy)
            } }
        }
    }
}

private val tagSwipeable = EventsUtils.Id("SwipeableManager")

private fun getBestSwipeResolution(list: List<Pair<SwipeableManager?, EnumSwipeResolution>>) : SwipeableManager? {
	// The list is in depth-first pre-order, so reversing puts deeper views first; any YesPriority
	// beats every Yes, and No never wins. A scroll entry's manager is null, so for [(A, Yes),
	// (null, Yes)] the scroll entry wins and the result is null.
	list.reversed().firstOrNull { it.second == EnumSwipeResolution.YesPriority }
		?.apply { return this.first }
	list.reversed().firstOrNull { it.second == EnumSwipeResolution.Yes }
		?.apply { return this.first }
	return null
}

private fun resolution(direction: EnumSwipeDirection, resolutions: DataSwipeResolutions): EnumSwipeResolution {
	return when(direction) {
		EnumSwipeDirection.Right -> resolutions.toRight
		EnumSwipeDirection.Left -> resolutions.toLeft
		EnumSwipeDirection.Up -> resolutions.toDown
		EnumSwipeDirection.Down -> resolutions.toUp
	}
}

fun View.searchBestSwipeResolution(x: Int, y: Int, where: EnumSwipeDirection): SwipeableManager? {
	val list = arrayListOf<Pair<SwipeableManager?, EnumSwipeResolution>>()
	searchSwipeChildren(list, x, y, this, where)
	return getBestSwipeResolution(list)
}

fun View.searchBestSwipeResolutionFunc(x: Int, y: Int, where: EnumSwipeDirection): ((Int) -> Boolean)? {
	// Horizontal directions pick onSwipeX and vertical ones onSwipeY; the result is null when no
	// manager wins or that callback is absent.
	return searchBestSwipeResolution(x, y, where)?.run {
		when(where) {
			EnumSwipeDirection.Right,
			EnumSwipeDirection.Left -> onSwipeX
			else -> onSwipeY
		}
	}
}

/**
 * x and y are relative to view; an invisible view is skipped together with its subtree.
 */
private fun searchSwipeChildren(list: ArrayList<Pair<SwipeableManager?, EnumSwipeResolution>>, x: Int, y: Int, view: View, direction: EnumSwipeDirection) {
	if (view.visibility != View.VISIBLE) return
	// Inclusive ranges accept points on the right or bottom edge; children are searched even when
	// the point lies outside.
	if (x in 0..view.measuredWidth && y in 0..view.measuredHeight) {
		val manager = view.getTag(tagSwipeable) as? SwipeableManager
		// A manager without getResolutions adds no entry, but it still turns off the list and
		// scroll-view defaults below.
		manager?.getResolutions?.invoke(x, y)?.apply {
			resolution(direction, this).apply {
				// Block returns before the children loop, dropping this subtree; entries already
				// collected stay.
				if (this == EnumSwipeResolution.Block) return
				list.add(manager to this)
			}
		}
		if (manager == null && view is UIArrayRecycle) {
			// 0 is the horizontal orientation of the layout manager
			if (view.linearLayoutManager.orientation == 0 && (direction == EnumSwipeDirection.Right || direction == EnumSwipeDirection.Left)) {
				// For a horizontal list without a manager, Right at the very start or Left at the
				// very end gives No, and any other position gives Yes.
				if (direction == EnumSwipeDirection.Right && view.firstVisibleIndex == 0  && view.leftOffsetForFirstVisible >= 0)
					list.add(null to EnumSwipeResolution.No)
				else if (direction == EnumSwipeDirection.Left && view.lastVisibleIndex == view.adapter.size - 1 && view.rightOffsetForFirstVisible <= view.measuredWidth)
					list.add(null to EnumSwipeResolution.No)
				else list.add(null to EnumSwipeResolution.Yes)
			}
		}
		if (manager == null && view !is UIArrayRecycle) {
			if (view is HorizontalScrollView && (direction == EnumSwipeDirection.Right || direction == EnumSwipeDirection.Left))
				// Right checks canScrollHorizontally(-1) and Left checks 1; the result is Yes only
				// while that way can still scroll.
				list.add(null to if (view.canScrollHorizontally(if (direction == EnumSwipeDirection.Right) -1 else 1)) EnumSwipeResolution.Yes else EnumSwipeResolution.No)
			if (view !is HorizontalScrollView && view is ScrollView)
				if (direction == EnumSwipeDirection.Up || direction == EnumSwipeDirection.Down)
					list.add(null to EnumSwipeResolution.Yes)
		}
	}
	if (view is ViewGroup) {
		// A UINavShell is searched only through its currentView.
		val currentView = (view as? UINavShell)?.currentView
		if (currentView != null) {
			searchSwipeChildren(list, x - currentView.left + (view as UINavShell).scrollX, y - currentView.top + (view as UINavShell).scrollY, currentView, direction)
		} else {
			var offSet = 0
			val childCount = view.childCount
			if (childCount > 0) {
				do {
					val child = view.getChildAt(offSet++)
					// Parent to child: x = 100, child.left = 40, translationX = 10 and scrollX = 0
					// give 50.
					searchSwipeChildren(list, x - child.translationX.toInt() - child.left + view.scrollX, y - child.translationY.toInt() - child.top + view.scrollY, child, direction)
				} while (offSet < childCount)
			}
		}
	}
}

/**
 * All-Yes with no callbacks: as the winner it makes searchBestSwipeResolutionFunc return null,
 * outranking Yes entries above it but not a YesPriority.
 */
fun View.setupIgnoreSwipeable() {
	setTag(tagSwipeable, SwipeableManager(
		null,
		null,
		{ _, _ -> DataSwipeResolutions.Yes }
	))
}

/**
 * JvmName avoids a signature clash with the extension, which also compiles to a static method
 * taking a View.
 */
@JvmName("setupIgnoreSwipeableOf")
fun setupIgnoreSwipeable(view: View) = view.setupIgnoreSwipeable()

/**
 * Replaces any manager set earlier; without getResolutions the view adds no candidate.
 */
fun View.setupSwipeable(
	onSwipeX: ((Int) -> Boolean)? = null,
	onSwipeY: ((Int) -> Boolean)? = null,
	getResolutions: ((Int, Int) -> DataSwipeResolutions)? = null,
) {
	setTag(tagSwipeable, SwipeableManager(
		onSwipeX,
		onSwipeY,
		getResolutions
	))
}
