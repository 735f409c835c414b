/*
 * Lists subscriptions. With no userId it loads the current user's own from the social API with
 * empty args and binds the subscriptions_count counter. With a userId it loads that user's
 * subscriptions from the user API.
 */
package com.session.friends.ui

import android.content.Context
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.garraria.updater.Request

class UIScreenSubscribes(context: Context, private val userId: Int? = null) : BaseUIScreenSubscribes(context) {
    init {
        if(userId == null){
            listView.associatedWithCounter = "subscriptions_count"
            listView.setData(api.socialApi.getSubscribes, Request.EmptyArgs)
        }else{
            listView.setData(api.userApi.profileSubscribes, userId)
        }
    }
    override fun getTitle() = "user_profile_subscribes".getStr()
    override fun getInAppUrl() = if(userId == null) "/subscribes" else "/subscribes/$userId"
}
