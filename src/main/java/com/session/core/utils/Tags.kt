/*
 * Keeps a set of server-side boolean tags, stored by enum name in a settings storage map.
 * initialize compares each tag with the cached tag response, writes any changes, notifies each
 * changed tag's listeners and reports whether a UI reload is needed. get and save read and write
 * single values in the same storage.
 */
package com.session.core.utils

import com.session.core.interfaces.getApi
import com.garraria.setting.SettingHelper

/**
 * id is the server tag number checked in initialize; needReloadUI marks tags whose change asks for
 * a UI reload.
 */
enum class Tags(val id : Int, private val needReloadUI : Boolean? = null)
{
    TAG_LESSONS(39, needReloadUI = true),
    TAG_PARSELOG (47),

    TAG_MODERATOR_COMMENTS(67),

    TAG_SHOW_SCANNER_INSTEAD_MY_QR(149),
    TAG_SHOW_LESSONS_V2(150, needReloadUI = true),

    TAG_NO_RIGHT_TO_POST(74, needReloadUI = true),
    TAG_RIGHT_TO_POST(178, needReloadUI = true),

    TAG_MARKET_CAN_SET_BUYER_ACCOUNT(185),
    TAG_GROUP_ORDER(220, needReloadUI = true),
    TAG_MARKETPLACE(290, needReloadUI = true),
    TAG_MLM_MENU(287, needReloadUI = true),
    TAG_KYC_VERIFIED(322, needReloadUI = true),
    TAG_NEED_KYC_VERIFIED(323, needReloadUI = false),
    TAG_SUBSCRIPTION(291, needReloadUI = false),
    TAG_SPEED_STAT(334, needReloadUI = false),
    TAG_ROSSCONGRESS(395, needReloadUI = true),

    TAG_HIDE_STORE(396, needReloadUI = true),
    TAG_HIDE_BALANCE(397, needReloadUI = true),
    TAG_API2(426, needReloadUI = true),
    TAG_CAN_SET_KICKBACK_UP_TO_5(445, needReloadUI = false),
    TAG_ALLOW_KICKS_SWITCH_ENABLE(447, needReloadUI = false),


    TAG_MLM_PRIVILEGE(517, needReloadUI = true),
    TAG_SHOW_KICKBACK_LEVELS(531, needReloadUI = false),

    TAG_SHOW_COMMUNITY_TAB(535, needReloadUI = true),
    TAG_SHOW_CALENDAR_TAB (554, needReloadUI = true),
    TAG_SHOW_RATING_TOPS  (565, needReloadUI = true),
    ;

    /**
     * Called from initialize with the new value each time the tag changes there; save does not
     * call them.
     */
    val listeners = ArrayList<(Boolean) -> Unit>()

    /**
     * Tags never stored read as false.
     */
    fun get(): Boolean = (storage.get()[name] ?: false)

    fun save(value : Boolean) {
        val map = storage.get()
        // The hash is compared before and after so that an unchanged value skips the storage
        // write.
        val c = map.hashCode()
        map[name] = value
        if(map.hashCode() != c) {
            storage.save(map)
        }
    }

    companion object
    {
        val storage by lazy {
            SettingHelper.Storage("StorageTags", HashMap<String, Boolean>())
        }

        fun clear() {
            storage.clear()
        }

        fun initialize(): Boolean {
            // Without a cached tag response nothing is compared and no reload is requested.
            if (getApi().userApi.requestTags.hasCache()) {
                var c = false
                val s = storage.get()
                val cs = s.hashCode()

                // E.g. TAG_HIDE_STORE is stored as false while tag 396 is present: it becomes
                // true, its listeners get true and the result is true.
                values().forEach {
                    val v = s[it.name] ?: false
                    val newV = getApi().userApi.requestTags.hasTag(it.id)
                    if (v != newV) {
                        s[it.name] = newV
                        it.listeners.forEach { listener -> listener(newV) }
                        // The result is true when any changed tag has needReloadUI set to true;
                        // tags left at null or false do not affect it.
                        if (it.needReloadUI == true)
                            c = true
                    }
                }

                if (cs != s.hashCode()) {
                    storage.save(s)
                }
                return c
            }

            return false
        }
    }
}
