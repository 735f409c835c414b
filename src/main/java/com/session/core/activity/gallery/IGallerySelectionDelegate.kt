/*
 * Contract through which the gallery asks for an id's selection index and reports a selection
 * action.
 */
package com.session.core.activity.gallery

interface IGallerySelectionDelegate {

    fun isSelected(id: String): Int

    fun performSelectAction(id: String)
}
