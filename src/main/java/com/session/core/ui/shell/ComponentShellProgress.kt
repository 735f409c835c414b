/*
 * Shows one shared progress overlay on the shell and counts requests in a stack, so nested
 * show/hide pairs keep it up until the last hide. The overlay is created and added to the shell on
 * first use.
 */
package com.session.core.ui.shell

import com.session.core.dialog.ProgressDialogView
import com.session.core.interfaces.registerProgressView
import com.session.core.ui.UIShell
import com.garraria.AnimationUtils
import com.garraria.shorts.LPR
import java.io.Serializable

class ComponentShellProgress(
    private val shell: UIShell
){
    private val progressView by lazy {
        ProgressDialogView<Serializable>(shell.context).also {
            it.registerProgressView(1)
            shell.addView(it, LPR.create().get())
        }
    }

    var blockTouch = false
        private set
    private val stackProgress = arrayListOf<DataProgress>()

    class DataProgress(val block: Boolean)

    fun hideProgress() {
        // A hide with no open request does nothing.
        if (stackProgress.isNotEmpty()) {
            stackProgress.removeLast()
            // Falls back to the previous request's flag, or false when none remain.
            blockTouch = stackProgress.lastOrNull()?.block ?: false
            if (stackProgress.isEmpty()) {
                AnimationUtils.fadeout(progressView, 250)
            }
        }
    }

    fun showProgress(blockTouch: Boolean = true) {
        this.blockTouch = blockTouch
        progressView.bringToFront()

        // Only the first request fades in; later ones just stack.
        if (stackProgress.isEmpty()) AnimationUtils.fadein(progressView, 250)
        stackProgress += DataProgress(blockTouch)
    }
}
