/*
 * Screen callbacks for header setup with manager and page, and scroll offsets.
 */
package com.session.core.interfaces

interface IScreenDynamicHeader {

    fun onInitHeader(
        manager: IDynamicHeaderManager,
        page: DataDynamicHeaderPage,
    )

    fun onHeaderScroll(offset: Int)
}
