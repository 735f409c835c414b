/*
 * Abstract list item view for DataVideoPlayer data that pairs with a preview view and exposes an
 * optional canvas overlay callback.
 */
package com.session.core.interfaces

import android.content.Context
import android.graphics.Canvas
import com.session.core.extensions.getRandomInt
import com.garraria.updater.BaseViewItem

abstract class BaseUIVideoPlayer(context: Context): BaseViewItem<DataVideoPlayer>(context), IUIItemAttach {
    /**
     * Drawn once at construction from getRandomInt, so it stays fixed for the instance; tagName
     * below is built from it.
     */
    val viewId: Int = getRandomInt()
    val tagName = "VideoTest" + viewId
    abstract val uiPreview: BaseUIVideoPlayerPreview
    abstract var dataVideo: DataVideoPlayer?

    var overlayDrawer: ((Canvas) -> Unit)? = null
}
