/*
 * Every 150 ms, drops entries whose view has been collected. Among the views that are still
 * visible, only those with the highest registered value stay opaque, and the rest get alpha 0. It
 * stops itself once the list is empty, and ProgressAttachListener starts it again on the next
 * attach.
 */
package com.session.sessia_progress

import android.view.View
import com.garraria.RepeatingTask

internal class ServiceProgressObserver : RepeatingTask() {
    override fun getTimeout(): Int = 150
    private val listOfVisible = arrayListOf<Pair<View, Int>>()
    override fun process() {
        if (listOfVisible.isNotEmpty()) {
            listOfVisible.clear()
        }
        // An entry whose weak reference returns null belongs to a collected view and is removed.
        if (SessiaProgressHelper.listOfProgressView.isNotEmpty()) {
            SessiaProgressHelper.listOfProgressView
                .removeAll { pair -> pair.first.get() == null }
        }
        if (SessiaProgressHelper.listOfProgressView.isEmpty()) {
            stop()
            return
        }
        SessiaProgressHelper.listOfProgressView.forEach {
            val v = it.first.get()
            if (v != null && v.visibility == View.VISIBLE) {
                listOfVisible.add(Pair(v, it.second))
            }
        }
        if (listOfVisible.isNotEmpty()) {
            // only the visible view with the highest value stays opaque
            val integer = listOfVisible.maxByOrNull { pair -> pair.second }?.second

            listOfVisible.forEach {
                // Views that tie at the highest value all stay opaque.
                val alpha = if (integer == it.second) 1f else 0f
                if (alpha != it.first.alpha) {
                    it.first.alpha = alpha
                }
            }
            listOfVisible.clear()
        }
    }
}
