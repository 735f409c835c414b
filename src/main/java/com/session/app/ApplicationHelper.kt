package com.session.app

import com.session.core.interfaces.IApplicationHelper
import com.session.core.utils.IUserDataTunnel
import com.session.registration.activity.ActivityRegToken
import com.session.registration.activity.tunnels.AgreementTunnel
import com.session.registration.activity.tunnels.CountriesTunnel
import com.session.registration.activity.tunnels.CurrencyTunnel
import com.session.registration.activity.tunnels.ProfileTunnel
import com.session.registration.activity.tunnels.StickerCollectionsTunnel
import com.session.registration.activity.tunnels.TagsTunnel

/**
 * Names the app's activities and the user data that must be complete before the main shell opens.
 */
class ApplicationHelper : IApplicationHelper {

    override val splashActivity: String = ActivitySplash::class.java.name

    override val tokenActivity: String = ActivityRegToken::class.java.name

    override val mainActivity: String = ActivityMain::class.java.name

    override val userDataTunnels: Array<IUserDataTunnel<*>> by lazy {
        arrayOf<IUserDataTunnel<*>>(
            CountriesTunnel(), CurrencyTunnel(), TagsTunnel(), StickerCollectionsTunnel(),
            ProfileTunnel(), AgreementTunnel()
        )
    }

    /** Nothing of the app's own outlives a log out. */
    override fun clearUserCache(clearData: Boolean): ArrayList<String> = ArrayList()
}
