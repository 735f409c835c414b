package com.session.core.ui.shell.nav

//----------------------------------------------------------------------------
internal enum class BottomLayout {
    /**
     * BaseScreen measures bottom offsets against Navigation, its default bottom layout.
     */
    Bottom, Navigation
}
//----------------------------------------------------------------------------
