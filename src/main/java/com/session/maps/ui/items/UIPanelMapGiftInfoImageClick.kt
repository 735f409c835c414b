/*
 * Handles a gift image click by calling the panel's openGift, ignoring the click details.
 */
package com.session.maps.ui.items

import com.session.core.extensions.ViewClickObject

internal class UIPanelMapGiftInfoImageClick(private val panel: UIPanelMapGiftInfo): Function1<ViewClickObject, Unit> {
    override fun invoke(click: ViewClickObject) {
        panel.openGift()
    }
}
