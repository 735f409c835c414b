/*
 * Hooks Google Play billing into an activity's lifecycle as a component. The constructor only
 * prepares a lazily started coroutine that builds the BillingAdapter. onCreateActivity starts that
 * coroutine and publishes this instance as the active component, and onDestroyActivity releases
 * the adapter and withdraws that reference. SessiaMarketHelper reads the adapter back through
 * getActiveComponent, so purchase checks do nothing until onCreateActivity has run.
 */
package com.session.billing

import androidx.annotation.Keep
import com.android.billingclient.api.Purchase
import com.session.core.BaseApp
import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import com.garraria.Logger
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import java.util.concurrent.atomic.AtomicReference

@Keep
class ComponentActivityBilling(activity: BaseActivity) : IComponentActivity(activity), BillingAdapter.Callback {
    private var taskInitBP: Job? = null
    @JvmField
    var adapter: BillingAdapter? = null
    @JvmField
    var subscriptionHelper: SubscriptionHelper? = null

    companion object {
        @JvmField
        var billingKey: String = ""
        @JvmField
        var withSubscription: Boolean = true
        /**
         * Cleared with compareAndSet on destroy, so an older activity destroyed after a newer one
         * was created leaves the newer component published.
         */
        private val activeComponentAtomic: AtomicReference<ComponentActivityBilling?> = AtomicReference(null)
        @JvmStatic
        fun getActiveComponent(): ComponentActivityBilling? = activeComponentAtomic.get()
    }

    init {
        // LAZY means the adapter is not built until onCreateActivity calls start();
        // onStartActivity joins this job before checking purchases.
        taskInitBP = BaseApp.launch(Dispatchers.Default,CoroutineStart.LAZY) {
            adapter = BillingAdapter(activity, this@ComponentActivityBilling)
        }
    }

    override fun handle(code: Int, data: Any?) {
        super.handle(code, data)
        subscriptionHelper?.handle(code, data)
    }

    fun isBillingEnabled() = adapter?.isInitialized() ?: false

    override fun onBillingInitialized() {
        SessiaMarketHelper.CheckPurchases()
    }

    override fun onCreateActivity() {
        taskInitBP?.start()
        if (withSubscription)
            subscriptionHelper = SubscriptionHelper()
        subscriptionHelper?.Activate()
        activeComponentAtomic.set(this)
    }

    override fun onDestroyActivity() {
        taskInitBP = null
        // Nulling the adapter makes isBillingEnabled return false and makes CheckPurchases return
        // at once after destroy.
        adapter?.let {
            it.release()
            adapter = null
        }
        subscriptionHelper?.Deactivate()
        subscriptionHelper = null
        activeComponentAtomic.compareAndSet(this, null)
    }

    override fun onPurchase(list: List<Purchase>) {
        for (purchase in list) {
            SessiaMarketHelper.EndPurchaseSuccess(purchase.orderId)
            Logger.send("InAppLog", purchase.toString(), "play: purchased")
        }
        SessiaMarketHelper.CheckPurchases()
    }

    override fun onStartActivity() {
        BaseApp.launch {
            // wait until the billing adapter has been created
            taskInitBP?.join()
            // CheckPurchases returns early while adapter is null, which is why the join above
            // comes first; after destroy taskInitBP is null and the join is skipped.
            SessiaMarketHelper.CheckPurchases()
        }
        subscriptionHelper?.validateSubscription()
    }
}
