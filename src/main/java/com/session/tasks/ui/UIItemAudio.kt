/*
 * A list row shows a fixed instruction text with a play icon at its right edge. Clicking the row
 * asks the IAudioHelper registered in Helpers for a player built from the bound item's event type
 * and URL, then shows it through toContent. setData only rebinds the click listener, so every row
 * shows the same text. dispatchDraw paints a divider one d1 high along the bottom edge, using a
 * paint shared by all rows.
 */
package com.session.tasks.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.widget.TextView
import com.session.core.interfaces.IAudioHelper
import com.session.core.interfaces.Param
import com.session.core.toContent
import com.session.core.ui.RippleContainer
import com.session.core.utils.OnDelayedClick
import com.session.tasks.TaskDrawableIds
import com.session.tasks.data.DataItemAudio
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.Strings
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.updater.ListVisualizer

class UIItemAudio(context: Context): RippleContainer(context), ListVisualizer.ListItemView<DataItemAudio> {

    private var textView: TextView
    private var imageLayout: ImageLayout

    init {
        setBackgroundColor(-1)

        imageLayout = ImageLayout(context).apply {
            setOpaque(false)
            is_clear_on_detach = false
            Set(TaskDrawableIds.playgreen, false)
        }

        addView(imageLayout, LPR.create(RealSizes.d40, RealSizes.d40).centerV().right().marginRight(RealSizes.d16).get())

        minimumHeight = RealSizes.d72
        textView = TextView(context).apply { Paints.SetText(this, "OpenSans-Regular.ttf", 14, -16777216) }

        addView(textView, LPR.createMW().centerV().margins(RealSizes.d16, 0, RealSizes.d70).get())

        textView.setPadding(0, RealSizes.d16, 0, RealSizes.d16)

        textView.text = Strings.getStr("listen_audio_instr")

        vd.ripple.run {
            // 0x8 shifted left 24 bits is 0x08000000, which is black at alpha 8 of 255.
            setLightColor(0x8.shl(6*4))
            setLightDuration(500)
        }
    }

    override fun setData(pos: Int, data: DataItemAudio) {
        // The listener is replaced on each bind, so a reused row plays the item it was last bound
        // to.
        setOnClickListener(object : OnDelayedClick() {
            override fun onDelayClick() {
                // If no IAudioHelper is registered or createPlayer returns null, the click does
                // nothing.
                Helpers.get(IAudioHelper::class.java)?.createPlayer(context, data.event.event_type.run { Param(Strings.getStr("instruction"), name, background_image, data.url) })?.run { toContent(this) }
            }
        })
    }

    /**
     * Reused on every draw instead of being allocated per frame.
     */
    private  var rect = Rect()
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // The divider covers the bottom d1 of the row and is drawn after the children, so it sits
        // on top of them.
        rect.set(0, measuredHeight - RealSizes.d1, measuredWidth, measuredHeight)
        canvas.drawRect(rect, paintLine)
    }

    companion object {
        /**
         * -0x111112 is 0xFFEEEEEE, an opaque light gray.
         */
        private var paintLine = object : Paint() {
            init {
                color = -0x111112
                strokeWidth = RealSizes.d1.toFloat()
            }
        }
    }
}
