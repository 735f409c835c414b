/*
 * A purchase-success dialog that shows congratulation text and an image. On confirm it asks to go
 * back to backTo when isNeedBack is set, hides itself, then fires the rate-us event. Building the
 * dialog also sends a payment-success tracking action, tagged with the order id when the result
 * data has one.
 */
package com.session.market.dialog

import android.content.Context
import com.session.core.Events
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.sendCustomTrackingAction
import com.garraria.EventsUtils
import com.garraria.ScreenUtils
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int_
import java.util.Locale

class DialogBuyOk(
    context: Context,
    internal var isNeedBack: Boolean,
    val backTo: Class<*>?,
    data: DataResultDynamic
) : DialogMessage(context) {

    init {
        setTitle(ScreenUtils.getStr("congratulation"))
        setMessage(
            ScreenUtils.getStr("congratulation"),
            ScreenUtils.getStr("buy_congr_text"),
            true,
            ScreenUtils.getStr("ok").uppercase(Locale.getDefault())
        ) {
            if (isNeedBack) {
                EventsUtils.Event(Events.requestBack, backTo)
            }
            hide()
            EventsUtils.Event(Events.eventShowRateUsDialog)
        }
        setImageResource("baba_prazdnik_webp")

        // When data has no id, map stays null and the tracking call gets no extra parameters.
        val map = int_(data, "id")?.let {
            hashMapOf(
                "order_id" to it.toInt().toString()
            )
        }
        sendCustomTrackingAction("uiscreenpaysuccess", additionalParams = map)
    }

    // Closing the dialog navigates back if requested instead of a plain cancel.
    override fun isCancelable(): Boolean {
        if (isNeedBack) {
            EventsUtils.Event(Events.requestBack, backTo)
        }
        hide()
        // Returning false after hiding stops the default cancel. Unlike the confirm button, this
        // path never fires the rate-us event.
        return false
    }
}
