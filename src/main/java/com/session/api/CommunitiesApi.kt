/*
 * Declares the community endpoints as SimpleRequestDynamic objects. Each is created lazily on
 * first access and then reused, and its path template holds %0 and %1 slots. Two helper methods
 * build argument arrays that fit those slots, one for the post-stat query and one for the
 * subscriber list. Only post likes and subscribers get a LimitOffsetListColbaser, and likes also
 * get a data finder.
 */
package com.session.api

import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.Args
import com.session.core.extensions.json
import com.session.core.interfaces.ICommunitiesApi
import com.session.counters.setupNewDataFinder
import com.garraria.updater.EMethod
import com.garraria.updater.int_

class CommunitiesApi : ICommunitiesApi {
    override val getCommunityPostLikes by lazy {
        SimpleRequestDynamic(
            "CommunitiesApi_GetCommunityPostLikes",
            "community/post/likes/%0",
            1,
            true,
            EMethod.Get,
            null,
            LimitOffsetListColbaser(limit = 10)
        ).apply {
            // Likes are keyed per post and matched by the liking user's id
            setupNewDataFinder(
                { "post_likes_${it.args[0]}" },
                { it.int_("user", "id") }
            )
        }
    }

    // Builds a query of the form id[]=1&id[]=2
    override fun argsPostStat(list: List<Int>): Array<Any> {
        // An empty list joins to an empty string, and a single id such as 7 gives "id[]=7" with no
        // separator.
        return Args(
            SimpleRequestDynamic.AsIsArg(
                list.joinToString(
                    separator = "&",
                    transform = { "id[]=$it" })
            )
        )
    }

    /**
     * communityAdd, communityGet and communityEdit all use the name "RequestCommunityAddAndEdit".
     * Get and edit also share a path, and edit differs only by the Post method and a "%1" body.
     */
    override val communityAdd by lazy {
        SimpleRequestDynamic(
            "RequestCommunityAddAndEdit",
            "community/add",
            1,
            true,
            EMethod.Post,
            "%1",
        )
    }

    override val communityGet by lazy {
        SimpleRequestDynamic(
            "RequestCommunityAddAndEdit",
            "community/edit/%0",
            1, true,
        )
    }

    override val communityEdit by lazy {
        SimpleRequestDynamic(
            "RequestCommunityAddAndEdit",
            "community/edit/%0",
            1, true,
            EMethod.Post,
            "%1",
        )
    }

    /**
     * The %0 slot follows the ?, so it takes a whole query string such as the one argsPostStat
     * builds.
     */
    override val postStat by lazy {
        SimpleRequestDynamic(
            "RequestCommunityPostStat",
            "community/post/stat?%0",
            0,
            false,
            EMethod.Get
        )
    }

    override val communitySettings by lazy {
        SimpleRequestDynamic(
            "RequestCommunitySettingsGet",
            "community/settings",
            0, true,
        )
    }

    /**
     * Unlike the other requests, this one passes null as its third argument, and its body nests
     * the %0 value under a "settings" key.
     */
    override val communitySettingsPost by lazy {
        SimpleRequestDynamic(
            "RequestCommunitySettingsPost",
            "community/settings",
            null,
            false,
            EMethod.Post,
            json().set("settings", "%0")
        )
    }

    override val communityProfile by lazy {
        SimpleRequestDynamic(
            "RequestCommunityProfile",
            "community/%0/profile",
            1, true,
            )
    }

    override val communitySubscribers by lazy {
        SimpleRequestDynamic(
            "RequestCommunityProfileSubscribers",
            "community/%0/subscribers?friends_only=%1",
            2, true,
            EMethod.Get,
            null,
            LimitOffsetListColbaser()
        )
    }

    /**
     * The flag becomes 1 or 0 in the second slot, so id 5 with friendsOnly true gives Args(5, 1),
     * which fits the friends_only=%1 query of communitySubscribers.
     */
    override fun argsCommunitySubscribers(id: Int, friendsOnly: Boolean): Array<Any> {
        return Args(
            id,
            if (friendsOnly) 1 else 0
        )
    }
}
