/*
 * Adds balance and subscription rows to the user profile screen, built from the subscription
 * request's cached data. While attached, it is bound to events and sends a fresh subscription
 * request. When an event arrives that the request reports as OK, it asks the screen to rebuild its
 * list, which leads back to getOptions. Detaching unbinds it and drops the screen.
 */
package com.session.billing

import androidx.annotation.Keep
import com.session.billing.data.DataItemBalance
import com.session.billing.data.DataItemSubscription
import com.session.core.data.DataItemTitle
import com.session.core.extensions.getStr
import com.session.core.interfaces.DataItemOption
import com.session.core.interfaces.IBillingHelper
import com.session.core.interfaces.IScreenUserProfileInfo
import com.session.core.interfaces.IUserProfileInfoPlugin
import com.session.core.utils.Tags
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.RealSizes
import com.garraria.getStr
import com.garraria.recycle.DataItemSpace
import java.util.ArrayList

@Keep
class BillingMySessiaPlugin(
    val billing: IBillingHelper
) : IUserProfileInfoPlugin(), EventsUtils.EventHandler {
    override val sort = -50

    override fun getOptions(list: ArrayList<Any?>) {
        // Without cached data nothing is added, so this section stays empty until a send succeeds
        // and the list is rebuilt.
        val data = billing.subscriptionApi.getCacheData() ?: return
        list.add(DataItemBalance(data))
        list.add(DataItemSpace(RealSizes.d4, -0xa0501).also { it.hash = 1 })
        list.add(DataItemOption(getStr("budget_history_title"), "/balance"))

        // The subscription title and item appear only while this tag is on.
        if (Tags.TAG_SUBSCRIPTION.get()) {
            list += DataItemTitle("subscription".getStr(), -7182620)
            list += DataItemSubscription(data)
        }
    }

    override val title: String get() = getStr("balance")

    private var screen: IScreenUserProfileInfo? = null
    override fun onAttach(screen: IScreenUserProfileInfo) {
        this.screen = screen
        super.onAttach(screen)

        EventsUtils.Bind(this)
        // A failed send is logged, so the screen still attaches and event binding stays in place.
        runCatching {
            billing.subscriptionApi.Send()
        }.onFailure { Logger.send("ErrorAttach", it) }
    }

    override fun onDetach() {
        this.screen = null
        super.onDetach()

        EventsUtils.Unbind(this)
    }

    override fun handle(event: Int, args: Any?) {
        val api = billing.subscriptionApi
        if (api.hasOKEvent(event))
            screen?.setupList()
    }
}
