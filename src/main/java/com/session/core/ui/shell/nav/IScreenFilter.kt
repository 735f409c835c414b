/*
 * Contract for screens with a search filter: indexed tags, filter text and a placeholder hint.
 */
package com.session.core.ui.shell.nav

interface IScreenFilter {
    fun setTag(index: Int, tag: Any?)
    fun getTag(index: Int): Any

    fun setFilter(filter:String?)

    fun getPlaceholder(): CharSequence?
}
