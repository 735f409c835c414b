/*
 * Loads one server value through a Request and hands it to onSetValue, overlaying a
 * progress/try-again view while it waits. The first load starts on the first measure and later
 * loads on re-attach. Each load snapshots args, checks the request's cache, and then shows cached
 * data or sends the request. Replies come back through handle and are accepted only if their token
 * matches the snapshot. On an error with no cache shown, a try-again screen appears, and while
 * offline a repeating task re-requests once the connection returns.
 */
package com.session.core.ui

import android.content.Context
import com.session.core.utils.InvokeHelper
import com.session.core.utils.ResponceUtil
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.RepeatingTask
import com.garraria.ThreadHelper
import com.garraria.shorts.LPR
import com.garraria.updater.Request
import java.io.Serializable

/**
 * This view with automatic request loader for 1 loading, and displaying 1 server data
 */

abstract class BaseRequestView<D : Serializable> : EventsUtils.BindedRelativeLayout {
    /**
     * Read by the background cache-load callback so that work is not done for a detached view.
     */
    var isAttached: Boolean = false
        private set
    private var uiProgress: UIProgressAndTryAgainScreen

    /**
     * Set only when cache was shown while waiting; it stops an error from replacing that data with
     * the try-again screen.
     */
    private var hasCache: Boolean = false
    @get:JvmName("hasActualData")
    var hasActualData: Boolean = false
        private set

    /**
     * True while a send is pending: handle ignores events while it is false, and requestUpdate
     * will not send twice.
     */
    private var isRequest: Boolean = false

    /**
     * When false, loading only shows progress and requestUpdate does nothing.
     */
    protected var hasRequestAndArgs: Boolean = true

    /**
     * Each attach self update data
     */
    private var isEveryFirst = false

    private var isInit: Boolean = true

    private var isFirstInit: Boolean = true

    /**
     * While true (the default), cache is never treated as actual data, so the first load always
     * sends the request.
     */
    private var isNeedFirst: Boolean = true
    private var isShowCacheUntilProgress: Boolean = false
    /**
     * Stays true until one pass of onAttached2 completes.
     */
    private var isFirst = true

    /**
     * Args snapshot used for the cache lookup, for sending, and for matching response tokens.
     */
    private lateinit var argsCache: Array<Any>

    abstract val request: Request<D>

    internal val params: Array<Any>
        get() = args

    /**
     * Args to send to request
     */
    abstract val args: Array<Any>

    /**
     * callback on data from request cache or receive!
     */
    abstract fun onSetValue(value: D)

    // Retries the request once the device is online again
    private val service = object : RepeatingTask() {
        override fun getTimeout(): Int {
            return 1000
        }

        // Each tick checks connectivity and, once online, sends an update and stops the task.
        override fun process() {
            if (ResponceUtil.isOnline()) {
                this@BaseRequestView.requestUpdate()
                stop()
            }
        }
    }

    @JvmOverloads
    constructor(context: Context) : super(context) {

        uiProgress = UIProgressAndTryAgainScreen(context)
        addView(uiProgress, LPR.create().get())
    }

    private fun onAttached2() {
        try {

            // Example: on a first load with isNeedFirst false and cache present, the cache is
            // shown as actual data and no request is sent. With the default isNeedFirst true, the
            // cache is shown only if setShowCacheUntilProgress was enabled, otherwise progress is
            // shown, and the request is sent either way.
            if (isRequest || isEveryFirst || isFirst) {
                val dcache = request.getCacheData(*argsCache)
                if (!isRequest && !isNeedFirst && dcache != null) {
                    setNormal()
                    try {
                        InvokeHelper.Run(this, InvokeHelper.BeforeOnSetValue, null, dcache)
                        // The flag is set before onSetValue, so it stays true even if the callback
                        // throws.
                        hasActualData = true
                        onSetValue(dcache)
                        InvokeHelper.Run(this, InvokeHelper.AfterOnSetValue, null, dcache)
                    } catch (e: Exception) {
                        Logger.send(e)
                    }

                } else {
                    hasActualData = false
                    if (isShowCacheUntilProgress && dcache != null) {
                        setNormal()
                        try {
                            InvokeHelper.Run(this, InvokeHelper.BeforeOnSetValue, null, dcache)
                            onSetValue(dcache)
                            InvokeHelper.Run(this, InvokeHelper.AfterOnSetValue, null, dcache)
                            hasCache = true
                        } catch (e: Exception) {
                            Logger.send(e)
                        }

                    } else {
                        setProgress()
                    }
                    isRequest = true
                    request.Send(*argsCache)
                }

            } else if (!hasActualData) {
                setProgress()
                isRequest = true

                request.Send(*argsCache)
            } else {
                // A re-attach that already has actual data just reveals the content.
                setNormal()
            }
            // Inside the try, so if an exception is thrown, the next attach is still treated as a
            // first load.
            isFirst = false
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setNormal() {
        setVisibilityForChildren(VISIBLE)
        uiProgress.setNormal()
    }

    private fun setTryAgain(response: Request.Response<*>) {
        setVisibilityForChildren(INVISIBLE)
        uiProgress.setTryAgain(response) {
            isRequest = true
            setProgress()
            request.Send(*argsCache)
        }
    }

    private fun setVisibilityForChildren(visibility: Int) {
        // The progress view is itself a child, so it is included in this loop.
        for (view in (0 until childCount).map { getChildAt(it) }) {
            view.visibility = visibility
        }
    }

    /**
     * Call for request
     */
    protected fun onAttached() {
        if (hasRequestAndArgs) {
            argsCache = params
            // Goes straight to the decision if the value is in memory or this is a plain
            // re-attach. Otherwise the cache is first read through ThreadHelper.execute, with
            // progress showing.
            if (request.hasMemoryCacheData(*argsCache) || !isRequest && !isEveryFirst && !isFirst) {
                onAttached2()
            } else {
                setProgress()
                ThreadHelper.execute({
                    request.getCacheData(*argsCache)
                }) { if (isAttached) onAttached2() }
            }
        } else {
            setProgress()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isAttached = true

        // The first attach is skipped because onMeasure already started the first load.
        if (isInit) {
            isInit = false
            return
        }
        onAttached()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isAttached = false
        service.stop()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Loading starts on the first measure, before the first attach is allowed to trigger it.
        if (isFirstInit) {
            isFirstInit = false
            onAttached()
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Update data
     */
    fun requestUpdate() {

        if (hasRequestAndArgs) {
            // A pending request is not duplicated.
            if (isRequest) {
                return
            }
            isRequest = true

            // Sends the current args without refreshing argsCache, which handle uses for token
            // matching.
            request.Send(*params)
        }
    }

    fun setEveryAttachFirst(isFirst: Boolean) {
        isEveryFirst = isFirst
    }

    /**
     * Makes the next attach load again as if the view were new; isInit is cleared so that attach
     * is not skipped.
     */
    protected fun setIninialState() {
        isRequest = false
        isInit = false
        hasCache = false
        isFirst = true
        hasActualData = false
    }

    fun setNeedFirstRequest(isFirst: Boolean) {
        isNeedFirst = isFirst
    }

    /**
     * Call this for set show progress if you using only cache before data receive
     */
    protected fun setProgress() {
        setVisibilityForChildren(INVISIBLE)
        uiProgress.setProgress()
    }

    /**
     * Show only progress, when need wait of move (for example click)
     */
    protected fun setProgressOnly() {
        setVisibilityForChildren(INVISIBLE)
        uiProgress.setProgressOnly()
    }

    /**
     * Set this true to set first data frmo cache and after this update by callback!
     * if this false view ill ignore cache data, and only wait server responce
     * if data - expired or cache empty will show progress until server not responces!
     */
    fun setShowCacheUntilProgress(value: Boolean) {
        isShowCacheUntilProgress = value
    }

    override fun handle(event: Int, value: Any?) {


        if (!isRequest) return
        if (request.hasOKEvent(event)) {

            val response = value as? Request.Response<*>?
            if (response != null && response.token == request.getToken(*argsCache)) {
                isRequest = false
                setNormal()
                // Null or non-Serializable data still reveals the content but does not call
                // onSetValue.
                val data = response.data as? Serializable
                if (data != null) {
                    try {
                        InvokeHelper.Run(this, InvokeHelper.BeforeOnSetValue, null, data)
                        hasActualData = true
                        onSetValue(data as D)
                        InvokeHelper.Run(this, InvokeHelper.AfterOnSetValue, null, data)
                    } catch (ex: Throwable) {
                        Logger.send("Error", ex)
                    }

                }

            }

        } else if (request.hasErrorEvent(event)) {

            val response = value as Request.Response<*>

            if (response.token == request.getToken(*argsCache)) {
                isRequest = false
                // If cache is on screen, the error leaves it visible; otherwise try-again is
                // shown, and polling starts when the device is offline.
                if (!hasCache) {
                    setTryAgain(response)
                    if (!ResponceUtil.isOnline())
                        service.start()
                }
            }
        }
    }

}
