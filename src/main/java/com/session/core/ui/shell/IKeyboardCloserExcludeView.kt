/*
 * Lets a view report, through one boolean query, whether it is excluded.
 */
package com.session.core.ui.shell

interface IKeyboardCloserExcludeView {
    fun isExcluded(): Boolean
}
