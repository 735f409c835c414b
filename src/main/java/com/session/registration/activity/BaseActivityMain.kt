/*
 * Main activity base that hosts a navigation shell and ties app-wide helpers to its lifecycle:
 * configs, resource updates, socket subscription and invoke hooks. Components are registered in
 * init, before onCreate runs. The shell is created in onCreate, and finish unbinds it, so finish
 * relies on onCreate having run. A background task finishes the activity after long inactivity,
 * and handle finishes it when the profile cache or the token is gone. Contact upload goes through
 * a one-time explanation, a permission request and, after a permanent denial, a settings prompt
 * whose return is detected by polling.
 */
package com.session.registration.activity

import android.Manifest
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.session.core.AppType
import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.activity.PermissionCheckResult
import com.session.core.api.requestProfile
import com.session.core.components.Component
import com.session.core.components.ComponentActivityReqStat
import com.session.core.components.ComponentActivityTags
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.interfaces.parseHelper
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.CoreStarter
import com.session.core.utils.Delayed
import com.session.core.utils.InvokeHelper
import com.session.core.utils.PermissionHelper
import com.session.core.utils.ReferralHelper
import com.session.core.utils.ResourceHelper
import com.session.core.utils.StringResourceProvider
import com.session.core.utils.socket.SocketHelper
import com.garraria.AppInfo
import com.garraria.Display
import com.garraria.Logger
import com.garraria.RepeatingTask
import com.garraria.image.ImageLoader
import com.garraria.image.ResourceBitmaps
import com.garraria.setting.SettingHelper

abstract class BaseActivityMain : BaseActivity() {

    protected lateinit var shell: UINavShell

    init {

        // Tag and request-stat components are skipped for the EVOTOR app type, while the main
        // component is added for every type.
        if (!AppType.EVOTOR.isCurrent()) {

            addComponent(ComponentActivityTags(this))
            addComponent(ComponentActivityReqStat(this))
        }

        addComponent(parseHelper.createMainComponent(this))

        Component.injectMain(this)
    }

    /**
     * Ticks every 10 s and counts consecutive ticks while the activity is not started, resetting
     * to 0 whenever it is started. After 61 such ticks (about 610 s) every later tick tries
     * finish, and any error is logged rather than thrown.
     */
    private val service = object : RepeatingTask() {

        var timeout_ = 10 * 1000 // Запуск каждые десять секунд
        var counter = 0

        override fun getTimeout(): Int
            = timeout_

        override fun process() {

            // Проверить не показывается ли Activity на экране каждые 10 минут
            if (!isStarted) counter++ else counter = 0

            if (counter > 60) {
                try {
                    finish()
                } catch (e: Throwable) {

                    Logger.send("ErrorFinishActivity", e)
                }
            }
        }
    }

    /**
     * Persisted flag, so the contacts explanation dialog is shown at most once across launches.
     */
    private val contactsDescriptionWasShown = SettingHelper.Storage.Create(
            "BaseActivityMain_contactsDescriptionWasShown_v2", false
    )


    override fun finish() {

        shell.unbindAll()
        super.finish()
    }

    /**
     * After base handling, the key is compared with the cached profile request id. On a mismatch,
     * or with no cached id, the activity finishes when the key equals the token id and the token
     * is empty. On a match it finishes when the profile cache is gone; for example, cache id 5,
     * key 5 and hasCache false means finish.
     */
    override fun handle(key: Int, data: Any?) {

        super.handle(key, data)

        requestProfile.cacheStorage.id.also { cacheId ->

            if (cacheId == null || cacheId != key) {

                Core.token.id?.also { tokenId ->

                    if (tokenId == key && Core.token.isEmpty) {
                        finish()
                    }
                }

            } else if (!requestProfile.hasCache()) {

                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        window.setBackgroundDrawable(null)

        // The check of first-needed resources is stopped one second after it starts.
        ResourceHelper.startCheckFirstNeededResources()
        Delayed.Run(1000) {

            ResourceHelper.stopCheckFirstNeededResources()
        }

        // Only when AppInfo.getOsVersion() is below 16 is the language restored from cached
        // profile data.
        if (AppInfo.getOsVersion() < 16) {

            requestProfile.cacheData?.also { data ->

                BaseApp.current.setLanguage(data)
            }
        }

        ReferralHelper.trySendScheduledReferral()

        parseHelper.checkConfigs()

        if (Core.waitCode.get() != null) Core.waitCode.clear()

        service.start()

        // The root manager is assigned before runRootUrl, so it is in place when the root screen
        // is opened.
        shell = UINavShell(this, Urls.shellMain)
        shell.rootManager = BaseApp.current.createNavShellRootManager()
        shell.runRootUrl()

        Display.Setup(shell)

        setContentView(shell)

        InvokeHelper.Run(this, InvokeHelper.OnCreate)
    }

    override fun onDestroy() {

        super.onDestroy()

        service.stop()

        try {

            ResourceBitmaps.Clean()
            ImageLoader.cleanMemCache()

            System.gc()

        } catch (t: Throwable) {

            t.printStackTrace()
        }
    }

    /**
     * Subscribes to the socket here, and onStop unsubscribes, so the subscription lasts only while
     * the activity is started.
     */
    override fun onStart() {

        super.onStart()

        parseHelper.checkConfigs()

        StringResourceProvider.checkUpdatesIfNeed()
        ResourceHelper.checkUpdatesIfNeed()

        CoreStarter.MainLaunched()

        SocketHelper.subscribe()

        InvokeHelper.Run(this, InvokeHelper.OnStart)
    }

    override fun onStop() {

        super.onStop()

        SocketHelper.unsubscribe()

        StringResourceProvider.setNotFirstLaunch()
        ResourceHelper.setNotFirstLaunch()
    }

    /**
     * The first call made without the permission shows the explanation, then requests the
     * permission with sendNow and afterExplain both true. Later calls pass false, false, so
     * sending is delayed by 3 s when the permission is already held.
     */
    protected fun sendContacts() {

        if (!PermissionHelper.hasPermission(Manifest.permission.READ_CONTACTS) && contactsDescriptionWasShown.get().not()) {

            contactsDescriptionWasShown.save(true)

            DialogMessage
                    .show(this, getStr("warning"), getStr("contacts_upload_explain"))
                    .setCloseCallback { sendContactsInternal(true, true) }

        } else sendContactsInternal(false, false)
    }

    /**
     * If the permission is held, contacts are sent at once or 3 s later under a named token.
     * Otherwise the permission is requested and contacts are sent on success. A permanent denial
     * that follows the explanation offers the app settings screen.
     */
    fun sendContactsInternal(sendNow: Boolean, afterExplain: Boolean) {

        if (PermissionHelper.hasPermission(Manifest.permission.READ_CONTACTS)) {

            if (sendNow) api.contactsApi.requestContacts.Send(true)
            else Delayed.RunToken("ActivityMain_Contacts", 3000) { api.contactsApi.requestContacts.Send(true) }

        } else PermissionHelper.checkPermissionResult(this, Manifest.permission.READ_CONTACTS, true) { result ->

            if (result.isSuccess) api.contactsApi.requestContacts.Send(true)
            else if (afterExplain && result == PermissionCheckResult.DeniedPermanently) {

                // Set by the settings button and read by the close callback, to decide whether to
                // watch for a return.
                var goSettings = false

                DialogMessage
                        .show(
                                this, getStr("warning"), getStr("contacts_access_denied_popup_message"),
                                true,

                                getStr("settings"), { goSettings = CoreStarter.AppDetails(it.context) },
                                getStr("cancel"), null
                        )
                        .setCloseCallback {

                            // После возврата из настроек приложения повторить отправку контактов
                            if (goSettings) object : RepeatingTask() {

                                // Polls every 50 ms. It first records that the activity left the
                                // started state, as when the user goes to settings, and stops if
                                // the activity is destroyed. Once the activity is started again it
                                // stops and retries with afterExplain false, so the settings
                                // prompt cannot repeat.
                                var activityWasStopped = false

                                override fun process() {

                                    if (this@BaseActivityMain.isStarted.not()) {

                                        activityWasStopped = true

                                        if (this@BaseActivityMain.isDestroyed()) stop()

                                    } else if (activityWasStopped) {

                                        stop()

                                        sendContactsInternal(true, false)
                                    }
                                }

                                override fun getTimeout(): Int
                                    = 50

                            }.start()
                        }
            }
        }
    }

    protected fun sendUserDevice() {

        // Sends the device request 4 s later under its own token.
        Delayed.RunToken("ActivityMain_UserDevice", 4000) { api.userApi.requestUserDevice.Send() }
    }
}
