/*
 * Listens for activity results on its host activity and reacts only to the Tinkoff payment request
 * code when the result is RESULT_OK and data is present, reading the payment id extra.
 */
package com.session.tinkoff

import android.app.Activity
import android.content.Intent
import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity

class ComponentActivityTinkoff(baseActivity: BaseActivity) : IComponentActivity(baseActivity) {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (ModuleLoader.PAYMENT_REQUEST_CODE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    data.extras?.getLong("extra_payment_id")
                }
            }
        }

    }
}
