/*
 * Groups header options: the threshold and titleStyle are fixed, while reattachAlgorithm and
 * tabsStyle can be reassigned, and tabsStyle may be null.
 */
package com.session.core.interfaces

class DynamicHeaderManagerSettings(
    val changeStatusBarToBlackThreshold: Float? = null,
    val titleStyle: HeaderManagerTitle = HeaderManagerTitle.PageOrScreen,
    var reattachAlgorithm: HeaderManagerReattachAlgorithm = HeaderManagerReattachAlgorithm.None,
    var tabsStyle: DynamicHeaderManagerTabsStyle? = DynamicHeaderManagerTabsStyle()
)
