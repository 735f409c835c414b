/*
 * Chat helper contract that exposes only a shell icon.
 */
package com.session.core.interfaces

import com.session.core.ui.shell.DataShellIcon

interface IChatHelper {
    val icon: DataShellIcon
}
