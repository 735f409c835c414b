/*
 * Groups the dynamic requests for communities, their settings, subscribers, post statistics and
 * likes, and declares argument builders for two of them.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic
import com.garraria.updater.JsonBuilder

interface ICommunitiesApi {

    val communityAdd: SimpleRequestDynamic
    val communitySettingsPost: SimpleRequestDynamic
    val communityGet: SimpleRequestDynamic
    val communityEdit: SimpleRequestDynamic
    val communityProfile: SimpleRequestDynamic
    val communitySubscribers: SimpleRequestDynamic
    val postStat: SimpleRequestDynamic
    val communitySettings: SimpleRequestDynamic
    val getCommunityPostLikes: SimpleRequestDynamic

    fun argsCommunitySubscribers(id: Int, subscribe: Boolean) : Array<Any>

    fun argsPostStat(postIds: List<Int>) : Array<Any>

    class DataSelectedCommunity(
        val id: Int,
        val isSelected: Boolean
    ) {
        // Serializes to JSON in which the subscribe key carries isSelected; for example, id 7
        // selected gives id 7 with subscribe true.
        override fun toString(): String = JsonBuilder
            .create()
            .set("id", id)
            .set("subscribe", isSelected)
            .toString()
    }

}
