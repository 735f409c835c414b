/*
 * Fetches the profile items directory with a GET and no container.
 */
package com.session.account.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod

object RequestProfileItems: RequestDynamic("ProfileItems") {
    init {
        // Runs once, on first use of the object, before any request is built.
        setArrayName("items", true)
    }

    fun ProfileItems() = "${CoreConst.Domain()}directory/profileItems"

    override fun getMethod(vararg args: Any?): EMethod = EMethod.Get
    override fun getUrl(vararg args: Any?) = ProfileItems()

    override fun getContainer(vararg args: Any?): String? = null
}
