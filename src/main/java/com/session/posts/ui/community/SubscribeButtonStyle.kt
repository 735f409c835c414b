/*
 * Size constants for the community subscribe button's height, corner rounding and padding.
 */
package com.session.posts.ui.community

import com.garraria.RealSizes

object SubscribeButtonStyle {

    val subscribeButtonHeight: Int = RealSizes.d26

    val subscribeButtonRound: Float = RealSizes.f5


    val subscribeButtonPadding: Int = RealSizes.d8

}
