/*
 * Calendar item tying a post to a payload and an opener for a UINavShell; its hash comes from
 * payload alone.
 */
package com.session.core.interfaces

import com.session.core.data.DataPost
import com.session.core.ui.shell.nav.UINavShell
import com.garraria.ArgumentHasher

class DataItemCalendarPlugin(val post: DataPost, val payload: Any, val opener: (UINavShell, Any) -> Unit) {
    override fun hashCode(): Int {
        return ArgumentHasher.Get(payload)
    }
}
