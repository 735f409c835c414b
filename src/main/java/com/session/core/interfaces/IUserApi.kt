/*
 * Declares the user API: each endpoint is a request object, mostly SimpleRequestDynamic, and
 * several come with an args function that builds its argument array from a profile id, member id
 * or search text. Each args function is named after its request, such as argsProfileFriends for
 * profileFriends. Three endpoints have their own abstract request classes: a tag request that can
 * also set tag state locally, and two profile requests that both parse into DataResultProfile but
 * use different request names, one built from a token.
 */
package com.session.core.interfaces

import com.session.core.api.RequestDynamic
import com.session.core.api.SimpleRequestDynamic
import com.session.core.data.DataResultProfile
import com.garraria.updater.Request
import com.garraria.updater.ResponceData

interface IUserApi {
    val deleteUsersMenuCounts : SimpleRequestDynamic
    val getUsersMenuCountsCalendarPosts : SimpleRequestDynamic
    val deleteUsersMenuCountsAll : SimpleRequestDynamic

    /**
     * Runs under the request name "RequestTags"; hasTag accepts a null id, while setTagLocal needs
     * a non-null id.
     */
    abstract class IRequestTags  : RequestDynamic("RequestTags"){
        abstract fun hasTag(tag_id: Int?): Boolean
        abstract fun setTagLocal(tag_id: Int, value: Boolean)
    }

    /**
     * Parses its result into DataResultProfile under the request name "Profile".
     */
    abstract class IRequestProfile() :
        Request<DataResultProfile>(
            DataResultProfile::class.java,
            "Profile"
        ) {
        /**
         * The returned arrays may hold nulls, since cityId itself may be null.
         */
        abstract fun ArgsLang(cityId: Int?): Array<Any?>
        abstract fun ArgsStatus(statusId: String): Array<Any?>

        abstract val isDebug: Boolean
        abstract fun hasMemberId(): Boolean
    }

    /**
     * Same result type as IRequestProfile but uses the name "ProfileWithToken"; Args turns the
     * token into its argument array.
     */
    abstract class IRequestProfileWithToken() :
        Request<DataResultProfile>(
            DataResultProfile::class.java,
            "ProfileWithToken"
        ) {
        abstract fun Args(token: String): Array<Any?>
    }

    val requestProfile: IRequestProfile
    val profile: SimpleRequestDynamic
    /**
     * Returns Array<Any>, so unlike ArgsUserSearch its elements cannot be null.
     */
    fun argsProfile(profId: Int): Array<Any>

    val profileSubscribers: SimpleRequestDynamic
    fun argsProfileSubscribers(profId: Int): Array<Any>

    val profileSubscribes: SimpleRequestDynamic
    fun argsProfileSubscribes(profId: Int): Array<Any>

    val profileFriends: SimpleRequestDynamic
    fun argsProfileFriends(profId: Int): Array<Any>

    val profileStores: SimpleRequestDynamic
    fun argsProfileStores(profId: Int): Array<Any>


    fun argsProfileByMemberId(memberId: String): Array<Any>

    val profileByMemberId: SimpleRequestDynamic

    val requestProfileWithToken : IRequestProfileWithToken

    val searchByStore: SimpleRequestDynamic

    val userSearch: SimpleRequestDynamic

    /**
     * All three search fields are nullable and are returned in an Array<Any?>.
     */
    fun ArgsUserSearch(query: String?, color: String?, ask: String?) : Array<Any?>

    val searchByStoreCounter : SimpleRequestDynamic

    val rating: SimpleRequestDynamic

    val ratingHistory: SimpleRequestDynamic

    val postChangeAccount : SimpleRequestDynamic

    val getUsersSettings : SimpleRequestDynamic

    val postReferal : SimpleRequestDynamic

    val menuCounts : SimpleRequestDynamic

    val menuCountsDetail : SimpleRequestDynamic

    /**
     * Unlike most endpoints here, this is a typed Request that returns ResponceData.
     */
    val requestUserDevice : Request<ResponceData>

    val deleteProfileStatus : SimpleRequestDynamic

    val getUsersProfileStatusesList : SimpleRequestDynamic

    val requestTags: IRequestTags

    val friendsSearch : SimpleRequestDynamic
}
