package com.session.core.ui.shell.nav

import android.content.Context
import android.view.View
import com.session.core.BaseApp
import java.lang.ref.WeakReference

internal class FakeNavShell(callback: (View) -> Unit) : INavShell {

    /**
     * Held weakly, so once nothing else references the lambda, addContent drops the child
     * silently.
     */
    private val callbackRef = WeakReference(callback)
    override fun addContent(child: View) {
        callbackRef.get()?.let { it(child) }
    }

    override val currentView: View? get() = null

    /**
     * Falls back to the application context when no activity is current.
     */
    override val context: Context get() {
        return BaseApp.currentActivity ?:BaseApp.current
    }
    override val stackSize: Int = 0

    override fun run(url: String?){}

    override fun requestBack(back: Boolean){}

    override val navRootManager: INavShellRootManager? = null

    /**
     * A fresh empty list on every read, so anything added to it is lost.
     */
    override val stack: ArrayList<View> get() = ArrayList()

    private var urlHandler: ((String) -> Boolean)? = null
    /**
     * Stored and returned, but run ignores URLs, so this shell never calls it.
     */
    override var urlInterceptor:((String) -> Boolean)?
        get() {
            return urlHandler
        }
        set(value) {
            urlHandler = value
        }
    override fun resetContent(view: View?) {}

}
