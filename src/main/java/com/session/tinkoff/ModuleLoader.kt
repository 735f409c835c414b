/*
 * Registers itself as the ITinkoffHelper implementation on load and opens the Tinkoff Acquiring
 * payment screen for an order. openPaymentScreen builds PaymentOptions from the order number, the
 * amount in rubles, the store name and the cached profile. It then makes sure the activity has a
 * ComponentActivityTinkoff, so that the result delivered under PAYMENT_REQUEST_CODE is caught in
 * that component's onActivityResult, and launches the SDK screen.
 */
package com.session.tinkoff

import com.session.core.BaseApp
import com.session.core.activity.BaseActivity
import com.session.core.api.requestProfile
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.ITinkoffHelper
import com.garraria.EventsUtils
import com.garraria.modules.Helpers
import ru.tinkoff.acquiring.sdk.AsdkLogger
import ru.tinkoff.acquiring.sdk.TinkoffAcquiring
import ru.tinkoff.acquiring.sdk.models.enums.CheckType
import ru.tinkoff.acquiring.sdk.models.options.screen.SavedCardsOptions
import ru.tinkoff.acquiring.sdk.models.options.screen.PaymentOptions
import ru.tinkoff.acquiring.sdk.utils.Money

class ModuleLoader  : ICoreModuleLoader(), ITinkoffHelper{

    companion object {
        private const val terminalKey = "TERMINAL_KEY_PLACEHOLDER"
        private const val openKey = "PUBLIC_KEY_PLACEHOLDER"
        /**
         * The code is derived from a fixed name through EventsUtils.Id, and
         * ComponentActivityTinkoff compares against the same value.
         */
        internal val PAYMENT_REQUEST_CODE: Int = EventsUtils.Id("ITinkoffHelper_PAYMENT_REQUEST_CODE")
    }

    /**
     * Adds at most one component per activity, so repeated payments reuse the existing one.
     */
    private fun addComponentIfNeed(activity: BaseActivity){
        var tinkoff = activity.component(ComponentActivityTinkoff::class.java)
        if (tinkoff == null){
            activity.addComponent(ComponentActivityTinkoff(activity))
        }
    }

    override fun onLoad() {
        // The string key is the interface's fully qualified name, and lookups must use exactly
        // this text.
        Helpers.register("com.session.core.interfaces.ITinkoffHelper",this)
        // SDK logging follows the app's debug flag.
        AsdkLogger.setDebug(BaseApp.current.debugable)
    }


    override fun openPaymentScreen(context: BaseActivity, orderId: Int, storeName: String, amount: Double) {

        val options = PaymentOptions()
            .setOptions {
                orderOptions {
                    // The SDK takes the order id as text, and the amount is passed as a value in
                    // rubles.
                    this.orderId = orderId.toString()
                    this.amount = Money.ofRubles(amount)
                    title = "Оплата заказа № $orderId"
                    description = "в " + storeName
                    isRecurrentPayment = false
                }

                customerOptions {
                    // NO means the card is not checked when it is saved.
                    checkType = CheckType.NO.toString()
                    // Keying the customer by the profile id ties saved cards to the signed-in
                    // user.
                    customerKey = requestProfile.cacheData.id.toString()
                    email = requestProfile.cacheData?.email
                }
                featuresOptions {
                    useSecureKeyboard = true
                }
            }
        // The component must exist before launch so the result has a receiver.
        addComponentIfNeed(context)
        TinkoffAcquiring(terminalKey, openKey).openPaymentScreen(context, options, PAYMENT_REQUEST_CODE)



        SavedCardsOptions().setOptions {
            customerOptions {
                customerKey = requestProfile.cacheData.id.toString()
                checkType = CheckType.HOLD.toString()
                email = requestProfile.cacheData?.email
            }
            featuresOptions {
                useSecureKeyboard = true
            }
        }

    }

}
