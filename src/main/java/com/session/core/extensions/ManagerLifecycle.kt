/*
 * Drives a view-bound object's hook methods from its view's attach state and the host
 * BaseActivity's lifecycle. After initialize, attaching the view registers an activity handler and
 * replays onCreate, onStart and onResume to match the activity's current state. Detaching
 * unregisters the handler and plays the closing hooks in reverse before onDetachView. While the
 * handler is registered, activity events reach the same hooks through it. destroy stops listening
 * and detaches an attached view.
 */
package com.session.core.extensions

import android.view.View
import com.session.core.activity.BaseActivity
import com.garraria.AbstractActivity

open class ManagerLifecycle {
    /**
     * On activity destroy, an attached view also loses its attach listener and gets onDetachView,
     * because with the listener removed no detach event reaches internalDetachView.
     */
    private val activityHandler = object : AbstractActivity.ActivityHandler {
        override fun onDestroy() {
            this@ManagerLifecycle.onDestroy()
            if (view.isAttachedToWindowSafe()) {
                view.removeOnAttachStateChangeListener(onAttachListener)
                this@ManagerLifecycle.onDetachView()
            }
        }

        override fun onPause() {
            this@ManagerLifecycle.onPause()
        }

        override fun onResume() {
            this@ManagerLifecycle.onResume()
        }

        override fun onStart() {
            this@ManagerLifecycle.onStart()
        }

        override fun onStop() {
            this@ManagerLifecycle.onStop()
        }

        override fun isBlockBack(): Boolean {
            return false
        }
    }

    private val onAttachListener = object: View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) { internalAttachView() }
        override fun onViewDetachedFromWindow(v: View) { internalDetachView() }
    }

    private fun internalAttachView() {
        onAttachView()
        AbstractActivity.AddHandler(view.context, activityHandler)
        // Example: a view attached to an already resumed activity gets onCreate, onStart and
        // onResume, in that order.
        if (activity.isCreated) {
            onCreate()
        }
        if (activity.isStarted) {
            onStart()
        }
        if (activity.isResumedActivity) {
            onResume()
        }
    }

    private fun internalDetachView() {
        AbstractActivity.RemoveHandler(view.context, activityHandler)
        // This mirrors the attach order: a resumed activity yields onPause, onStop and onDestroy,
        // then onDetachView.
        if (activity.isResumedActivity) {
            onPause()
        }
        if (activity.isStarted) {
            onStop()
        }
        if (activity.isCreated) {
            onDestroy()
        }
        onDetachView()
    }

    open fun onCreate() {
    }

    open fun onAttachView() {
    }

    open fun onStart() {
    }

    open fun onResume() {
    }

    open fun onPause() {
    }

    open fun onStop() {
    }

    open fun onDestroy() {
    }

    open fun onDetachView() {
    }

    lateinit var view: View
    lateinit var activity: BaseActivity

    fun initialize(view: View) {
        this.view = view
        // Throws ClassCastException unless the view's context is a BaseActivity.
        this.activity = view.context as BaseActivity
        view.addOnAttachStateChangeListener(onAttachListener)
        // An already attached view gets no attach event, so the attach steps run here.
        if (view.isAttachedToWindowSafe()) {
            internalAttachView()
        }
    }

    fun destroy() {
        // This stops later attach and detach events; an attached view is detached here so the
        // activity handler is removed.
        view.removeOnAttachStateChangeListener(onAttachListener)
        if (view.isAttachedToWindowSafe()) {
            internalDetachView()
        }
    }
}
