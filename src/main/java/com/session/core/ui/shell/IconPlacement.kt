/*
 * The three placements a shell icon can take; DataShellIcon defaults to Right.
 */
package com.session.core.ui.shell

enum class IconPlacement {
    Right, Left, Search
}
