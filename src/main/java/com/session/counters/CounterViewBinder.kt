package com.session.counters

import android.view.View
import com.garraria.EventsUtils

/**
 * Redraws the view of a counter drawable when one of the watched counter storages changes. It
 * listens only while the view is attached to a window.
 */
internal class CounterViewBinder(view: View?, private val onChange: () -> Unit) : EventsUtils.EventHandler,
    View.OnAttachStateChangeListener {

    @Volatile
    var ids: Set<Int> = emptySet()

    init {
        view?.let {
            it.addOnAttachStateChangeListener(this)
            if (it.isAttachedToWindow) EventsUtils.Bind(this)
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        EventsUtils.Bind(this)
    }

    override fun onViewDetachedFromWindow(v: View) {
        EventsUtils.Unbind(this)
    }

    override fun handle(event: Int, param: Any?) {
        if (event in ids) onChange()
    }
}
