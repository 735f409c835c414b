/*
 * Reads a screen's last navigation move from its tag; null if absent or another type.
 */
package com.session.core.ui.shell.nav

fun BaseScreen.getLastMovementType(): NavShellMovementType?
{
    return getTag(UINavShell.tagLastMovementType) as? NavShellMovementType
}
