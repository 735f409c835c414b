/*
 * Builds a profile screen for the signed-in user or for another user, drawing its list from the
 * cached result of the profile request. The list function set in init turns that cached data into
 * rows in a fixed order: a place and date item, an optional rating, a contacts block, and then,
 * for the own profile only, the first info plugin and the settings sections. Settings sections
 * come from every IMySessiaPlugin plus four built-in plugins. They are grouped by title, and
 * groups are ordered by sort. Plugins attach and detach with the view's window, again only for the
 * own profile.
 */
package com.session.profile.ui.info

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.AppConst
import com.session.core.AppType
import com.session.core.Core
import com.session.core.LegalDocs
import com.session.core.Urls
import com.session.core.api.RequestLogout
import com.session.core.api.SimpleRequestDynamic
import com.session.core.api.getRequestProfile
import com.session.core.data.DataItemBigTitle
import com.session.core.data.DataLogoutShellIcon
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.click
import com.session.core.extensions.str
import com.session.core.interfaces.DataItemOption
import com.session.core.interfaces.IMySessiaPlugin
import com.session.core.interfaces.IRatingSessiaHelper
import com.session.core.interfaces.IScreenMySessia
import com.session.core.interfaces.IScreenUserProfileInfo
import com.session.core.interfaces.IUserProfileInfoPlugin
import com.session.core.interfaces.connectCTabs
import com.session.core.interfaces.getApi
import com.session.core.runUrl
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.overlayByAppData
import com.session.core.utils.CoreStarter
import com.session.core.utils.RoleHelper
import com.session.core.utils.Tags
import com.session.core.utils.UserHelper
import com.garraria.AppInfo
import com.garraria.RealSizes
import com.garraria.Strings
import com.garraria.modules.Helpers
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request
import java.util.ArrayList
import java.util.HashMap

@SuppressLint("ViewConstructor")
class UIScreenUserProfileInfo(context: Context, private val userId: Int?) : BaseScreen(context),
    IScreenUserProfileInfo,IScreenMySessia{
    override fun getTitle(): CharSequence
        = "user_profile_info".str

    override val listView = getUIRecycle(this)

    // Получаем плагины для секций профиля
    private val pluginsInfo = Helpers.plugins(IUserProfileInfoPlugin::class.java)
    // Получаем плагины для Моя Сессия
    private val pluginsMySessia = Helpers.plugins(IMySessiaPlugin::class.java)

    private val pluginMain = MainPlugin()
    private val pluginMainEnd = LogoutPlugin()
    private val pluginSecurity = SecurityPlugin(context)
    private val pluginAbout = AboutPlugin(context)

    /**
     * Computed once, at construction. A null userId means the own profile. If a userId is given
     * while the profile cache is empty, it is compared with null and the screen is treated as
     * another user's.
     */
    private val isMyUser = userId == null || userId == getRequestProfile().cacheData?.id

    init {
        connectCTabs()

        // The list function reads only the cached data of the request. When there is no cache yet,
        // it returns an empty list, so nothing is drawn until the data arrives.
        listView.setCustomGetListFunction { request, args ->
            val cacheData =
                (request as? SimpleRequestDynamic)?.getCacheData(*args) as DataResultDynamic?

            val items = ArrayList<Any?>()

            cacheData?.let { data ->
                var needAddSpace = false
                var spaceIndex = 0
                // Adds a spacer only when forced or when needAddSpace is set. Each spacer takes
                // the next spaceIndex, so spacers get distinct ids 0, 1, 2 and so on.
                fun addSpace(force: Boolean = false, size: Int = RealSizes.intSize5) {
                    if (needAddSpace || force) {
                        items.add(DataItemSpace(spaceIndex++, size, 0))
                        needAddSpace = false
                    }
                }


                addSpace(true, AppConst.GridPadding1)

                // Информация о местоположении и дате
                items.add(DataResultDynamic.DataItemDynamic().also { item ->
                    item.subtype = "SubtypeProfileItemUserPlaceDate"
                    // These fields are copied into a dynamic item whose subtype is registered in
                    // the companion, so ListVisualizer draws it with UIItemUserPlaceDate.
                    item.setJSONObject(data.getJSONObject(null, "country"), "country")
                    item.setJSONObject(data.getJSONObject(null, "city"), "city")
                    item.setString(data.getString(null, "created_date"), "created_date")
                })

                // The rating row needs a client app type and a non-null account.rating. If no
                // IRatingSessiaHelper is found, or it returns null, no row is added.
                if (AppType.current.isClient() && data.getString(null, "account","rating") != null) {

                    addSpace()

                    Helpers.get(IRatingSessiaHelper::class.java)
                        ?.getGlobalRatingTypeItem(args, RealSizes.intSize8)?.let { rating ->
                            items.add(rating)
                        }
                }

                val phones = ArrayList<String>()
                // Only entries of user_phones that have a non-null phone_number are collected.
                fun addPhone(item: DataResultDynamic.DataItemDynamic) {
                    item.getString(null, "phone_number")?.let { phones.add(it) }
                }

                data.itterate("user_phones", ::addPhone)
                val email = data.getString(null, "email")
                val contract = data.getString(null, "account","member_id")

                // The contacts block appears when email or member id is non-blank, or when any
                // phone exists. For example, a blank email, a null member id and one phone give a
                // title plus one phone row.
                if (!(email.isNullOrBlank() && contract.isNullOrBlank()) || phones.isNotEmpty()) {
                    items.add(DataItemBigTitle("contacts".str, 0))
                    phones.forEachIndexed { index, phone ->
                        if (isMyUser) {
                            // Row ids are the phone's index for phones, 10 for email and 40 for
                            // the contract, so with fewer than ten phones they do not collide. On
                            // the own profile, tapping a phone only shows a warning dialog.
                            items.add(DataItemUserInfoV2(index, "ic_profile_info_phone_svg", "phone".str, phone) {
                                DialogMessage.show(context,"warning".str,"change_phone_message".str)
                            })
                        } else {
                            items.add(DataItemUserInfoV2(index, "ic_profile_info_phone_svg", "phone".str, phone))
                        }
                    }

                    email?.let { emailValue ->
                        if (isMyUser) {
                            // On the own profile, tapping the email opens the profile route with
                            // the email field focused.
                            items.add(DataItemUserInfoV2(10, "ic_profile_info_email_svg", "email".str, emailValue) {
                                "/profile?focus=email".runUrl()
                            })
                        } else {
                            items.add(DataItemUserInfoV2(10, "ic_profile_info_email_svg", "email".str, emailValue))
                        }
                    }

                    contract?.let { contractValue ->
                        items.add(DataItemUserInfoV2(40, "profile_qr_svg", "contract_number".str, contractValue))
                    }

                    // The flags are set over all DataItemUserInfoV2 rows added so far, marking the
                    // edges of the contacts group.
                    items.filterIsInstance<DataItemUserInfoV2>().firstOrNull()?.isFirstItem = true
                    items.filterIsInstance<DataItemUserInfoV2>().lastOrNull()?.isLastItem = true
                }

                // Используем плагины для остальных секций
                if (isMyUser) {
                    // Only the first info plugin is used. Its options go straight into items,
                    // after its title.
                    pluginsInfo.firstOrNull()?.let { plugin ->
                        items.add(DataItemBigTitle(plugin.title, 0))
                        plugin.getOptions(items)
                    }
                }

                if (isMyUser) {
                    val secItems = ArrayList<Any?>()

                    // Sections are keyed by plugin title. MainPlugin and LogoutPlugin share the
                    // "additional_options" title, so they form one section, with Main's options
                    // (sort 0) before Logout's (sort 1000).
                    val hashMap = HashMap<String, PluginGroup>()

                    pluginsMySessia.forEach { plugin ->
                        addPlugin(hashMap, plugin)
                    }

                    addPlugin(hashMap, pluginMain)
                    addPlugin(hashMap, pluginMainEnd)
                    addPlugin(hashMap, pluginAbout)
                    addPlugin(hashMap, pluginSecurity)

                    // Sections are sorted ascending by group sort. Among the built-ins alone, the
                    // order is additional options (0), security (20), then about (100). Plugins
                    // from Helpers can slot in between by their own sort.
                    hashMap.values.sortedWith(PluginSectionComparator()).forEach { item ->

                        secItems.add(DataItemBigTitle(Strings.getStr(item.title), 0))

                        item.plugins?.let { options ->
                            val plugins = options.sortedWith(PluginSortComparator())
                            plugins.forEach { plugin ->
                                plugin.getOptions(secItems)
                            }
                        }
                    }

                    items.addAll(secItems)
                }
            }

            items
        }

        // The request argument is the given userId, or else the cached own id. That id may be null
        // if the profile cache is empty.
        listView.setData(getApi().userApi.profile, userId ?: getRequestProfile().cacheData?.id)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isMyUser) {
            // Attached under the same isMyUser condition used when building the list, so plugin
            // rows and plugin lifecycles stay in step.
            pluginsInfo.forEach { it.onAttach(this) }
            pluginsMySessia.forEach { it.onAttach(this) }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isMyUser) {
            pluginsInfo.forEach { it.onDetach() }
            pluginsMySessia.forEach { it.onDetach() }
        }
    }

    override fun setupList() {
        listView.reloadAdapter()
    }

    private fun addPlugin(
        hashMap: HashMap<String, PluginGroup>,
        plugin: IMySessiaPlugin,
    ) {
        // Reuses the existing group for this title or starts a new one. The group's sort becomes
        // the smaller of its current value and the plugin's, so one low-sorted plugin pulls its
        // whole section forward.
        val item = hashMap[plugin.title] ?: PluginGroup()
        item.title = plugin.title
        item.sort = minOf(plugin.sort, item.sort)
        item.plugins = (item.plugins ?: ArrayList<IMySessiaPlugin>())
        item.plugins!!.add(plugin)
        hashMap[plugin.title] = item
    }

    companion object {

        /**
         * Runs once, when the companion is first loaded. The IsRegistered check keeps the subtype
         * from being registered twice.
         */
        init {
            if (!ListVisualizer.IsRegistered("SubtypeProfileItemUserPlaceDate")) {
                ListVisualizer.Register(
                    "SubtypeProfileItemUserPlaceDate",
                    ::createPlaceDateItem
                )
            }
        }

        private fun createPlaceDateItem(context: Context): ListVisualizer.ListItemView<DataResultDynamic.DataItemDynamic> {
            return UIItemUserPlaceDate(context)
        }
    }

    private class PluginSectionComparator : Comparator<PluginGroup> {
        /**
         * compareValues gives an ascending order, so the smallest sort comes first.
         */
        override fun compare(a: PluginGroup, b: PluginGroup): Int = compareValues(a.sort, b.sort)
    }

    private class PluginSortComparator : Comparator<IMySessiaPlugin> {
        override fun compare(a: IMySessiaPlugin, b: IMySessiaPlugin): Int =
            compareValues(a.sort, b.sort)
    }

    override fun getIcons(): ArrayList<DataShellIcon> {
        val list = ArrayList<DataShellIcon>()

        // The add-account icon is offered only on the screen opened without a userId, and only
        // when multi-user is enabled.
        if (userId == null) {
            if (UserHelper.HasMultiUser.get()) {
                list.add(DataShellIcon("ic_chat_add_v2_svg") {
                    UserHelper.showUserList(context, true)
                }.apply {
                    svgScale = 2.0
                })
            }

        }

        return list
    }


    /**
     * For example, userId 42 gives "/user/42/info", and a null userId gives "/user/info".
     */
    override fun getInAppUrl(): String =  userId ?.let { "/user/$it/info" }?: "/user/info"



    override fun getHelpOverlay(): IScreenHelpOverlay.DataHelpOverlay? = "my_sessia".overlayByAppData()

    private class MainPlugin : IMySessiaPlugin() {

        override val title: String get() {
            return "additional_options".str
        }

        override fun getOptions(list: ArrayList<Any?>) {
            // Client apps label the profile entry "my_profile"; other app types use
            // "user_profile".
            val profileTitleKey = if (AppType.current.isClient()) "my_profile" else "user_profile"
            list.add(DataItemOption(Strings.getStr(profileTitleKey), {
                "/profile".runUrl()
            }));
            list.add(DataItemOption(Strings.getStr("select_language"), {
                "/language/select".runUrl()
            }))

            // The cashback settings link needs the cashier role, TAG_ROSSCONGRESS off, and a
            // runnable route.
            if (RoleHelper.isCashierRole() && !Tags.TAG_ROSSCONGRESS.get() && Urls.canRunPattern("/kicks/settings")) {
                list.add(DataItemUserInfoLink("business_menu_cashback_icon_title".str,"/kicks/settings"))
            }

            // The lessons link needs a runnable route, plus either the business app type or
            // TAG_LESSONS.
            if (Urls.canRunPattern("/lessons") && (AppType.BUSINESS.isCurrent() || Tags.TAG_LESSONS.get())) {
                list.add(DataItemUserInfoLink("lessons_title".str,"/lessons"))
            }

            if (AppType.current.isClient() && Tags.TAG_MLM_MENU.get()) {
                if (Urls.canRunPattern("/task")) {
                    list.add(DataItemUserInfoLink("icon_menu_tasks".str, "/task"))
                }
            }

        }

        // Sort 0 makes the shared additional options section the first among the built-in
        // sections.
        override val sort: Int get() {
            return 0
        }
    }

    class LogoutPlugin : IMySessiaPlugin() {

        override val title: String get() {
            return "additional_options".str
        }

        override fun getOptions(list: ArrayList<Any?>) {
            // The exit row reuses the click listener of DataLogoutShellIcon, so it behaves like
            // the shell's logout icon.
            list.add(DataItemOption("exit".str, DataLogoutShellIcon().listener))
        }

        override val sort: Int get() = 1000
    }

    private class AboutPlugin(private val context: Context) : IMySessiaPlugin() {

        override val title: String get() {
            return "about_app".str
        }

        override fun getOptions(list: ArrayList<Any?>) {
            val docs = LegalDocs()
            // "%@" is replaced with version name and code, for example "1.2.3 (45)". The null
            // listener makes this row non-clickable text.
            list.add(DataItemOption(Strings.getStr("app_version").replace("%@", "${AppInfo.getAppVersionName()} (${AppInfo.getAppVersionCode()})"),null))
            list.add(DataItemOption(docs.policy.title) {
                CoreStarter.openSome(context, docs.policy.link)
            })
            list.add(DataItemOption(docs.agreement.title) {
                CoreStarter.openSome(context, docs.agreement.link)
            })
        }

        override val sort: Int get() = 100
    }

    private class SecurityPlugin(private val context: Context) : IMySessiaPlugin() {

        override val title: String get() {
            return "my_sessia_security".str
        }

        override fun getOptions(list: ArrayList<Any?>) {

            list.add(DataItemOption("my_sessia_security_text".str) {
                // Confirming runs RequestLogout behind a progress dialog. Its callback removes the
                // current user, clears the user cache and restarts at the splash screen, in that
                // order. Cancel only hides the dialog.
                val dialog = DialogMessage.showNoButton(context, "warning".str,"my_sessia_security_text".str)

                dialog.addTextButton("my_sessia_security_button".str.uppercase(), AppConst.ColorRed).click {
                    showProgress(RequestLogout, Request.EmptyArgs) {
                        UserHelper.removeCurrentUser()
                        Core.cleanUserCache(reason = "hard logout")
                        CoreStarter.Splash(context)
                    }
                }
                dialog.addTextButton("cancel".str.uppercase(), AppConst.ColorButton, false).click { dialog.hide() }
            })

        }

        /**
         * Sort 20 places security between the additional options section (0) and the about section
         * (100).
         */
        override val sort: Int get() = 20
    }
}
