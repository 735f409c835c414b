/*
 * Handles a click on the gift image container the same way, through the panel's openGift.
 */
package com.session.maps.ui.items

import com.session.core.extensions.ViewClickObject

internal class UIPanelMapGiftInfoImageContainerClick(private val panel: UIPanelMapGiftInfo): Function1<ViewClickObject, Unit> {
    override fun invoke(click: ViewClickObject) {
        panel.openGift()
    }
}
