/*
 * Lists a profile's subscribers. With no userId it shows the current user's own subscribers, using
 * the cached profile id and tying the list to the subscribers_count counter. Otherwise it loads
 * the given user's subscribers without a counter.
 */
package com.session.friends.ui

import android.content.Context
import com.session.core.extensions.getStr
import com.session.core.api.requestProfile
import com.session.core.interfaces.api

class UIScreenSubscribers(context: Context, private val userId: Int? = null): BaseUIScreenSubscribes(context) {
    init {
        if(userId == null){
            listView.apply {
                associatedWithCounter = "subscribers_count"
                setData(api.userApi.profileSubscribers, requestProfile.cacheData.id)
            }
        }else{
            listView.setData(api.userApi.profileSubscribers, userId)
        }
    }
    override fun getTitle() = "user_profile_subscribers".getStr()
    /**
     * The path follows the same null check as init.
     */
    override fun getInAppUrl() = if(userId == null) "/subscribers" else "/subscribers/$userId"
}
