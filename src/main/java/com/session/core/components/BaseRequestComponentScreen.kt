/*
 * Loads one request's data into a screen component, with an overlay that shows progress or try
 * again. On attach, onAttached snapshots the arguments, may read the cache on a background thread,
 * and then onDataPrepared either shows cached data or sends the request. Replies come back through
 * handle and are matched by event kind and by a token computed from that snapshot, so a reply for
 * other arguments is ignored. The flags isRequest, isFirst, hasActualData and hasCache decide
 * between progress, cache and fresh data. When a failure happens offline with no cache shown, a
 * repeating task resends once the device is back online.
 */
package com.session.core.components

import android.view.View
import com.session.core.extensions.children
import com.session.core.extensions.invisible
import com.session.core.extensions.removeFromParent
import com.session.core.extensions.visible
import com.session.core.interfaces.IGeetestHelper
import com.session.core.ui.UIProgressAndTryAgainScreen
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreen
import com.session.core.utils.InvokeHelper
import com.session.core.utils.ResponceUtil
import com.garraria.Logger
import com.garraria.RepeatingTask
import com.garraria.ThreadHelper
import com.garraria.shorts.LPR
import com.garraria.updater.Request
import java.io.Serializable

/**
 * Экран-компонент, который загружает данные одним запросом,
 * показывает прогресс и "повторить" при ошибке.
 * */
abstract class BaseRequestComponentScreen<D : Serializable>(private val baseScreen: BaseScreen) : IComponentScreen() {

    override fun handle(event: Int, o: Any?) {

        // Events that arrive after destroy, or while no request is outstanding (except a captcha
        // result), are ignored so late responses cannot overwrite the screen.
        if ((isRequest || event == IGeetestHelper.eventCaptchaResult) && !isDestroyed) {
            // A success reply is applied only if its payload is a Response whose token equals the
            // token computed from argsCache.
            if (request.hasOKEvent(event)) {// FIND BY EVENT
                if (o is Request.Response<*>) {
                    val token = request.getToken(*argsCache)
                    if (o.token == token) {

                        isRequest = false
                        setNormal()

                        // Because D is erased, this cast does not check the type, so only null
                        // data skips onSetValue.
                        val item = o.data as? D
                        if (item != null) {
                            try {
                                InvokeHelper.Run<D>(baseScreen, InvokeHelper.BeforeOnSetValue, null, item)
                                // Setting hasActualData makes a later attach that is not the first
                                // show the normal state instead of sending again.
                                hasActualData = true
                                onSetValue(item)
                                InvokeHelper.Run<D>(baseScreen, InvokeHelper.AfterOnSetValue, null, item)
                            } catch (ex: Throwable) {
                                Logger.send("Error", ex)
                            }
                        }

                    }

                }
            } else if (request.hasErrorEvent(event)) {
                val response = o as Request.Response<D>
                if (response.token == request.getToken(*argsCache)) {
                    isRequest = false
                    // If cached data is already on screen (hasCache), an error only hides the
                    // overlay and keeps that data. Otherwise try again is shown.
                    if (!hasCache) {
                        setTryAgain(response)

                        if (!ResponceUtil.isOnline()) // ловит только 1 раз, потом отписка
                            service.start()
                    } else {
                        setNormal()
                    }
                }
            } else if (event == IGeetestHelper.eventCaptchaResult) {
                // A captcha result retries only while the overlay shows try again. requestUpdate
                // still does nothing if a request is outstanding.
                if (uiProgress.isTryAgain()) {
                    requestUpdate()
                }
            }
        }
    }

    abstract val request: Request<D>
    abstract fun onSetValue(data: D)

    /**
     * Runs process every 1000 ms as given by getTimeout. On the first online check it resends and
     * stops itself. It is also stopped on detach.
     */
    private val service: RepeatingTask = object : RepeatingTask() {
        override fun process() {
            if (ResponceUtil.isOnline()) {
                requestUpdate()
                stop()
            }
        }

        override fun getTimeout(): Int {
            return 1000
        }
    }

    private val uiProgress: UIProgressAndTryAgainScreen

    /**
     * Checked in handle and before each send. Once it is true, pending replies are ignored and
     * nothing more is sent.
     */
    var isDestroyed = false
    /**
     * When true, the first prepare sends a request even if the cache holds data.
     */
    private var isNeedFirst = true
    /**
     * When false, no request is ever sent, and attaching only shows the progress state.
     */
    protected var hasRequestAndArgs = true

    /**
     * View-tag key under which the overlay is kept on baseScreen, so a later component for the
     * same screen reuses it.
     */
    private val tagProgress = 0xA2000000.toInt()

    /**
     * Reuses an overlay left on baseScreen by detaching it from its parent, or else creates and
     * tags a new one. Either way it is added again as the last child of baseScreen.
     */
    init {
        var uiProgress: UIProgressAndTryAgainScreen? = null
        val tag = baseScreen.getTag(tagProgress)
        if (tag != null && tag is UIProgressAndTryAgainScreen) {
            uiProgress = tag
            uiProgress.removeFromParent()
        }
        if (uiProgress == null) {
            uiProgress = UIProgressAndTryAgainScreen(baseScreen.context)
            baseScreen.setTag(tagProgress, uiProgress)
        }
        this.uiProgress = uiProgress!!
        baseScreen.addView(this.uiProgress, LPR.create().get())

    }

    abstract val args: Array<Any>

    /**
     * Reads the abstract args on every access. argsCache is the snapshot taken on attach, and
     * handle matches tokens against that snapshot, while requestUpdate sends with fresh params.
     */
    internal val params: Array<Any>
        get() = args

    override fun onAttachScreen(screen: IScreen) {
        super.onAttachScreen(screen)
        onAttached()
    }

    override fun onDetachScreen() {
        super.onDetachScreen()
        service.stop()
    }

    /**
     * If the memory cache has data for these args, or none of isRequest, isEveryFirst and isFirst
     * is set, it prepares at once. Otherwise it hides the children (unless progress is
     * transparent), leaves the overlay normal, and reads the cache in the background. It continues
     * only if the component is still attached. The value read is discarded, and onDataPrepared
     * reads the cache again.
     */
    protected fun onAttached() {
        if (hasRequestAndArgs) {
            argsCache = params
            if (request.hasMemoryCacheData(*argsCache) || !(isRequest || isEveryFirst || isFirst)) {
                onDataPrepared()
            } else {
                setProgress(true)
                ThreadHelper.execute({
                    request.getCacheData(*argsCache) as D?
                },  { t: D? ->
                    if (screen != null) {
                        onDataPrepared()
                    }
                })
            }
        } else {
            setProgress()
        }
    }

    private lateinit var argsCache: Array<Any>

    private fun onDataPrepared() {
        try {
            if (isRequest || isEveryFirst || isFirst) {

                val cacheData = request.getCacheData(*argsCache)

                // For example, on a first attach with a cached value and isNeedFirst true, a
                // request is sent. After setNeedFirstRequest(false), the cached value is shown as
                // actual data and nothing is sent.
                if (isRequest || isNeedFirst || cacheData == null) {
                    hasActualData = false
                    // With setShowCacheUntilProgress, the cache is shown while the request runs
                    // and hasCache is set, so a later error keeps it. hasActualData stays false.
                    if (isShowCacheUntilProgress && cacheData != null) {
                        setNormal()
                        try {
                            InvokeHelper.Run<D>(baseScreen, InvokeHelper.BeforeOnSetValue, null, cacheData)
                            onSetValue(cacheData)
                            InvokeHelper.Run<D>(baseScreen, InvokeHelper.AfterOnSetValue, null, cacheData)
                            hasCache = true
                        } catch (ex: Exception) {
                            Logger.send(ex)
                        }
                    } else {
                        setProgress()
                    }
                    if (!isDestroyed) {
                        isRequest = true
                        request.Send(*argsCache)
                    }
                } else {
                    setNormal()
                    try {
                        InvokeHelper.Run<D>(baseScreen, InvokeHelper.BeforeOnSetValue, null, cacheData)
                        hasActualData = true
                        onSetValue(cacheData)
                        InvokeHelper.Run<D>(baseScreen, InvokeHelper.AfterOnSetValue, null, cacheData)
                    } catch (ex: Exception) {
                        Logger.send(ex)
                    }
                }

            } else {
                // On a later attach, a resend happens only if no actual data has been shown yet.
                if (!hasActualData) {
                    setProgress()
                    if (!isDestroyed) {
                        isRequest = true
                        request.Send(*argsCache)
                    }
                } else {
                    setNormal()
                }
            }
            // This is skipped if an exception is thrown above, so isFirst then stays true.
            isFirst = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The retry callback resends with argsCache directly and does not go through the isRequest
     * guard in requestUpdate.
     */
    private fun setTryAgain(response: Request.Response<*>?) {
        if (isTransparentProgress) {
            setVisibilityForChildren(View.VISIBLE)
        } else {
            setVisibilityForChildren(View.INVISIBLE)
        }
        uiProgress.setTryAgain(response) {
            isRequest = true
            setProgress()
            request.Send(*argsCache)
        }
    }

    /**
     * Holds only the children this class hid, so restoring them leaves children that were already
     * hidden or gone untouched.
     */
    private val listOfInvisible= ArrayList<View>()

    private fun setVisibilityForChildren(visibility: Int) {
        if (visibility == View.VISIBLE) {
            for (view in listOfInvisible) {
                view.visible()
            }
            listOfInvisible.clear()
        } else {
            // A repeated hide adds no duplicates, because hidden children are no longer VISIBLE.
            // The overlay itself is never hidden.
            for (child in baseScreen.children) {
                if (child.visibility == View.VISIBLE) {
                    if (child !is UIProgressAndTryAgainScreen) {
                        listOfInvisible.add(child)
                        child.invisible()
                    }
                }
            }
        }

    }

    private var isRequest = false
    private var hasActualData = false
    private var hasCache = false
    private var isFirst = true
    fun hasActualData(): Boolean {
        return hasActualData
    }

    /**
     * Does nothing while a request is outstanding. With showProgress false, the current view stays
     * as it is during the reload.
     */
    fun requestUpdate(showProgress: Boolean = false) {
        if (hasRequestAndArgs) {
            if (isRequest) return


            if (showProgress) {
                setProgress()
            }

            if (!isDestroyed) {
                isRequest = true
                request.Send(*params)
            }
        }
    }

    /**
     * Resets the flags so the next attach behaves like the first. isNeedFirst, isEveryFirst and
     * the display options are left as they are.
     */
    protected fun setIninialState(){
        isRequest = false
        hasCache = false
        isFirst = true
        hasActualData = false
    }

    fun setNeedFirstRequest(is_need: Boolean) {
        isNeedFirst = is_need
    }


    private var isEveryFirst = false

    /***
     * все должно загружаться с нуля и показывать прогресс
     */
    fun setEveryAttachFirst(first: Boolean): BaseRequestComponentScreen<D> {
        isEveryFirst = first
        return this
    }

    private var isShowCacheUntilProgress = false
    fun setShowCacheUntilProgress(`is`: Boolean): BaseRequestComponentScreen<D> {
        isShowCacheUntilProgress = `is`
        return this
    }


    private var isTransparentProgress = false // дочерние view остаются видимыми при прогрессе и tryAgain
    /**
     * There is no setter to turn this off again once it is set.
     */
    fun setTransparentProgress(): BaseRequestComponentScreen<D> {
        isTransparentProgress = true
        return this
    }

    /**
     * Shows again every child that was hidden and puts the overlay in its normal state.
     */
    fun setNormal() {
        setVisibilityForChildren(View.VISIBLE)
        uiProgress.setNormal()
    }

    protected fun setProgress(normal: Boolean = false) {
        if (isTransparentProgress) {
            setVisibilityForChildren(View.VISIBLE)
        } else {
            setVisibilityForChildren(View.INVISIBLE)
        }
        if (normal) {
            uiProgress.setNormal()
        } else {
            uiProgress.setProgress()
        }
    }

    /**
     * Hides the children even when progress is transparent.
     */
    protected fun setProgressOnly() {
        setVisibilityForChildren(View.INVISIBLE)
        uiProgress.setProgressOnly()
    }

}
