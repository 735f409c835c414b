package com.session.maps.ui.items

import com.session.core.extensions.ViewClickObject

/**
 * Holds no state, so a single instance serves every use.
 */
internal object UIPanelLinearLayoutWithArrowClick : Function1<ViewClickObject, Unit> {
    override fun invoke(click: ViewClickObject) {
        // Consumes the click without any action
    }
}
