/*
 * Gives click code early-exit checks: each one throws ClickException when its condition holds,
 * ending the caller at that point.
 */
package com.session.core.extensions

import android.view.View

class ViewClickObject(val view: View) {

    fun ret() {
        throw ClickException()
    }

    fun returnIf(boolean: Boolean) {
        if (boolean)
            throw ClickException()
    }
    fun returnIfNot(boolean: Boolean) {
        if (!boolean)
            throw ClickException()
    }

    /**
     * Throws at the first null argument; with no arguments nothing is thrown.
     */
    fun returnNull(vararg o: Any?) {
        for (obj in o) {
            if (obj == null)
                throw ClickException()
        }
    }
}
