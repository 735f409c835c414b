/*
 * Lets a view receive an arbitrary tag object through one method.
 */
package com.session.payout.ui

interface TaggableView {
    fun setTag(tag: Any?)
}
