/*
 * Holds the icon name, click action, fixed background and foreground colors, and icon padding for
 * a floating button.
 */
package com.session.posts.ui.floating

import com.session.posts.ui.BaseUIScreenPosts
import com.garraria.RealSizes

class FloatingButtonData(var icon: String) {

    var action: ((BaseUIScreenPosts) -> Unit)? = null

    val backgroundColor = -855310
    val foregroundColor = -10404866
    val padding: Int = RealSizes.d16

}
