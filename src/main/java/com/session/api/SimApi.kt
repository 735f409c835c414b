/*
 * Defines one POST request to sim/store/%0, created on first access and reused for every later
 * call.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.ISimApi
import com.garraria.updater.EMethod

class SimApi: ISimApi {

    override val postSimStore by lazy {
        SimpleRequestDynamic(
            "SimApi_PostSimStore",
            "sim/store/%0",
            0,
            false,
            EMethod.Post
        )
    }


}
