package com.session.core.ui.shell.nav

import android.content.Context
import android.view.View
import com.session.core.BaseApp
import java.lang.ref.WeakReference

internal class FakeNavShell(callback: (View) -> Unit) : INavShell {

    /**
     * Held weakly, so once nothing else references the lambda, addContent quietly drops views.
     */
    private val callbackRef = WeakReference(callback)
    override fun addContent(child: View) {
        callbackRef.get()?.let { it(child) }
    }

    override fun getCurrentView(): View? = null

    override fun getContext(): Context {
        return BaseApp.currentActivity ?:BaseApp.current
    }
    override fun getStackSize(): Int = 0

    override fun run(url: String?){}

    override fun requestBack(back: Boolean){}

    override fun getNavRootManager(): INavShellRootManager? = null

    /**
     * A fresh empty list on each call, so changes made to it are not kept.
     */
    override fun getStack(): ArrayList<View> = ArrayList()

    private var urlHandler: ((String) -> Boolean)? = null
    override fun getUrlInterceptor(): ((String) -> Boolean)? {
            return urlHandler
        }
    override fun setUrlInterceptor(value: ((String) -> Boolean)?) {
            urlHandler = value
        }
    override fun resetContent(view: View?) {}

}
