/*
 * A RelativeLayout that always reports itself as excluded, built from a Context only, with no
 * attribute set and style 0.
 */
package com.session.core.ui.shell

import android.content.Context
import android.widget.RelativeLayout

open class IKeyboardCloserExcludeViewRelativeLayout(
    context: Context
) : RelativeLayout(context, null, 0),
    IKeyboardCloserExcludeView {

    override fun isExcluded(): Boolean {
        return true
    }
}
