package com.garraria

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

/** The text cut to maxLinesCount lines, as ImageDrawer2.trimChars gives it. */
fun trimChars(text: CharSequence, maxLinesCount: Int, paint: TextPaint, widthLimit: Int): StaticLayout =
    ImageDrawer2.trimChars(text, maxLinesCount, paint, widthLimit)

fun CharSequence.trimChars(alignment: Layout.Alignment, maxLinesCount: Int, paint: TextPaint, widthLimit: Int): StaticLayout =
    ImageDrawer2.trimChars(this, alignment, maxLinesCount, paint, widthLimit)

/** Draws the bitmap into dst, as ImageDrawer2.DrawImage does. */
fun DrawImage(canvas: Canvas, bitmap: Bitmap?, dst: Rect, isCropFillMode: Boolean, antiAlias: Boolean, alpha: Int, renderModeAntiflickering: Boolean) =
    ImageDrawer2.DrawImage(canvas, bitmap, dst, isCropFillMode, antiAlias, alpha, renderModeAntiflickering)
