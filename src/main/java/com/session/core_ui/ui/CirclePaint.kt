/*
 * Anti-aliased paint whose default green color callers may override.
 */
package com.session.core_ui.ui

import android.graphics.Paint

internal class CirclePaint : Paint() {
  init {
    isAntiAlias = true
    color = 0xFF62B157.toInt()
  }
}
