package com.session.tinkoff

import com.session.core.BaseApp
import com.session.core.activity.BaseActivity
import com.session.core.api.requestProfile
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.ITinkoffHelper
import com.garraria.EventsUtils
import com.garraria.modules.Helpers
import m.a.a.a.a.AsdkLogger
import acquiring.resources.l_2
import app.status.b_2
import m.a.a.a.r.o0.e.a
import m.a.a.a.r.o0.e.d_2
import app.crypto.i_2

/**
 * Registered as the ITinkoffHelper implementation when the module loads.
 */
class ModuleLoader  : ICoreModuleLoader(), ITinkoffHelper{

    companion object {
        private const val terminalKey = "TERMINAL_KEY_PLACEHOLDER"
        private const val openKey = "PUBLIC_KEY_PLACEHOLDER"
        /**
         * Shared with ComponentActivityTinkoff so it can recognise the payment screen's result.
         */
        internal val PAYMENT_REQUEST_CODE: Int = EventsUtils.Id("ITinkoffHelper_PAYMENT_REQUEST_CODE")
    }

    /**
     * Adds at most one result component per activity, even across repeated payments.
     */
    private fun addComponentIfNeed(activity: BaseActivity){
        var tinkoff = activity.component(ComponentActivityTinkoff::class.java)
        if (tinkoff == null){
            activity.addComponent(ComponentActivityTinkoff(activity))
        }
    }

    override fun onLoad() {
        Helpers.register("com.session.core.interfaces.ITinkoffHelper",this)
        // SDK logging follows the app's debug flag.
        AsdkLogger.setDebug(BaseApp.current.debugable)
    }


    override fun openPaymentScreen(context: BaseActivity, orderId: Int, storeName: String, amount: Double) {

        val options = d_2()
            .setOptions {
                orderOptions {
                    this.orderId = orderId.toString()
                    this.amount = i_2.ofRubles(amount)
                    title = "Оплата заказа № $orderId"
                    description = "в " + storeName
                    isRecurrentPayment = false
                }

                customerOptions {
                    checkType = b_2.NO.toString()
                    // The customer is keyed by the cached profile id.
                    customerKey = requestProfile.cacheData.id.toString()
                    email = requestProfile.cacheData?.email
                }
                featuresOptions {
                    useSecureKeyboard = true
                }
            }
        // The component is added before opening, so the payment result reaches it.
        addComponentIfNeed(context)
        l_2(terminalKey, openKey).openPaymentScreen(context, options, PAYMENT_REQUEST_CODE)



        a().setOptions {
            customerOptions {
                customerKey = requestProfile.cacheData.id.toString()
                checkType = b_2.HOLD.toString()
                email = requestProfile.cacheData?.email
            }
            featuresOptions {
                useSecureKeyboard = true
            }
        }

    }

}
