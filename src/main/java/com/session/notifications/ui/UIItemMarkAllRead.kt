/*
 * Shows a "mark all as read" row in the notifications list, with an image on the left and, to its
 * right, a caption stacked above a button. The caption is filled from a localized string with the
 * unread counter, which is read from a settings storage whose id comes from the notifications
 * counter key. While attached to a window the view is bound to events, and handle refreshes the
 * caption when the event id matches that storage id. Detaching unbinds it, and pressing the button
 * sends the mark-all-read action up from this view.
 */
package com.session.notifications.ui

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.UIButtonGradientSmall
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.click
import com.session.core.extensions.performAction
import com.session.core.extensions.str
import com.session.core.interfaces.counters
import com.session.core.utils.FormatHelper
import com.session.core.utils.PaintsSessia
import com.session.notifications.UIScreenNotifications
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.setting.SettingHelper
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.shorts.LPR.WRAP
import com.garraria.shorts.bind
import com.garraria.shorts.unbind
import com.garraria.updater.ListVisualizer

class UIItemMarkAllRead(context: Context) : RelativeLayout(context), ListVisualizer.DataBinder<Unit>, EventsUtils.EventHandler {

    /**
     * This id selects the storage below, and handle compares event ids against it to spot counter
     * changes.
     */
    private val counterStorageId = counters.getCounterStorageId(UIScreenNotifications.COUNTER_KEY)
    private val storageCounter = SettingHelper.Storage.Create<Int>(counterStorageId)

    private val imageView = BitmapPaintGetterView(context).apply {
        getter.setResource("item_image_mark_all_read_svg")
    }

    private val textView = TextView(context).apply {
        gravity = Gravity.CENTER_HORIZONTAL
        PaintsSessia.SetAccent(this, 16)
    }

    private val buttonView = UIButtonGradientSmall(context).apply {
        text = "single_word_mark".str
        click {
            // The this@ qualifier makes the row itself, not the button, the source of the action.
            this@UIItemMarkAllRead.performAction(UIScreenNotifications.ActionMarkAllNotificationsRead)
        }
    }

    init {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL

        layout.addView(textView, LPL.create(RealSizes.d160, WRAP.toInt())
            .gravity(Gravity.CENTER_HORIZONTAL).get())

        layout.addView(buttonView, LPL.create(RealSizes.d140, WRAP.toInt())
            .gravity(Gravity.CENTER_HORIZONTAL).marginTop(RealSizes.d20).get())

        addView(imageView, LPR.create(RealSizes.d115, RealSizes.d130)
            .margins(RealSizes.d32, RealSizes.d16).get())
        // The caption-and-button column sits to the right of the image and is centred vertically
        // within the row.
        addView(layout, LPR.create().rightOf(imageView).centerV().get())
    }

    private fun setText() {
        var text = "mark_all_x_as_read".str
        // Formatting happens only when the localized string holds a %s placeholder, so a
        // translation without one is shown unchanged; for a counter of 5 the %s becomes
        // FormatHelper's rendering of 5.
        if (text.contains("%s")) {
            text = String.format(text, FormatHelper.formatCounter(storageCounter.get()))
        }
        textView.text = text
    }

    /**
     * The row carries no data, so there is nothing to apply per position.
     */
    override fun setData(position: Int, value: Unit?) {

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Binding comes first so that later counter changes reach handle, and the text is rebuilt
        // on every attach because the counter may have changed while the view was detached.
        bind()
        setText()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unbind()
    }

    override fun handle(id: Int, e: Any?) {
        if (id == counterStorageId) {
            setText()
        }
    }

}
