/*
 * Runs the registration profile flow by walking a queue of user data tunnels one at a time before
 * the main screen opens. Each tunnel at the head of the queue is checked against its cached
 * request data: missing data triggers a network request, valid data drops the tunnel, invalid data
 * hands control to the tunnel's own screen inside the shell, and a reload flag rebuilds the whole
 * queue. Failed requests show a retry dialog, and isBroken decides whether that dialog also offers
 * exit. onCreate must build the queue and the shell before the first loadNextTunnel call.
 */
package com.session.registration.activity

import android.os.Bundle
import android.view.View
import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.api.RequestUtil
import com.session.core.api.requestProfile
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.sendAsync
import com.session.core.extensions.storage
import com.session.core.extensions.showProgress
import com.session.core.interfaces.applicationHelper
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.AuthHelper
import com.session.core.utils.CoreStarter
import com.session.core.utils.Delayed
import com.session.core.utils.IUserDataTunnel
import com.session.core.utils.InvokeHelper
import com.session.core.utils.ResponceUtil
import com.session.core.utils.UserHelper
import com.session.core.utils.toFullString
import com.garraria.Logger
import com.garraria.updater.ResponceData
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

class ActivityRegProfile : BaseActivity() {

    /**
     * Delegated to storage. Set after a failed request or when a tunnel needs input; while it is
     * true, the error dialog also offers exit. Reset in onCreate and when the queue empties.
     */
    var isBroken by storage(false)

    /**
     * Drops cached data for every tunnel still queued, so the next pass requests or revalidates
     * each one.
     */
    private fun clearCache() {
        for (t in tunnels) {
            t.request.clearCacheData(*t.args)
        }
    }

    /**
     * Only the head of the queue is handled; every path ends by calling back here, directly or
     * from a callback, until the queue is empty.
     */
    fun loadNextTunnel() {
        val tunnel = tunnels.firstOrNull()
        if (tunnel != null) {
            // Inactive tunnels are removed without any request.
            if (!tunnel.isActive) {
                tunnels.remove(tunnel)
                loadNextTunnel()
                return
            }
            val name = tunnel.request.name
            val cacheAll = tunnel.request.getCacheData(*tunnel.args)
            // No cache yet, so the request is sent; on success the tunnel stays queued and its
            // fresh data is validated on the next call.
            if (cacheAll == null) {
                launch {
                    showProgress()
                    val response = sendAsync(tunnel.request, *tunnel.args).await()
                    hideProgress()
                    if (response.isOk) {
                        loadNextTunnel()
                    } else {
                        (response.data as? ResponceData)?.let { data ->
                            val info = data.toFullString()
                            // A 401 with no cached token ends the flow: user cache is cleared and
                            // the splash opens, with no retry dialog.
                            if (data.code_raw == 401 && !Core.token.hasCache()) {
                                Core.cleanUserCache(false, "tunnels 401")
                                CoreStarter.Splash(this@ActivityRegProfile)
                                Logger.send("ErrorTunnel", "relaunch ${data.code_raw}, $info\n${RequestUtil.lastCurl}", name)
                                return@launch
                            }
                            Logger.send("ErrorTunnel", "${data.code_raw}, $info\n${RequestUtil.lastCurl}", name)
                            // Logs the current activity 3000 ms after the error.
                            Delayed.Run(3000) {
                                Logger.send("ErrorTunnel", "echo ${BaseApp.currentActivity}", name)
                            }
                        }
                        // While isBroken is false the dialog has only a retry button.
                        if(!isBroken) {
                            // The flag lets the retry run loadNextTunnel once; a repeated callback
                            // is only logged.
                            val canRun = AtomicBoolean(true)
                            DialogMessage.show(this@ActivityRegProfile, getStr("warning"), ResponceUtil.GetError(response),false, getStr("repeat").toUpperCase() ) {
                                if (canRun.compareAndSet(true, false)) {
                                    loadNextTunnel()
                                } else {
                                    Logger.send("ErrorTunnel", "double completion 3", name)
                                }
                            }
                        } else {
                            val canRun = AtomicBoolean(true)
                            DialogMessage.show(this@ActivityRegProfile, getStr("warning"), ResponceUtil.GetError(response),false, getStr("repeat").toUpperCase(),
                                View.OnClickListener {
                                    if (canRun.compareAndSet(true, false)) {
                                        loadNextTunnel()
                                    } else {
                                        Logger.send("ErrorTunnel", "double completion 2", name)
                                    }
                                },
                                getStr("exit").toUpperCase(),
                                View.OnClickListener {
                                    // Exit removes the current user, clears all user cache and
                                    // returns to the splash.
                                    UserHelper.removeCurrentUser()
                                    Core.cleanUserCache(true, "exit tunnels")
                                    CoreStarter.Splash(this@ActivityRegProfile)
                                }
                            )
                        }
                        // Set after the dialog is shown, so the first failure offers retry only
                        // and later ones also offer exit.
                        isBroken = true
                    }
                }
            } else {
                // Reload rebuilds the queue from applicationHelper, clears every cache and
                // restarts from the first tunnel.
                if (tunnel.isNeedReloadAllTunnelsInternal(cacheAll)) {
                    setupTunnels()
                    clearCache()
                    loadNextTunnel()
                } else {
                    if (tunnel.validateDataInternal(cacheAll)) {
                        tunnels.remove(tunnel)
                        loadNextTunnel()
                    } else {
                        // Marked broken so later request failures also offer exit.
                        isBroken = true
                        val canRun = AtomicBoolean(true)
                        // Completion either drops the tunnel when no revalidation is wanted, or
                        // clears its cache so the next pass requests and validates it again.
                        tunnel.onEnter(this, shell) {
                            if (canRun.compareAndSet(true, false)) {
                                if (!tunnel.validateAfterTunnel) { // не запускать валидацию
                                    tunnels.remove(tunnel)
                                } else {
                                    tunnel.request.clearCacheData(*tunnel.args)
                                }
                                loadNextTunnel()
                            } else {
                                Logger.send("ErrorTunnel", "double completion 1\n$tunnel\n${tunnels.toFullString()}\n${RequestUtil.lastCurl}", name)
                            }
                        }
                    }
                }
            }
        } else {
            // Every tunnel passed, so the flag is reset before the main screen starts.
            isBroken = false
            CoreStarter.Main(this)
        }
    }

    internal lateinit var shell: UINavShell

    private fun setupTunnels() {
        // A new mutable list is built so removals do not touch the application's array; null gives
        // an empty queue, and loadNextTunnel then opens the main screen at once.
        tunnels = arrayListOf(*(applicationHelper.userDataTunnels ?: emptyArray<IUserDataTunnel<*>>()))
    }
    lateinit var tunnels: ArrayList<IUserDataTunnel<*>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupTunnels()
        shell = UINavShell(this, Urls.shellProfile).apply {
            setTitleText(com.garraria.getStr("registration"))
        }
        // Each injected screen gets a logout component unless its in-app url starts with
        // /kicks/settings/.
        shell.onInjectCallback = { screen ->
            if (!screen.getInAppUrl().startsWith("/kicks/settings/")) {
                screen.addComponent(ComponentScreenAddLogout())
            }
        }
        setContentView(shell)
        if (Core.waitCode.get() != null) Core.waitCode.clear()
        // Reset so the first failure in this run offers retry only.
        if (isBroken) isBroken = false
        clearCache()
        setupStatusBar(true, false)
        // Runs after setupTunnels and the shell assignment, since loadNextTunnel reads both.
        loadNextTunnel()
        InvokeHelper.Run(this, InvokeHelper.OnCreate)
    }

    override fun onDestroy() {
        super.onDestroy()
        // нет аккаунтов, выходим
        requestProfile.cacheData.let {
            // A cached profile with no accounts clears the user cache and moves to the next auth
            // screen; a null profile does nothing.
            if (it != null && it.accounts.isNullOrEmpty()) {
                Core.cleanUserCache(false, "tunnels no accs")
                AuthHelper.toNextScreen(this@ActivityRegProfile)
            }
        }
    }
}
