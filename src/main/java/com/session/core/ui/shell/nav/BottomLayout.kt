/*
 * Bottom layout options a screen can report; BaseScreen compares their offsets.
 */
package com.session.core.ui.shell.nav

//----------------------------------------------------------------------------
enum class BottomLayout {
    Bottom, Navigation
}
//----------------------------------------------------------------------------
