/*
 * Keeps a view's entry in the shared progress list while the view is attached to a window. On
 * attach it also starts the observer, and on detach it stops the observer once the list is empty.
 * Removal relies on the same pair object that was added.
 */
package com.session.sessia_progress

import android.view.View
import java.lang.ref.WeakReference

class ProgressAttachListener(private val pair: Pair<WeakReference<View>, Int>) :
    View.OnAttachStateChangeListener {
    override fun onViewDetachedFromWindow(v: View) {
        SessiaProgressHelper.listOfProgressView.remove(pair)
        if (SessiaProgressHelper.listOfProgressView.size == 0) {
            SessiaProgressHelper.serviceProgressObserver.stop()
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        SessiaProgressHelper.listOfProgressView.add(pair)
        SessiaProgressHelper.serviceProgressObserver.start()
    }
}
