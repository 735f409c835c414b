/*
 * Open base view that gives IKeyboardCloserExcludeViewRelativeLayout a settable fixedHeight,
 * starting at RealSizes.intSize50.
 */
package com.session.core.ui

import android.content.Context
import com.session.core.ui.shell.IKeyboardCloserExcludeViewRelativeLayout
import com.garraria.RealSizes

open class UIEditorKeyboardAddon(context: Context) : IKeyboardCloserExcludeViewRelativeLayout(context) {
    var fixedHeight = RealSizes.intSize50
}
