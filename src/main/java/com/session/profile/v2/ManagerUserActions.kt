/*
 * Builds the set of actions a viewer can take on another user's profile from the profile JSON and
 * shows the ones not already in the drawer in a selector dialog. createActionsList turns flags
 * such as subscribe, block, is_friend and chat into ProfileAction entries keyed by string resource
 * names. Each entry's lambda runs the matching social API call through showProgress, and most then
 * call parent.requestProfile(true) to reload the profile. showActionList removes the keys the
 * drawer already lists and maps the chosen row back to its action.
 */
package com.session.profile.v2

import android.content.Context
import com.session.core.AppType
import com.session.core.runUrl
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.extensions.showSelector
import com.session.core.interfaces.api
import com.session.core.interfaces.ISupportHelper
import com.session.core.interfaces.ITasksHelper
import com.session.core.utils.CoreStarter
import com.session.core.utils.FioHelper
import com.session.core.utils.Tags
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic

class ManagerUserActions(private val parent:BaseUIScreenProfile){
    private val context = parent.context

    companion object{
        // action keys in order of priority
        val listOfPriority = listOf("user_profile_follow", "add_to_friends", "cancel_friend_request", "message_to_user","make_call")
    }

    /**
     * When the MLM tag is on, a tasks helper exists and either id is present, the call goes
     * through the tasks helper, and contactId wins over accountId. In that case the phone string
     * is ignored. Otherwise a non-blank phone is dialled through a tel: URI.
     */
    private fun call(context: Context, phone:String, contactId:Int?, accountId:Int?){
        val tasks = Helpers.get(ITasksHelper::class.java)
        if(Tags.TAG_MLM_MENU.get() && tasks != null && (contactId != null || accountId != null)) {
            if(contactId != null)
                tasks.openCallToContact(context, contactId)
            else if(accountId != null)
                tasks.openCallToAccount(context, accountId)
        }
        else if(phone.isNotBlank())
            CoreStarter.openSome(context, "tel:$phone")
    }

    /**
     * Only checks the first entry of user_phones. call may still route through the tasks helper
     * instead of dialling this number.
     */
    private fun canCall(json:DataResultDynamic):Boolean{
        return AppType.SESSIA.isCurrent() && Tags.TAG_MLM_MENU.get() && json.getString(null, "user_phones", 0, "phone_number") != null
    }

    private fun canChat(json:DataResultDynamic):Boolean{
        return json.getBoolean(false, "chat")
    }

    private fun performCall(json:DataResultDynamic) {
        // If there is no first phone number nothing happens, even when contact_id or account.id
        // are present.
        json.getString(null, "user_phones", 0, "phone_number")?.let { number ->
            call(parent.context, number, json.getInteger(null, "contact_id"), json.getInteger(null, "account", "id"))
        }
    }

    private fun performChat() {
        "/sim/user/${parent.userId}".runUrl()
    }

    /**
     * Three cases: is_friend true asks for confirmation and deletes the friend, else
     * is_friend_request true asks and deletes the request, else a request is sent without
     * confirmation. Its empty callback does not re-request the profile.
     */
    private fun performFriendAction(json:DataResultDynamic) {
        val isFriend = json.getBoolean(false, "is_friend")
        val isRequest = json.getBoolean(false, "is_friend_request")

        if(isFriend)
            DialogMessage.showAreUSureDialog(parent.context, getStr("user_profile_delete_friend"), FioHelper.getFio(json.getString(null, "name"), json.getString(null, "surname"))){
                showProgress(api.socialApi.deleteFriend, Args(parent.userId)){
                    parent.requestProfile(true)
                }
            }
        else {
            if(isRequest)
                DialogMessage.showAreUSureDialog(parent.context, getStr("user_profile_reject_request"), FioHelper.getFio(json.getString(null, "name"), json.getString(null, "surname"))) {
                    showProgress(api.socialApi.deleteRequest, Args(parent.userId)) {
                        parent.requestProfile(true)
                    }
                }
            else
                showProgress(api.socialApi.sendAddRequest, Args(parent.userId)){
                }
        }
    }

    /**
     * subscribe and block are read with a null default, so a missing key adds neither the
     * follow/unfollow pair nor the block/unblock pair. The friend flags default to false, so a
     * missing key gives add_to_friends.
     */
    fun createActionsList(profileData: DataResultDynamic): ArrayList<ProfileAction> {
        val isSubscribe = profileData.getBoolean(null, "subscribe")
        val isBlock = profileData.getBoolean(null, "block")
        val isFriend = profileData.getBoolean(false, "is_friend")
        val isRequest = profileData.getBoolean(false, "is_friend_request")

        val list = arrayListOf<ProfileAction>()
        // Everything except the report entry is added only for client app types.
        if(AppType.current.isClient()) {
            if (isSubscribe == false)
                list.add(ProfileAction("user_profile_follow") {
                    showProgress(api.socialApi.postUserSubscribe, Args(parent.userId)) {
                        parent.requestProfile(true)
                    }
                })
            else if (isSubscribe == true)
                list.add(ProfileAction("user_profile_unfollow") {
                    showProgress(api.socialApi.deleteUserSubscribe, Args(parent.userId)) {
                        parent.requestProfile(true)
                    }
                })

            // For example, is_friend false and is_friend_request true gives cancel_friend_request.
            // is_friend true wins over a pending request.
            val friendAction =
                if (isFriend) "no_friends" else if (isRequest) "cancel_friend_request" else "add_to_friends"
            list.add(ProfileAction(friendAction) { performFriendAction(profileData) })

            if (canChat(profileData))
                list.add(ProfileAction("message_to_user") { performChat() })

            if (canCall(profileData))
                list.add(ProfileAction("make_call") { performCall(profileData) })

            if (isBlock == true)
                list.add(ProfileAction("user_profile_unblock") {
                    showProgress(api.socialApi.deleteBlock, Args(parent.userId)) {
                        parent.requestProfile(true)
                    }
                })
            else if (isBlock == false)
                list.add(ProfileAction("user_profile_block") {
                    showProgress(api.socialApi.postAddBlock, Args(parent.userId)) {
                        parent.requestProfile(true)
                    }
                })
        }

        // The report entry does not depend on app type, only on an ISupportHelper being available.
        val supportHelper = Helpers.get(ISupportHelper::class.java)

        if(supportHelper != null)
            list.add(ProfileAction("report_content"){
                val reasons = arrayListOf<String>()
                reasons.add(getStr("complain_about_photo"))
                reasons.add(getStr("complain_about_spam"))
                reasons.add(getStr("complain_about_fake"))
                reasons.add(getStr("complain_about_offensive_behavior"))
                reasons.add(getStr("complain_about_something_else"))
                // For name "Ann", surname "Lee" and userId 5, this passes the getFio result plus "
                // (id: 5)".
                val userName = FioHelper.getFio(profileData.getString(null,  "name"), profileData.getString(null, "surname")) + " (id: ${parent.userId})"
                supportHelper.showComplaintScreen(context, reasons, userName)
            })

        return list
    }

    fun showActionList(profileData: DataResultDynamic){
        // In min state no drawer keys are collected, so nothing is filtered out. Otherwise every
        // key already in the drawer's listOfActions is dropped here, and a null listOfActions
        // becomes an empty list.
        val keysMenu = (if(!parent.manager.isMinState) parent.drawer.listOfActions?.map { it.key } else null).orEmpty()
        val earlyList = createActionsList(profileData).filter { !keysMenu.contains(it.key) }
        if(earlyList.isNotEmpty()) {
            val stringList = earlyList.map { getStr(it.key) }
            // stringList keeps earlyList's order, so the chosen index selects the same action.
            // getOrNull ignores an index out of range.
            stringList.showSelector(context, getStr("chat_message_menu")) { choose -> earlyList.getOrNull(choose)?.action?.invoke() }
        }
    }
}
