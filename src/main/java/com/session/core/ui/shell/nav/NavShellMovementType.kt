/*
 * Kinds of navigation move, read back from a screen's tag by getLastMovementType.
 */
package com.session.core.ui.shell.nav

enum class NavShellMovementType
{
    Back,
    Tab,
    Push
}
