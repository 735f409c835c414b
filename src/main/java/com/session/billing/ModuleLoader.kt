/*
 * Plugs the billing module into the host app: onLoad registers shop and balance URLs, exposes this
 * object as the IBillingHelper, adds a profile plugin and registers ComponentActivityBilling as a
 * main component by class name. Its getters forward either to BillingApi requests or to whichever
 * ComponentActivityBilling is currently published. Those that go through the component yield null
 * or false while no activity component is live.
 */
package com.session.billing

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import com.session.billing.data.DataItemNoSubscription
import com.session.billing.ui.UIScreenSessiaStore
import com.session.core.Urls
import com.session.core.api.RequestDynamic
import com.session.core.components.Component
import com.session.core.interfaces.IBillingHelper
import com.session.core.interfaces.ISubscriptionHelper
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader

@Keep
class ModuleLoader : IModuleLoader(), IBillingHelper {
    override fun getName(): String = "Billing"

    override val priceListApi: RequestDynamic
        get() = BillingApi.priceList

    override val subscriptionApi: RequestDynamic
        get() = BillingApi.subscription

    override val subscriptionHelper: ISubscriptionHelper?
        get() = ComponentActivityBilling.getActiveComponent()?.subscriptionHelper

    /**
     * With subscriptions turned off through setup, every user is reported as subscribed without
     * asking the API.
     */
    override fun hasSubscription(): Boolean =
        if (ComponentActivityBilling.withSubscription)
            BillingApi.subscription.hasSubscription()
        else
            true

    override fun isBillingSupported(): Boolean  = ComponentActivityBilling.getActiveComponent()?.isBillingEnabled() ?: false

    override fun onLoad() {
        super.onLoad()
        Urls.registerUrl("/balance", "com.session.ui.budget.UIScreenBudgetHistory")
        // Both shop paths open the same store screen.
        Urls.registerUrl("/shop/1", "com.session.billing.ui.UIScreenSessiaStore")
        Urls.registerUrl("/shop/sessia", "com.session.billing.ui.UIScreenSessiaStore")
        Helpers.register("com.session.core.interfaces.IBillingHelper", this)
        Helpers.registerPlugin("com.session.core.interfaces.IUserProfileInfoPlugin", BillingMySessiaPlugin(this))
        Component.registerMain("com.session.billing.ComponentActivityBilling")
    }

    /**
     * withSubscription is read in onCreateActivity, so calling setup after an activity was created
     * does not add or remove that activity's subscription helper.
     */
    override fun setup(billingKey: String, withSubscription: Boolean) {
       ComponentActivityBilling.billingKey = billingKey
       ComponentActivityBilling.withSubscription = withSubscription
    }

    override fun createDataItemNoSubscription(): Any = DataItemNoSubscription()
    override fun createSessiaMarketScreen(context: Context): View = UIScreenSessiaStore(context)
}
