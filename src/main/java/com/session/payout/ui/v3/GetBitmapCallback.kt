/*
 * Bitmap-load callback bound to one BitmapGetter. It stores the result in the owner's cache and
 * resets the owner's atomic flag to false. It redraws the owner's panel only when a bitmap
 * actually arrived.
 */
package com.session.payout.ui.v3

import android.graphics.Bitmap
import kotlin.jvm.internal.Lambda

internal class GetBitmapCallback(private val owner: BitmapGetter) : Lambda<Unit>(1), Function1<Bitmap?, Unit> {
    override fun invoke(p1: Bitmap?) {
        owner.cache = p1
        owner.atomic.set(false)
        if (owner.cache != null) owner.panel.invalidate()
    }
}
