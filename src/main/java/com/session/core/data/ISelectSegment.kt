/*
 * Callback contract reporting that a segment item at a position was selected or deselected.
 */
package com.session.core.data

interface ISelectSegment {
    fun onSelect(position: Int, selected: Boolean, item: DataItemSegment)
}
