/*
 * Draws the shell's title centred in the top panel between the left and right icon groups.
 * setTitleText and redraw clear the cached StaticLayout and invalidate; the next draw measures the
 * free width and tries font sizes from 18 (16 for titles over 19 characters) down in steps of 2.
 * The first size giving at most two lines with enough vertical room is kept; otherwise size 15 is
 * used and the text is cut to two lines with an ellipsis. The layout stays cached in slTitle until
 * cleared again. Nothing is drawn while search is visible.
 */
package com.session.core.ui.shell

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import com.session.core.extensions.getMaxLineWidth
import com.session.core.ui.UIShell
import com.garraria.Display
import com.garraria.Paints
import com.garraria.RealSizes

@SuppressLint("ResourceType")
class ComponentShellTitle(private val shell: UIShell) {

    private val ELLIPSIS = "..."
    private var slTitle: StaticLayout? = null
    private var textTitle: CharSequence? = null

    /**
     * Centred text with no extra line spacing and no font padding.
     */
    private fun createWorkingLayout(sequence: CharSequence, paint: TextPaint, width: Int): StaticLayout {
        return StaticLayout(sequence, paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 1f, false)
    }

    /**
     * maxLines -1 means no limit. Otherwise the text is cut at the end of line maxLines, trailing
     * spaces are stripped and "..." is added; while that still overflows, text after the last
     * space is dropped. Example: "aa bb cc" plus "..." wrapping to three lines with maxLines 2
     * becomes "aa bb...". With no space left the loop stops, even if still over maxLines.
     */
    private fun trimChars(source: CharSequence, maxLines: Int, paint: TextPaint, width: Int): StaticLayout {
        var layout: StaticLayout
        var text = source
        if (maxLines == -1) {
            layout = createWorkingLayout(source, paint, width)
        } else {
            layout = createWorkingLayout(source, paint, width)
            if (layout.lineCount > maxLines) {
                text = source.subSequence(0, layout.getLineEnd(maxLines - 1))
                // If the cut text is all spaces, stripping empties it and the next index lookup
                // throws; the catch keeps the empty text.
                try {
                    while (text[text.length - 1] == ' ') {
                        text = text.subSequence(0, text.length - 1)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val textWithEll = SpannableStringBuilder(text).append(ELLIPSIS)
                layout = createWorkingLayout(SpannedString(textWithEll), paint, width)
                while (layout.lineCount > maxLines) {
                    val lastSpace = text.toString().lastIndexOf(' ')
                    if (lastSpace == -1) {
                        break
                    }
                    // Trim current line and try again.
                    text = text.subSequence(0, lastSpace);
                    layout = createWorkingLayout(SpannedString(SpannableStringBuilder(text).append(ELLIPSIS)), paint, width)
                }
            }
        }
        return layout
    }

    fun draw(canvas: Canvas) {
        if (shell.componentSearch.isVisible()) {
            return
        }
        if (textTitle != null) {
            val textTitle = textTitle ?: return
            // Left margin is the nav icon width if visible, else d5, plus the left icons; right
            // margin is the right icons plus d5 plus d3 per right icon.
            var buttonsLeftSize = 0
            shell.leftIcons.forEach {
                buttonsLeftSize += it.measuredWidth
            }
            var buttonsRightSize = 0
            shell.rightIcons.forEach {
                buttonsRightSize += it.measuredWidth
            }
            val left = (shell.iconNav?.let {
                if (it.visibility == View.VISIBLE) {
                    it.measuredWidth
                } else {
                    RealSizes.d5
                }
            } ?: RealSizes.d5) + buttonsLeftSize
            val right = buttonsRightSize + RealSizes.d5 + (RealSizes.d3 * shell.rightIcons.size)
            if (slTitle == null) {
                var textSize = if (textTitle.length > 19) {
                    16
                } else {
                    18
                }

                // When no width is left, no layout is made and nothing is drawn.
                val maxLayoutWidth = shell.measuredWidth - right - left

                if (maxLayoutWidth > 0) {
                    var set = false
                    // Sizes 18, 16, 14 (or 16, 14) are tried; a size is kept when panel height
                    // minus layout height exceeds d6.
                    while (textSize > 13) {
                        slTitle = Paints.GetSL(textTitle, maxLayoutWidth, Layout.Alignment.ALIGN_CENTER, "OpenSans-Bold.ttf", textSize, shell.customTopBarForegroundColor ?: Color.WHITE)

                        if (slTitle!!.lineCount <= 2) {
                            if (UIShell.panelHeight - slTitle!!.height > RealSizes.d6) {
                                set = true
                                break
                            }
                        }
                        textSize -= 2
                    }
                    if (!set) {
                        slTitle = trimChars(textTitle, 2, Paints.GetPaint("OpenSans-Bold.ttf", 15, shell.customTopBarForegroundColor ?: Color.WHITE), maxLayoutWidth)
                    }
                }
            }

            val title = slTitle
            if (title != null) {
                // title.width is the full layout width, while maxLineWidth is the widest real
                // line, used to place the visible text.
                val maxLineWidth = title.getMaxLineWidth().toInt()
                canvas.save()

                // Left edge of the widest line if centred on the whole shell.
                val offset = (shell.measuredWidth - maxLineWidth) / 2
                if (offset > right) {
                    if (offset < left) {
                        canvas.translate(
                            (left - (title.width - maxLineWidth) / 2).toFloat(),
                            (Display.topPadding + (UIShell.panelHeight - title.height) / 2).toFloat()
                        )
                    } else {
                        canvas.translate(
                            ((shell.measuredWidth - title.width) / 2).toFloat(),
                            (Display.topPadding + (UIShell.panelHeight - title.height) / 2).toFloat()
                        )
                    }
                } else {
                    canvas.translate(
                        (shell.measuredWidth - right - (title.width + maxLineWidth) / 2).toFloat(),
                        (Display.topPadding + (UIShell.panelHeight - title.height) / 2).toFloat()
                    )
                }

                title.draw(canvas)
                canvas.restore()
            }
        }
    }

    /**
     * Null hides the title; the layout is rebuilt on the next draw.
     */
    fun setTitleText(text: CharSequence?) {
        textTitle = text
        slTitle = null
        shell.invalidate()
    }

    /**
     * Keeps the text but rebuilds the layout on the next draw, picking up current icon widths,
     * shell width and colours.
     */
    fun redraw() {
        slTitle = null
        shell.invalidate()
    }
}
