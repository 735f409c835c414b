/*
 * A request-backed list screen that exposes an externally provided Request and its arguments to
 * BaseRequestScreen. Both shell actions and incoming values are routed to Runnables set by the
 * owner. The owner must assign request_ before anything reads request.
 */
package com.session.parse.ui

import android.content.Context
import androidx.annotation.Keep
import com.session.core.extensions.getStr
import com.session.core.ui.BaseRequestScreen
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.UIButtonMigration
import com.garraria.shorts.LPR
import com.garraria.updater.Request
import java.io.Serializable

@Keep
class UIScreenInvokedRequest(context: Context) : BaseRequestScreen<Serializable>(context) {
    var request_: Request<Serializable>? = null;
    var runSetValue_: Runnable? = null;
    var title_: String = ""
    var runHandle_: Runnable? = null

    val listView: UISessionRequestRecycle
    val button: UIButtonMigration
    /**
     * Starts as Request.EmptyArgs, so args returns a non-null array even when the owner supplies
     * no arguments.
     */
    var args_ = Request.EmptyArgs;
    var icons_ = arrayListOf<DataShellIcon>()

    init {
        listView = UISessionRequestRecycle(context)
        button = UIButtonMigration(context).apply {
            text = getStr("ok").toUpperCase()
        }
        addView(button, LPR.createMW().bottom().get())
        addView(listView, LPR.create().above(1).get())
    }

    override val args: Array<Any> get() {
        return args_;
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return icons_;
    }

    override val request: Request<Serializable> get() {

        // The !! throws NullPointerException if request_ was never assigned.
        return request_!!;
    }

    override fun getTitle(): CharSequence {
        return title_
    }

    override fun handle(code: Int, o: Any?) {
        runHandle_?.run();
    }

    /**
     * The delivered value is not passed on, so runSetValue_ must get whatever state it needs
     * elsewhere.
     */
    override fun onSetValue(value: Serializable) {
        runSetValue_?.run()
    }
}
