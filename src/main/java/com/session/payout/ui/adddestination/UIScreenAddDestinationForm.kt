/*
 * Shows one input row per dynamic field item and enables the send button only while every row
 * reports itself completed. On click it builds a JSON form and posts it to the store payout API
 * when isBusinessWay is set, or to the personal payout API otherwise. Each row's onChanged re-runs
 * checkButton. On success the screen shows a message, requests back navigation and passes the
 * result to callback.
 */
package com.session.payout.ui.adddestination

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import com.session.core.Events
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.json
import com.session.core.interfaces.api
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUILinear
import com.garraria.EventsUtils
import com.garraria.shorts.LPL
import com.garraria.updater.DataResultDynamic

@SuppressLint("ViewConstructor")
internal class UIScreenAddDestinationForm(
    context: Context,
    private val methodId : Int,
    private val methodName : String,
    private val dataList : ArrayList<DataResultDynamic.DataItemDynamic>,
    private val storeId : Int?,
    private val isBusinessWay: Boolean,
    private val callback : ((DataResultDynamic) -> Unit)? = null
): BaseScreen(context) {
    private val linear = getUILinear (this)
    /**
     * Rows are built and added in dataList order, so listOfUI[i] pairs with dataList[i]; both
     * submit loops depend on that pairing.
     */
    private val listOfUI = dataList.map {
        UIPanelAddDestinationFormRow(context, it).apply {
            onChanged = { checkButton() }
            linear.addView(this, LPL.createMW().get())
        }
    }

    private val button = getUIButton(this).apply {
        text = getStr("send")
        click {
            if (isBusinessWay) {
                // Field values go on the object returned by obj("form_data"), next to method_id
                // and store_id.
                val form = json()
                    .set("method_id", methodId)
                    .set("store_id", storeId)
                    .obj("form_data")

                // Blank inputs are sent as null
                for((i,x) in dataList.withIndex()) {
                    // The key is the item's "id" string, so items sharing an id overwrite each
                    // other.
                    form.set(x.getString(null, "id"), listOfUI[i].getInputText().trim().ifBlank { null })
                }

                showProgress(api.personalStorePayoutApi.addDestination, Args(form)) {
                    // Any "%s" in the message text is replaced by methodName.
                    DialogMessage.show(context, getStr("congratulation"),getStr("payout_add_destination_message").replace("%s", methodName))
                    EventsUtils.Event(Events.requestBack)
                    callback?.invoke(it)
                }
            }
            else {
                // Here the fields are set directly beside method_id, and no store_id is sent.
                val form = json()
                    .set("method_id", methodId)

                for((i,x) in dataList.withIndex()) {
                    form.set(x.getString(null, "id"), listOfUI[i].getInputText().trim().ifBlank { null })
                }

                showProgress(api.payoutApi.addDestination, Args(form)) {
                    DialogMessage.show(context, getStr("congratulation"),getStr("payout_add_destination_message").replace("%s", methodName))
                    EventsUtils.Event(Events.requestBack)
                    callback?.invoke(it)
                }
            }
        }
    }


    /**
     * This must come after the button declaration because checkButton reads button.
     */
    init {
        setBackgroundColor(Color.WHITE)
        checkButton()
    }

    private fun checkButton() {
        // all() returns true on an empty list, so with no field items the button starts enabled.
        button.isEnabled = listOfUI.all {
            it.isCompleted()
        }
    }

    override fun getTitle(): CharSequence?
        = getStr("add_payout_method_data_title").replace("%s", methodName)

}
