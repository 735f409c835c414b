package com.session.counters

import androidx.annotation.Keep
import com.session.core.Core
import com.session.core.components.ICoreModuleLoader
import com.garraria.EventsUtils
import com.garraria.modules.Helpers

/**
 * Registers the counters (ICountersHelper) and reads the server counts when a user is signed in.
 */
@Keep
class ModuleLoader : ICoreModuleLoader(), EventsUtils.EventHandler {

    override fun getName(): String = "Counters"

    override fun onLoad() {
        super.onLoad()
        Helpers.register("com.session.core.interfaces.ICountersHelper", CountersHelper)
        EventsUtils.Bind(this)
        if (Core.token.hasCache()) CountersHelper.refreshAll()
    }

    /**
     * A new token (sign-in) reads the counts of that user.
     */
    override fun handle(event: Int, param: Any?) {
        if (event == Core.token.id && param != null) CountersHelper.refreshAll()
    }

    override fun clearUserCache(excludeList: ArrayList<String>, help: Boolean) {
        CountersHelper.clear()
    }
}
