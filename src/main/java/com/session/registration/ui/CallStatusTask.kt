/*
 * Polls the phone-send request while the user makes a verification call. Each process run builds
 * args from the saved phone, country id and country code plus the check_id read from
 * responsePhone. When check_id is missing, nothing is sent. A reply carrying an access token stops
 * the task, while errors are ignored and leave the task running.
 */
package com.session.registration.ui

import com.session.core.data.DataParamCodeValidate
import com.session.core.data.DataResultPhoneSend
import com.session.core.extensions.Args
import com.session.core.interfaces.api
import com.garraria.RepeatingTask
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

class CallStatusTask(private val responsePhone: DataResultDynamic, private val dataParamCodes: DataParamCodeValidate) : RepeatingTask() {

    override fun getTimeout(): Int {
        return 3000
    }

    override fun process() {
        responsePhone.getString(null, "check_id")?.let { checkId ->
            val args = Args(dataParamCodes.phone, dataParamCodes.countryId, dataParamCodes.countryCode, checkId)

            // Skips the send while hasRequest reports a request with these same args, so that runs
            // don't stack duplicate sends.
            if (!api.registrationApi.requestPhoneSend.hasRequest(*args))
                api.registrationApi.requestPhoneSend.SendWithCallback(object : Request.ResponseCallback<DataResultPhoneSend?> {
                    override fun onSuccess(response: Request.Response<DataResultPhoneSend?>?) {
                        if (response?.data?.access_token != null) {
                            stop()
                        }
                    }

                    override fun onError(response: Request.Response<DataResultPhoneSend?>?) {
                        /** nothing */
                    }
                },
                    *args
                )
        }
    }

}
